/*
 * Tests three block listeners: the yield cut for large explosions, a budget on counted fire events
 * per time slice, and the crop optimiser cancelling growth, spread and form events far from
 * players. Events are built directly, fired through the plugin manager and judged by their yield
 * or cancelled flag. The fire test depends on wall-clock time. It aligns its events to a fresh 50
 * ms slice and retries until all of them land in one slice, since the budget resets between
 * slices.
 */
package me.rrs.serverbooster.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockIgniteEvent.IgniteCause;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.junit.jupiter.api.Test;

import me.rrs.serverbooster.StandIn;

/** The explosion yield, the fire budget and the crop optimiser module. */
class NaturalBlockEventsTest {

    @Test
    void onlyExplosionsOfMoreThanFiftyBlocksDropLess() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            List<Block> blocks = new ArrayList<>();
            List<Float> yields = new ArrayList<>();
            // Each pass adds one block before firing, so pass i fires with i + 1 blocks in the
            // list. The last two yields are therefore those for 50 and 51 blocks.
            for (int i = 0; i < 51; i++) {
                blocks.add(w.getBlockAt(i, 10, 0));
                EntityExplodeEvent e = new EntityExplodeEvent(null, new Location(w, 0, 10, 0), blocks, 1f);
                s.server.getPluginManager().callEvent(e);
                yields.add(e.getYield());
            }
            // 50 blocks keep the yield of 1, while 51 cut it to 0.3.
            assertEquals(List.of(1f, 0.3f), yields.subList(49, 51));
        }
    }

    /**
     * Fires the event and reads its cancelled flag; the event must implement Cancellable or the
     * cast throws.
     */
    private static boolean cancelled(StandIn s, Event e) {
        s.server.getPluginManager().callEvent(e);
        return ((Cancellable) e).isCancelled();
    }

    /** Spins until a new 50 ms slice begins, so what follows runs early in one slice. */
    private static long nextSlice() {
        // The slice index is milliseconds divided by 50, so 1,000,120 ms falls in slice 20,002.
        long slice = System.currentTimeMillis() / 50;
        while (System.currentTimeMillis() / 50 == slice) {
            Thread.onSpinWait();
        }
        // Returns the index of the slice that has just begun.
        return slice + 1;
    }

    @Test
    void fireEventsPastTheBudgetOfOneSliceAreCancelled() throws Exception {
        try (StandIn s = StandIn.paper("physics.fire.max-events-per-tick", 3)) {
            World w = s.server.getWorld("world");
            Block b = w.getBlockAt(5, 64, 5);
            Block fire = w.getBlockAt(5, 64, 6);
            fire.setType(Material.FIRE);
            List<Boolean> seen;
            long slice;
            // Retries the whole sequence if the clock reached another slice before it ended, since
            // a reset mid-sequence would shift which events are cancelled.
            do {
                slice = nextSlice();
                // With a budget of 3, the counted events are the two burns, the spread and lava
                // ignites, and the spread whose source is the fire block. The fourth and fifth
                // counted events, the lava ignite and the second burn, are cancelled.
                seen = List.of(cancelled(s, new BlockBurnEvent(b)),
                        cancelled(s, new BlockIgniteEvent(b, IgniteCause.SPREAD)),
                        cancelled(s, new BlockSpreadEvent(b, w.getBlockAt(0, 0, 0), null)),
                        cancelled(s, new BlockIgniteEvent(b, IgniteCause.FLINT_AND_STEEL)),
                        cancelled(s, new BlockSpreadEvent(b, fire, null)),
                        cancelled(s, new BlockIgniteEvent(b, IgniteCause.LAVA)),
                        cancelled(s, new BlockBurnEvent(b)),
                        cancelled(s, new BlockIgniteEvent(b, IgniteCause.FLINT_AND_STEEL)));
            } while (System.currentTimeMillis() / 50 != slice);
            // Non-fire spread and flint-and-steel ignites are not counted.
            assertEquals(List.of(false, false, false, false, false, true, true, false), seen);
            // A new slice resets the count, so the next burn passes.
            nextSlice();
            assertFalse(cancelled(s, new BlockBurnEvent(b)));
        }
    }

    @Test
    void growthFarFromPlayersIsCancelledUnderLowTpsElsePassesAtItsChance() throws Exception {
        // Carrots are whitelisted, and an inactive-growth-chance of 1.0 lets far growth pass
        // whenever TPS is not low.
        try (StandIn s = StandIn.paper("crop-optimizer.whitelist", List.of("carrots"), "crop-optimizer.inactive-growth-chance", 1.0)) {
            World w = s.server.getWorld("world");
            s.server.join("Op", true);
            s.server.setTps(15, 15, 15);
            // The far blocks sit around x 100. The wheat at 30,64,30 is not cancelled, so it
            // counts as near the joined player.
            Block far = StandIn.place(w, 100, 64, 0, Material.WHEAT);
            assertTrue(cancelled(s, new BlockGrowEvent(far, null)));
            assertFalse(cancelled(s, new BlockGrowEvent(StandIn.place(w, 30, 64, 30, Material.WHEAT), null)));
            assertFalse(cancelled(s, new BlockGrowEvent(StandIn.place(w, 100, 64, 1, Material.CARROTS), null)));
            // For spread, the source block decides: a grass source is cancelled and a sand source
            // is not.
            assertTrue(cancelled(s, new BlockSpreadEvent(far, StandIn.place(w, 100, 64, 2, Material.GRASS_BLOCK), null)));
            assertFalse(cancelled(s, new BlockSpreadEvent(far, StandIn.place(w, 100, 64, 3, Material.SAND), null)));
            // For form, the material of the new state decides: snow is cancelled and obsidian is
            // not.
            assertTrue(cancelled(s, new BlockFormEvent(far, StandIn.place(w, 100, 64, 4, Material.SNOW).getState())));
            assertFalse(cancelled(s, new BlockFormEvent(far, StandIn.place(w, 100, 64, 5, Material.OBSIDIAN).getState())));
            s.server.setTps(20, 20, 20);
            assertFalse(cancelled(s, new BlockGrowEvent(far, null)));
            // The chance is changed in the main config, saved and reloaded through the command
            // before the next event. At 0.0, far growth is cancelled even at 20 TPS.
            s.core().configMain.set("crop-optimizer.inactive-growth-chance", 0.0);
            s.core().configMain.save();
            s.console("/sb reload");
            assertTrue(cancelled(s, new BlockGrowEvent(far, null)));
        }
    }
}
