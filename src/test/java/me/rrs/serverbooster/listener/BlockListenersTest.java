/*
 * Tests three block listeners by firing Bukkit events by hand and advancing the server one tick at
 * a time: the spawner optimiser, leaf decay after a log breaks and the piston budget per tick. The
 * cancelled helper fires an event and reports whether a listener cancelled it. The spawns helper
 * asks the block implementation whether the spawner would spawn now. Assertions are placed between
 * single ticks, to pin down exactly when each effect happens.
 */
package me.rrs.serverbooster.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.junit.jupiter.api.Test;

import me.rrs.serverbooster.StandIn;
import standin.BlockImpl;
import standin.Thing;
import standin.WorldImpl;

/** The spawner optimiser, faster leaf decay and the piston budget. */
class BlockListenersTest {

    /**
     * The event must implement Cancellable; any other event makes the cast throw
     * ClassCastException.
     */
    private static boolean cancelled(StandIn s, Event e) {
        s.server.getPluginManager().callEvent(e);
        return ((Cancellable) e).isCancelled();
    }

    private static boolean spawns(Block spawner) {
        return ((BlockImpl) Thing.of(spawner)).spawnerSpawns();
    }

    @Test
    void spawnerIsSlowedUnderLowTpsAndIdleWithNoPlayerInRange() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            Block far = StandIn.place(w, 40, 64, 0, Material.SPAWNER);
            Block near = StandIn.place(w, 10, 64, 0, Material.SPAWNER);
            s.server.join("Op", true);
            s.server.setTps(15, 15, 15);
            // The spawner feature stays off until spawners.enabled is set and reloaded, so the far
            // spawner still spawns with its full count of 4.
            assertTrue(spawns(far), "off by default");
            assertEquals(4, ((CreatureSpawner) far.getState()).getSpawnCount());
            s.core().configMain.set("spawners.enabled", true);
            s.core().configMain.save();
            s.console("/sb reload");
            // Once enabled at 15 TPS, the spawner at x 40, with no player in range, stops spawning
            // and its count drops from 4 to 2.
            assertFalse(spawns(far));
            assertEquals(2, ((CreatureSpawner) far.getState()).getSpawnCount());
            assertTrue(spawns(near), "a player within 12 blocks");
            s.server.tick(1);
            assertEquals(300, ((CreatureSpawner) near.getState()).getDelay(), "the delay drawn after the spawn, stretched");
            s.server.setTps(20, 20, 20);
            // Back at 20 TPS the far spawner still does not spawn, having no player in range, but
            // its count returns to 4.
            assertFalse(spawns(far));
            assertEquals(4, ((CreatureSpawner) far.getState()).getSpawnCount());
        }
    }

    @Test
    void brokenLogMakesUnsupportedLeavesDecayInAChain() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            Player p = s.server.join("Op", true);
            List<Block> decayed = new ArrayList<>();
            // A LOWEST-priority listener records, in order, every leaf decay event fired during
            // the chain.
            s.server.getPluginManager().registerEvent(LeavesDecayEvent.class, new Listener() { }, EventPriority.LOWEST,
                    (l, e) -> decayed.add(((LeavesDecayEvent) e).getBlock()), s.plugin, false);
            Block log = StandIn.place(w, 0, 70, 0, Material.OAK_LOG);
            Block above = StandIn.place(w, 0, 71, 0, Material.OAK_LEAVES);
            Block top = StandIn.place(w, 0, 72, 0, Material.BIRCH_LEAVES);
            ((Leaves) StandIn.place(w, 1, 70, 0, Material.OAK_LEAVES).getBlockData()).setPersistent(true);
            ((Leaves) StandIn.place(w, -1, 70, 0, Material.OAK_LEAVES).getBlockData()).setDistance(6);
            s.server.getPluginManager().callEvent(new BlockBreakEvent(log, p));
            // After 7 ticks the leaves right above the log remain, and the 8th tick removes them.
            // Four more ticks remove the birch leaves above, so each step of the chain waits its
            // own delay.
            s.server.tick(7);
            assertEquals(Material.OAK_LEAVES, above.getType());
            s.server.tick(1);
            assertEquals(Material.AIR, above.getType());
            assertEquals(List.of(above), decayed);
            s.server.tick(4);
            assertEquals(Material.AIR, top.getType());
            // Twenty more ticks add no events, so exactly the two unsupported blocks decayed,
            // lower one first.
            s.server.tick(20);
            assertEquals(List.of(above, top), decayed);
            for (int[] at : new int[][] {{1, 70}, {-1, 70}}) {
                assertEquals(Material.OAK_LEAVES, w.getBlockAt(at[0], at[1], 0).getType());
            }
        }
    }

    @Test
    void pistonsPastTheChunkOrGlobalBudgetOfATickAreCancelled() throws Exception {
        try (StandIn s = StandIn.paper("pistons.max-events-per-tick", 4, "pistons.max-per-chunk", 2)) {
            World w = s.server.getWorld("world");
            Block a = w.getBlockAt(1, 64, 1);
            Block b = w.getBlockAt(40, 64, 1);
            ((WorldImpl) Thing.of(w)).daylightCycle = false; // the day stands still, ticks go on
            // With a chunk limit of 2, the first two piston events in chunk 0,0 pass and the next
            // two are cancelled.
            assertFalse(cancelled(s, new BlockPistonExtendEvent(a)));
            assertFalse(cancelled(s, new BlockPistonRetractEvent(a)));
            assertTrue(cancelled(s, new BlockPistonExtendEvent(a)));
            assertTrue(cancelled(s, new BlockPistonExtendEvent(a)));
            // Block b at x 40 lies in chunk 2,0, yet it is cancelled, because all four earlier
            // events counted against the global limit of 4.
            assertTrue(cancelled(s, new BlockPistonExtendEvent(b)), "the chunk-cancelled events used global budget");
            // The two cancellations in the chunk logged a single warning.
            assertEquals(1, s.server.output().stream().filter(l -> l.contains("Piston budget exceeded in chunk 0,0")).count());
            // One tick resets both budgets, so events at b and a pass again.
            s.server.tick(1);
            assertFalse(cancelled(s, new BlockPistonRetractEvent(b)));
            assertFalse(cancelled(s, new BlockPistonExtendEvent(a)));
        }
    }
}
