/*
 * Covers listeners that throttle traffic: portal uses per tick, empty vehicles, hopper minecarts
 * and projectiles flying into unloaded chunks. Each case fires a Bukkit event through the plugin
 * manager and reads the cancellation, velocity or validity afterwards. setTps lowers the reported
 * TPS to reach the lag branches, and tick advances the server between checks.
 */
package me.rrs.serverbooster.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import me.rrs.serverbooster.StandIn;
import standin.Thing;
import standin.WorldImpl;

/** Portals, vehicles, hopper minecarts and projectiles. */
class TrafficListenersTest {

    /**
     * Fires the event and returns whether it was cancelled; the event must be Cancellable.
     */
    private static boolean cancelled(StandIn s, Event e) {
        s.server.getPluginManager().callEvent(e);
        return ((Cancellable) e).isCancelled();
    }

    @Test
    void portalBudgetIsSharedPerTickAndEntityPortalsStopOnLag() throws Exception {
        // Two teleports are allowed per tick, counting players and other entities together, so the
        // third and fourth in the same tick are cancelled.
        try (StandIn s = StandIn.paper("portals.max-teleports-per-tick", 2)) {
            Player p = s.server.join("p", false);
            Entity cow = s.server.spawn("world", EntityType.COW, 5, 64, 5);
            Location to = new Location(s.server.getWorld("world_nether"), 0, 64, 0);
            ((WorldImpl) Thing.of(s.server.getWorld("world"))).daylightCycle = false; // the day stands still, ticks go on
            assertFalse(cancelled(s, new PlayerPortalEvent(p, p.getLocation(), to)));
            assertFalse(cancelled(s, new EntityPortalEvent(cow, cow.getLocation(), to)));
            assertTrue(cancelled(s, new PlayerPortalEvent(p, p.getLocation(), to)));
            assertTrue(cancelled(s, new EntityPortalEvent(cow, cow.getLocation(), to)));
            // After one tick the budget is fresh and the player passes again.
            s.server.tick(1);
            assertFalse(cancelled(s, new PlayerPortalEvent(p, p.getLocation(), to)));
            // At TPS 17.9, entity portals are refused outright, while players still pass.
            s.server.setTps(17.9, 20, 20);
            s.server.tick(1);
            assertTrue(cancelled(s, new EntityPortalEvent(cow, cow.getLocation(), to)));
            assertFalse(cancelled(s, new PlayerPortalEvent(p, p.getLocation(), to)));
        }
    }

    /**
     * Gives the vehicle a speed of 1 on x, fires a move of dx blocks and returns the x speed left
     * afterwards; 0 means it was stopped.
     */
    private static double move(StandIn s, Vehicle v, double dx) {
        v.setVelocity(new Vector(1, 0, 0));
        s.server.getPluginManager().callEvent(new VehicleMoveEvent(v, v.getLocation(), v.getLocation().add(dx, 0, 0)));
        return v.getVelocity().getX();
    }

    @Test
    void emptyVehiclesStopOnVibrationOrLagRiddenOnesAreLeftAlone() throws Exception {
        try (StandIn s = StandIn.paper()) {
            Vehicle boat = (Vehicle) s.server.spawn("world", EntityType.BOAT, 0, 64, 0);
            Vehicle ridden = (Vehicle) s.server.spawn("world", EntityType.BOAT, 9, 64, 0);
            ridden.addPassenger(s.server.join("p", false));
            // A move of 0.04 blocks counts as vibration and stops the empty boat, while a
            // full-block move keeps its speed. The ridden boat keeps its speed in both cases.
            assertEquals(0, move(s, boat, 0.04));
            assertEquals(1, move(s, boat, 1));
            assertEquals(1, move(s, ridden, 0.04));
            // At TPS 16.9, the empty boat is stopped even on a full-block move, while the ridden
            // one is still untouched.
            s.server.setTps(16.9, 20, 20);
            assertEquals(0, move(s, boat, 1));
            assertEquals(1, move(s, ridden, 1));
        }
    }

