/*
 * Checks the hopper optimiser and the furnace and dropper module. It places container blocks,
 * fires inventory, furnace and block events, and reads the result after one tick. Hopper results
 * come from the transfer cooldown on a fresh block state, which is the value the optimiser wrote
 * back to the block. Furnace and dropper results come from isSleeping on FurnaceDropperOptimizer.
 */
package me.rrs.serverbooster.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.Hopper;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import me.rrs.serverbooster.StandIn;
import standin.Thing;
import standin.WorldImpl;

/** The hopper optimiser (transfer cooldowns) and the furnace and dropper module. */
class ContainerOptimizersTest {

    /**
     * Places a block of the given type and returns its inventory; the type must give a Container
     * state or the cast fails.
     */
    private static Inventory block(World w, int x, int y, int z, Material type) {
        Block b = w.getBlockAt(x, y, z);
        b.setType(type);
        return ((Container) b.getState()).getInventory();
    }

    /**
     * Fires the events in order, lets one tick pass, then reads the transfer cooldown from a new
     * block state, or returns 0 when no hopper is given.
     */
    private static int after(StandIn s, Hopper hopper, Event... events) {
        for (Event e : events) {
            s.server.getPluginManager().callEvent(e);
        }
        s.server.tick(1);
        return hopper == null ? 0 : ((Hopper) hopper.getBlock().getState()).getTransferCooldown();
    }

    @Test
    void hoppersSleepOnFullOrBlockedMovesAndWakeOnActivityNextToThem() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            Player p = s.server.join("Op", true);
            Inventory hopper = block(w, 8, 64, 8, Material.HOPPER);
            Inventory chest = block(w, 8, 63, 8, Material.CHEST);
            Hopper state = (Hopper) hopper.getHolder();
            InventoryMoveItemEvent blocked = new InventoryMoveItemEvent(hopper, new ItemStack(Material.STONE), chest, true);
            blocked.setCancelled(true);
            assertEquals(0, after(s, state, blocked), "TPS 20 is above the low-TPS-only limit");
            // At TPS 15, a blocked move puts the hopper to sleep for 40 ticks.
            s.server.setTps(15, 15, 15);
            assertEquals(40, after(s, state, blocked));
            // With the cooldown cleared, an item entity just above the hopper makes the same
            // blocked move give 20 instead of 40.
            state.setTransferCooldown(0);
            state.update();
            Item above = (Item) ((WorldImpl) Thing.of(w)).add(EntityType.ITEM, new Location(w, 8.5, 65.5, 8.5));
            assertEquals(20, after(s, state, blocked));

            // Filling every chest slot makes a move into it a full-target case, which gives 200. A
            // block broken at z 10, two blocks away, leaves that value. One broken at z 9, next to
            // the hopper, drops it to 1.
            for (int i = 0; i < chest.getSize(); i++) {
                chest.setItem(i, new ItemStack(Material.STONE, 64));
            }
            Event full = new InventoryMoveItemEvent(hopper, new ItemStack(Material.STONE), chest, true);
            assertEquals(200, after(s, state, full, new BlockBreakEvent(w.getBlockAt(8, 64, 10), p)));
            assertEquals(1, after(s, state, new BlockBreakEvent(w.getBlockAt(8, 64, 9), p)));
            // A pickup into the hopper, a click in the chest below and a move from that chest into
            // a dropper each cut a fresh 200 down to 1.
            assertEquals(1, after(s, state, full, new InventoryPickupItemEvent(hopper, above)));
            assertEquals(1, after(s, state, full, new InventoryClickEvent(p.openInventory(chest), 0)));
            Inventory dropper = block(w, 9, 62, 8, Material.DROPPER);
            assertEquals(1, after(s, state, full, new InventoryMoveItemEvent(chest, new ItemStack(Material.STONE), dropper, true)));
        }
    }

    @Test
    void idleFurnacesAndBlockedDroppersAreRecordedAsSleeping() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            FurnaceDropperOptimizer module = s.core().furnaceDropperOptimizer;
            ItemStack coal = new ItemStack(Material.COAL);
            // Furnace 1 holds one coal in slot 0, furnace 2 holds two and furnace 3 is empty. The
            // dropper's blocked move goes from the dropper to itself.
            block(w, 1, 64, 1, Material.FURNACE).setItem(0, coal);
            block(w, 2, 64, 1, Material.FURNACE).setItem(0, new ItemStack(Material.COAL, 2));
            block(w, 3, 64, 1, Material.FURNACE);
            Inventory dropper = block(w, 4, 64, 1, Material.DROPPER);
            InventoryMoveItemEvent blocked = new InventoryMoveItemEvent(dropper, coal, dropper, true);
            blocked.setCancelled(true);
            after(s, null, new FurnaceSmeltEvent(w.getBlockAt(1, 64, 1), coal, null), new FurnaceSmeltEvent(w.getBlockAt(2, 64, 1), coal, null),
                    new FurnaceBurnEvent(w.getBlockAt(2, 64, 1), coal, 9), new FurnaceBurnEvent(w.getBlockAt(3, 64, 1), coal, 9), blocked);
            List<Boolean> sleeping = new ArrayList<>();
            for (int x = 1; x < 5; x++) {
                sleeping.add(module.isSleeping(w.getBlockAt(x, 64, 1).getLocation()));
            }
            // The furnaces at x 1 and 3 are sleeping, while the furnace at x 2 and the dropper at
            // x 4 are not. At TPS 20 the blocked dropper stays awake.
            assertEquals(List.of(true, false, true, false), sleeping);
            // At TPS 15, an uncancelled move keeps the dropper awake, and a cancelled one then
            // puts it to sleep.
            s.server.setTps(15, 15, 15);
            after(s, null, new InventoryMoveItemEvent(dropper, coal, dropper, true));
            assertEquals(false, module.isSleeping(dropper.getLocation()));
            after(s, null, blocked);
            assertEquals(true, module.isSleeping(dropper.getLocation()));
        }
    }
}
