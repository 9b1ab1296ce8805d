/*
 * Tests that block physics events are counted per chunk and per world. Counts past the warning
 * threshold warn operators and the console only under low TPS, and with cancel-on-lag the event
 * that passes the threshold is cancelled. Each test starts a server from key/value settings and
 * fires BlockPhysicsEvent through the plugin manager. It then advances ticks so the periodic check
 * runs, and reads console lines, player messages and the /sb chunks blockphysics listing.
 */
package me.rrs.serverbooster.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.junit.jupiter.api.Test;

import me.rrs.serverbooster.StandIn;

/** Block physics counted per chunk, ops warned and physics cancelled under low TPS. */
class LagMonitorTest {

    /**
     * Fires the event the given number of times on one block and returns whether the last one was
     * cancelled. The count must be at least one: with zero the event stays null and reading it
     * throws.
     */
    private static boolean physics(StandIn s, Block b, int times) {
        BlockPhysicsEvent e = null;
        for (int i = 0; i < times; i++) {
            s.server.getPluginManager().callEvent(e = new BlockPhysicsEvent(b));
        }
        return e.isCancelled();
    }

    /**
     * Counts console lines that are lag warnings, so a test can check how many chunks were
     * reported.
     */
    private static long warnings(StandIn s) {
        return s.server.output().stream().filter(l -> l.startsWith("[WARNING]") && l.contains("updates per minute")).count();
    }

    @Test
    void busyChunkIsReportedWarnedAndCancelledUnderLowTps() throws Exception {
        try (StandIn s = StandIn.paper("performance.block-physics.warning-threshold", 3,
                "performance.block-physics.cancel-on-lag", true)) {
            Player op = s.server.join("Op", true);
            Player guest = s.server.join("Guest", false);
            Block b = s.server.getWorld("world").getBlockAt(40, 64, 40);
            s.server.setTps(15, 15, 15);
            // With threshold 3 at 15 TPS, the first three updates pass and the fourth, which takes
            // the chunk to 4, is cancelled.
            assertFalse(physics(s, b, 3));
            assertTrue(physics(s, b, 1));
            assertFalse(physics(s, s.server.getWorld("world_nether").getBlockAt(40, 64, 40), 3), "the nether chunk counts apart");
            // Twenty ticks let the check run. Block 40,64,40 lies in chunk 2,2, which is reported
            // by its corner as 32 0 32 with y 0. The nether chunk's 3 updates do not pass the
            // threshold, so only one warning is logged.
            s.server.tick(20);
            String warning = "[ServerBooster] Warning: Chunk at 32 0 32 has 4 updates per minute!";
            assertTrue(s.server.messages(op).contains(warning));
            // The warning goes to the operator but not to the guest.
            assertFalse(s.server.messages(guest).contains(warning));
            assertEquals(1, warnings(s));
            assertTrue(s.as(op, "/sb chunks blockphysics").contains("world: 32 0 32: 4 updates/min"));
        }
    }

    @Test
    void onlyMonitoredWorldsAtLowTpsAndPastTheThresholdCount() throws Exception {
        try (StandIn s = StandIn.paper("performance.block-physics.warning-threshold", 3, "chunks.packet-throttler.worlds", List.of("world"))) {
            World world = s.server.getWorld("world");
            // Only "world" is monitored here, so the five nether updates are never counted.
            physics(s, s.server.getWorld("world_nether").getBlockAt(0, 64, 0), 5);
            physics(s, world.getBlockAt(0, 64, 0), 5);
            physics(s, world.getBlockAt(100, 64, 0), 3);
            // At the default TPS no warning goes out, yet both chunks show in the listing, so
            // counting does not wait for low TPS. Block x 100 falls in chunk 6, which is listed as
            // 96 0 0.
            s.server.tick(20);
            assertEquals(0, warnings(s));
            assertEquals(List.of("world: 0 0 0: 5 updates/min", "world: 96 0 0: 3 updates/min"),
                    s.console("/sb chunks blockphysics").stream().filter(l -> l.contains("updates/min")).toList());
            s.server.setTps(18.5, 18.5, 18.5);
            // At 18.5 TPS the check warns only for the chunk with 5 updates, since 3 equals the
            // threshold rather than passing it.
            s.server.tick(300);
            assertEquals(1, warnings(s), "only the chunk past the threshold");
            // Unloading chunk 6 drops its count from the listing.
            world.unloadChunk(6, 0, true);
            assertEquals(List.of("world: 0 0 0: 5 updates/min"),
                    s.console("/sb chunks blockphysics").stream().filter(l -> l.contains("updates/min")).toList());
        }
    }
}
