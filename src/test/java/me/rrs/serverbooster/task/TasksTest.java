/*
 * Drives three tasks through a StandIn Paper host: chunk unloading by age and world list, the
 * garbage-collector task's on switch, threshold and interval, and the TPS message. Each test opens
 * StandIn with config key and value pairs in try-with-resources, advances the fake server by
 * ticks, then checks chunk state, log lines or the player's messages.
 */
package me.rrs.serverbooster.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import me.rrs.serverbooster.StandIn;

/** The chunk unloader, the GC task and TpsCommandTask.sendTps. */
class TasksTest {

    @Test
    void oldChunksOfListedWorldsAreUnloadedButForceLoadedOnesStay() throws Exception {
        // A maximum age of 0 with a 5-tick check interval lets the first check take any chunk
        // older than 0 ms; only "world" is listed, so world_nether is expected to keep its chunk.
        try (StandIn s = StandIn.paper("chunks.unloader.max-age-minutes", 0, "chunks.unloader.check-interval-ticks", 5,
                "chunks.packet-throttler.worlds", List.of("world"))) {
            World w = s.server.getWorld("world");
            World nether = s.server.getWorld("world_nether");
            w.getChunkAt(5, 5);
            // A force-loaded chunk must survive even though it is old enough.
            w.getChunkAt(6, 6).setForceLoaded(true);
            nether.getChunkAt(7, 7);
            // A chunk must be older than the maximum age of 0 ms.
            Thread.sleep(3);
            // Six ticks cover at least one check at the 5-tick interval.
            s.server.tick(6);
            assertFalse(w.isChunkLoaded(5, 5));
            assertTrue(w.isChunkLoaded(6, 6));
            assertTrue(nether.isChunkLoaded(7, 7));
        }
    }

    private static long gcLines(StandIn s) {
        // Each GC run writes one such line, so the count is the number of runs.
        return s.server.output().stream().filter(l -> l.startsWith("[INFO] [ServerBooster] [GarbageCollector] Memory usage at")).count();
    }

    @Test
    void gcIsOffByDefaultAndRunsPastTheThresholdAtMostOncePerInterval() throws Exception {
        // Threshold 0 without the enabled key shows the task does nothing unless switched on.
        try (StandIn s = StandIn.paper("garbage-collector.threshold-percent", 0)) {
            s.server.tick(600);
            assertEquals(0, gcLines(s));
        }
        try (StandIn s = StandIn.paper("garbage-collector.enabled", true, "garbage-collector.threshold-percent", 0)) {
            // With the default minimum interval, 1200 ticks above the 0% threshold give exactly
            // one run.
            s.server.tick(1200);
            assertEquals(1, gcLines(s));
            s.core().configMain.set("garbage-collector.min-interval", 0);
            // loadSettings is called after each change so the task uses the new value.
            s.core().garbageCollectorTask.loadSettings();
            s.server.tick(600);
            assertEquals(2, gcLines(s));
            // Memory usage can never exceed 101%, so no further run happens.
            s.core().configMain.set("garbage-collector.threshold-percent", 101);
            s.core().garbageCollectorTask.loadSettings();
            s.server.tick(600);
            assertEquals(2, gcLines(s));
        }
    }

    @Test
    void sendTpsSendsTheThreeReadingsCappedAt20() throws Exception {
        try (StandIn s = StandIn.paper()) {
            Player p = s.server.join("p", false);
            // The 21.5 reading is capped to 20.00, and every reading is shown with two decimals.
            s.server.setTps(21.5, 19.5, 12);
            s.core().tpsCommandTask.sendTps(p);
            List<String> got = s.server.messages(p);
            // Only the last message is checked, since joining may send others first.
            assertEquals("TPS (1m, 5m, 15m): 20.00, 19.50, 12.00", got.get(got.size() - 1));
        }
    }
}
