/*
 * Fires firework right-clicks and riptide events at players set to glide, and reads back event
 * cancellation and item cooldowns. The first test covers a per-player rocket cooldown that applies
 * only to gliding players at low TPS. The second covers the elytra nerfers, which set cooldowns
 * only for players wearing an elytra in a stormy world listed under elytra.worlds.
 */
package me.rrs.serverbooster.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import me.rrs.serverbooster.StandIn;

/** The firework cooldown under low TPS, and the elytra trident and firework nerfers. */
class GlidingListenersTest {

    /**
     * Joins a player and sets them gliding; with elytra true it also puts an elytra in the
     * chestplate slot.
     */
    private static Player glider(StandIn s, String name, boolean elytra) {
        Player p = s.server.join(name, false);
        p.setGliding(true);
        if (elytra) {
            p.getInventory().setChestplate(new ItemStack(Material.ELYTRA));
        }
        return p;
    }

    /**
     * Fires a right-click in air holding a rocket, with no clicked block, and returns whether a
     * listener cancelled it.
     */
    private static boolean rocket(StandIn s, Player p) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, new ItemStack(Material.FIREWORK_ROCKET), null);
        s.server.getPluginManager().callEvent(e);
        return e.isCancelled();
    }

    @Test
    void secondRocketWithinCooldownIsCancelledOnlyWhileGlidingUnder19Tps() throws Exception {
        try (StandIn s = StandIn.paper("abilities.elytra-fireworks.cooldown", 2000)) {
            Player p = glider(s, "p", false);
            Player walker = s.server.join("w", false);
            // A 1m TPS of exactly 19 counts as low, so a second rocket within the 2000 ms cooldown
            // is cancelled. The walker, not gliding, is never cancelled. At 19.1, even a rocket
            // still within the cooldown passes, so the cutoff lies between 19 and 19.1.
            s.server.setTps(19, 20, 20);
            assertFalse(rocket(s, p));
            assertTrue(rocket(s, p));
            assertFalse(rocket(s, walker) || rocket(s, walker));
            s.server.setTps(19.1, 20, 20);
            assertFalse(rocket(s, p));
        }
    }

    @Test
    void elytraNerfersPutRocketsAndRiptideTridentsOnCooldownInStormsInListedWorlds() throws Exception {
        try (StandIn s = StandIn.paper("elytra.worlds", List.of("world"))) {
            World w = s.server.getWorld("world");
            w.setStorm(true);
            Player p = glider(s, "p", true);
            assertFalse(rocket(s, p));
            // The rocket itself is allowed, but it puts rockets on a 60-tick cooldown.
            assertEquals(60, p.getCooldown(Material.FIREWORK_ROCKET));
            ItemStack trident = new ItemStack(Material.TRIDENT);
            p.getInventory().setItemInMainHand(trident);
            // A riptide with a trident that lacks the riptide enchantment gives no cooldown. With
            // the enchanted trident in the off hand, it gives 100 ticks.
            s.server.getPluginManager().callEvent(new PlayerRiptideEvent(p, trident));
            assertEquals(0, p.getCooldown(Material.TRIDENT));
            ItemMeta meta = trident.getItemMeta();
            meta.addEnchant(Enchantment.RIPTIDE, 3, true);
            trident.setItemMeta(meta);
            p.getInventory().setItemInOffHand(trident);
            s.server.getPluginManager().callEvent(new PlayerRiptideEvent(p, trident));
            assertEquals(100, p.getCooldown(Material.TRIDENT));
            // A running cooldown of 5 must be left as it is by another rocket, not replaced by 60.
            p.setCooldown(Material.FIREWORK_ROCKET, 5);
            rocket(s, p);
            assertEquals(5, p.getCooldown(Material.FIREWORK_ROCKET));

            // None of these three gets a cooldown. bare has no elytra. away wears one but is in
            // world_nether, which is stormy but not listed. dry wears one in the listed world
            // after the storm has ended.
            Player bare = glider(s, "bare", false);
            Player away = glider(s, "away", true);
            World nether = s.server.getWorld("world_nether");
            nether.setStorm(true);
            away.teleport(new Location(nether, 0, 64, 0));
            rocket(s, bare);
            rocket(s, away);
            w.setStorm(false);
            Player dry = glider(s, "dry", true);
            rocket(s, dry);
            for (Player none : List.of(bare, away, dry)) {
                assertEquals(0, none.getCooldown(Material.FIREWORK_ROCKET), none.getName());
            }
        }
    }
}
