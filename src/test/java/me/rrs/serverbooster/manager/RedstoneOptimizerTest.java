/*
 * Tests the redstone listener on BlockRedstoneEvent. A block firing more than a set number of
 * times in a second is cut and logged, and an observer in a closed ring is cut sooner than one in
 * an open chain and raises an alert. Dust events repeated within a tick are not counted, and each
 * chunk caps the counted updates per tick. A cut shows as the new current being set to 0 instead
 * of 15.
 */
package me.rrs.serverbooster.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Observer;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.junit.jupiter.api.Test;

import me.rrs.serverbooster.StandIn;

/** Fast clocks and observer loops throttled, dust events deduplicated, chunks capped per tick. */
class RedstoneOptimizerTest {

    /**
     * Fires a change from 0 to 15 and returns the current the listener left: 15 when allowed, 0
     * when cut.
     */
    private static int current(StandIn s, Block b) {
        BlockRedstoneEvent e = new BlockRedstoneEvent(b, 0, 15);
        s.server.getPluginManager().callEvent(e);
        return e.getNewCurrent();
    }

    @Test
    void fastClocksAndObserverRingsAreCutToZero() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            Block clock = StandIn.place(w, 1, 64, 5, Material.REDSTONE_TORCH);
            // With max 10 the eleventh event in a second is cut.
            for (int i = 0; i < 10; i++) {
                assertEquals(15, current(s, clock));
            }
            assertEquals(0, current(s, clock));
            // A second torch keeps its own count, so it passes while the first is throttled.
            assertEquals(15, current(s, StandIn.place(w, 2, 64, 5, Material.REDSTONE_TORCH)));
            assertTrue(s.server.output().contains("[WARNING] [ServerBooster] Throttled fast redstone clock at 1, 64, 5 for 100 ticks"));

            // Each observer outputs from its back into the next one round the ring.
            int[][] ring = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
            // Facings pair with the ring entries by index.
            BlockFace[] facing = {BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH};
            for (int i = 0; i < 4; i++) {
                ((Observer) StandIn.place(w, ring[i][0], 64, ring[i][1], Material.OBSERVER).getBlockData()).setFacing(facing[i]);
                ((Observer) StandIn.place(w, ring[i][0] + 20, 64, ring[i][1], Material.OBSERVER).getBlockData()).setFacing(facing[i]);
            }
            // Stone replaces the fourth observer of the second ring at 20,64,1, which turns that
            // ring into an open chain used as a control.
            StandIn.place(w, 20, 64, 1, Material.STONE);
            Block open = w.getBlockAt(20, 64, 0);
            Block loop = w.getBlockAt(0, 64, 0);
            // The open chain passes six events in a row.
            for (int i = 0; i < 6; i++) {
                assertEquals(15, current(s, open));
            }
            // The closed ring passes five events and cuts the sixth, and the loop is recorded as
            // an alert that /sb alerts lists.
            for (int i = 0; i < 5; i++) {
                assertEquals(15, current(s, loop));
            }
            assertEquals(0, current(s, loop));
            assertTrue(s.console("/sb alerts").stream().anyMatch(l -> l.endsWith("Redstone: Observer loop at 0, 64, 0")));
        }
    }

    @Test
    void dustRepeatsInOneTickAreLeftAloneAndEachChunkHasATickCap() throws Exception {
        // The cap is 2 counted updates per chunk per tick. Blocks at x 1 to 3 share chunk 0,0,
        // while x 17 is in chunk 1.
        try (StandIn s = StandIn.paper("redstone.max-updates-per-chunk", 2)) {
            World w = s.server.getWorld("world");
            Block dust = StandIn.place(w, 1, 64, 1, Material.REDSTONE_WIRE);
            Block torch = StandIn.place(w, 2, 64, 1, Material.REDSTONE_TORCH);
            Block other = StandIn.place(w, 3, 64, 1, Material.REDSTONE_TORCH);
            assertEquals(15, current(s, dust));
            assertEquals(15, current(s, dust), "a dust repeat in the tick is not counted");
            // The torch is the second counted update in chunk 0,0, after the first dust event.
            assertEquals(15, current(s, torch));
            // A third counted update in the same chunk and tick is cut.
            assertEquals(0, current(s, other));
            assertEquals(15, current(s, StandIn.place(w, 17, 64, 1, Material.REDSTONE_TORCH)));
            // One tick resets the per-chunk counts.
            s.server.tick(1);
            assertEquals(15, current(s, dust));
            assertEquals(15, current(s, other));
            // The dust and the other torch fill the cap first, so the torch is third and is cut.
            assertEquals(0, current(s, torch), "the dust counts again in a new tick");
        }
    }
}