    @Test
    void hopperMinecartFoundEmptyCoolsDownItsMovesAndPickups() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            HopperMinecart cart = (HopperMinecart) s.server.spawn("world", EntityType.HOPPER_MINECART, 0, 64, 0);
            HopperMinecart full = (HopperMinecart) s.server.spawn("world", EntityType.HOPPER_MINECART, 3, 64, 0);
            full.getInventory().addItem(new ItemStack(Material.DIRT));
            ItemStack dirt = new ItemStack(Material.DIRT);
            // At TPS 18, the first move out of the empty cart passes but starts its cooldown. The
            // next move out of it and a pickup into it are then cancelled. Moves out of the full
            // cart keep passing.
            s.server.setTps(18, 18, 18);
            assertFalse(cancelled(s, new InventoryMoveItemEvent(cart.getInventory(), dirt, full.getInventory(), true)));
            assertTrue(cancelled(s, new InventoryMoveItemEvent(cart.getInventory(), dirt, full.getInventory(), true)));
            assertTrue(cancelled(s, new InventoryPickupItemEvent(cart.getInventory(), w.dropItem(w.getSpawnLocation(), dirt))));
            assertFalse(cancelled(s, new InventoryMoveItemEvent(full.getInventory(), dirt, cart.getInventory(), true)));
            assertFalse(cancelled(s, new InventoryMoveItemEvent(full.getInventory(), dirt, cart.getInventory(), true)));
            // At 18.1 the cooldown no longer blocks, so the limit applies only at TPS 18 and
            // below.
            s.server.setTps(18.1, 18, 18);
            assertFalse(cancelled(s, new InventoryMoveItemEvent(cart.getInventory(), dirt, full.getInventory(), true)));
            // A cooldown of 0 ticks has run out once a millisecond has passed.
            s.server.setTps(18, 18, 18);
            // immunity-ticks is set to 0 in memory and loadSettings re-reads it. A new cart's
            // second move, made 3 ms after the first, then passes.
            s.core().configMain.set("vehicles.minecarts.immunity-ticks", 0);
            s.core().minecartOptimizerListener.loadSettings();
            HopperMinecart other = (HopperMinecart) s.server.spawn("world", EntityType.HOPPER_MINECART, 6, 64, 0);
            assertFalse(cancelled(s, new InventoryMoveItemEvent(other.getInventory(), dirt, full.getInventory(), true)));
            Thread.sleep(3);
            assertFalse(cancelled(s, new InventoryMoveItemEvent(other.getInventory(), dirt, full.getInventory(), true)));
        }
    }

    /**
     * Moves the projectile to the middle of the chunk column chunkX, runs two ticks and reports
     * whether it still exists.
     */
    private static boolean fly(StandIn s, Projectile p, int chunkX) {
        p.teleport(new Location(p.getWorld(), chunkX * 16 + 8, 64, 0.5));
        s.server.tick(2);
        return p.isValid();
    }

    @Test
    void projectileEnteringTooManyUnloadedChunksUnderLowTpsIsRemoved() throws Exception {
        // A projectile may cause only one chunk load. The calm arrow, launched before TPS drops to
        // 17, keeps flying through chunks 3 to 5.
        try (StandIn s = StandIn.paper("projectiles.max-chunks-load", 1)) {
            World w = s.server.getWorld("world");
            Projectile calm = (Projectile) s.server.spawn("world", EntityType.ARROW, 0.5, 64, 0.5);
            s.server.getPluginManager().callEvent(new ProjectileLaunchEvent(calm));
            s.server.setTps(17, 17, 17);
            Projectile arrow = (Projectile) s.server.spawn("world", EntityType.ARROW, 0.5, 64, 0.5);
            s.server.getPluginManager().callEvent(new ProjectileLaunchEvent(arrow));
            arrow.setVelocity(new Vector(8, 0, 0)); // a chunk between two checks
            // Chunk 2 is loaded beforehand, so heading into it costs nothing. Heading into chunk 3
            // uses the one allowed load, and heading into chunk 4 gets the arrow removed.
            w.getChunkAt(2, 0);
            assertTrue(fly(s, arrow, 1), "heading into loaded chunk 2");
            assertTrue(fly(s, arrow, 2), "heading into chunk 3, the one allowed");
            assertFalse(fly(s, arrow, 3));
            assertTrue(fly(s, calm, 3) && fly(s, calm, 4) && fly(s, calm, 5));
        }
    }
}
