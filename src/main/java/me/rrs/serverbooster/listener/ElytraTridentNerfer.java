/*
 * Sets a trident cooldown after a riptide launch, but only for players that
 * optimizer.isStormGlidingWithElytra accepts. The handler runs at MONITOR priority. It acts only
 * when a trident with Riptide is held in either hand and no trident cooldown is already running,
 * so an active cooldown is never reset or lengthened.
 */
package me.rrs.serverbooster.listener;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.manager.ElytraOptimizer;
import me.rrs.serverbooster.util.ListenerRegistry;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class ElytraTridentNerfer implements Listener {

    private final ElytraOptimizer optimizer;
    /**
     * In ticks. It is set on the TRIDENT material, so it covers every trident the player holds.
     */
    private final int cooldownTicks;

    public ElytraTridentNerfer(BoosterCore plugin, ElytraOptimizer optimizer, int cooldownTicks) {
        this.optimizer = optimizer;
        this.cooldownTicks = cooldownTicks;
    }

    /**
     * The constructor does not register this listener; the caller must call this method.
     */
    public void register(Plugin plugin) {
        ListenerRegistry.register(this, plugin);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    private void onRiptide(PlayerRiptideEvent event) {
        Player player = event.getPlayer();

        if (!optimizer.isStormGlidingWithElytra(player)) {
            return;
        }

        PlayerInventory inventory = player.getInventory();

        if (!isRiptideTrident(inventory.getItemInMainHand()) && !isRiptideTrident(inventory.getItemInOffHand())) {
            return;
        }

        if (player.getCooldown(Material.TRIDENT) > 0) {
            return;
        }

        player.setCooldown(Material.TRIDENT, cooldownTicks);
    }

    /**
     * Null items, non-trident items and items without meta all return false; only the Riptide
     * enchantment on the meta counts.
     */
    private static boolean isRiptideTrident(ItemStack itemStack) {
        if (itemStack == null || itemStack.getType() != Material.TRIDENT) {
            return false;
        }
        if (!itemStack.hasItemMeta()) {
            return false;
        }

        ItemMeta itemMeta = itemStack.getItemMeta();
        if (itemMeta == null) {
            return false;
        }

        return itemMeta.hasEnchant(Enchantment.RIPTIDE);
    }
}
