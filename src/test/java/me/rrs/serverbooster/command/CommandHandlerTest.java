/*
 * Drives /sb and /serverbooster on the test server, as the console and as joined players, and
 * checks both the lines sent back and the effects on worlds, entities, chunks and config. Settings
 * passed to StandIn.paper are written before the plug-in enables. reloadRereadsChangedConfig
 * instead edits configMain afterwards and relies on the reload command. Time-based behaviour is
 * driven by server.tick and setTps instead of real waiting, apart from one 3 ms sleep.
 */
package me.rrs.serverbooster.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.rrs.serverbooster.StandIn;
import me.rrs.serverbooster.model.DashboardHolder;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.junit.jupiter.api.Test;

/** The /sb commands on Paper, through MainCommand's Brigadier node into CommandHandler. */
class CommandHandlerTest {

    private static final String HELP = "--- ServerBooster Help ---";

    @Test
    void baseCommandHelpForConsoleDashboardForAdminNothingForOthers() throws Exception {
        try (StandIn s = StandIn.paper()) {
            List<String> help = s.console("/sb");
            assertEquals(HELP, help.get(0));
            // The help block is 10 lines, header included.
            assertEquals(10, help.size());
            // An unknown subcommand falls back to the same help.
            assertEquals(HELP, s.console("/sb nonsense").get(0));

            Player op = s.server.join("Admin", true);
            // For an op the bare command opens the MAIN dashboard page instead of printing help.
            s.as(op, "/serverbooster");
            assertTrue(op.getOpenInventory().getTopInventory().getHolder() instanceof DashboardHolder h
                    && h.getPage().name().equals("MAIN"));

            Player guest = s.server.join("Guest", false);
            // A non-op gets no reply at all to reload.
            assertEquals(List.of(), s.as(guest, "/sb reload"));
            // The bare command still gives a guest the help text but never opens the dashboard.
            assertEquals(HELP, s.as(guest, "/sb").get(0));
            assertFalse(guest.getOpenInventory().getTopInventory().getHolder() instanceof DashboardHolder);
        }
    }

    @Test
    void reloadRereadsChangedConfig() throws Exception {
        try (StandIn s = StandIn.paper("entities.defaults.radius_max", 5, "performance.block-physics.warning-threshold", 3,
                "performance.block-physics.cancel-on-lag", true, "chunks.unloader.check-interval-ticks", 5)) {
            // These edits come after enable, so they only take effect through the reload below.
            s.core().configMain.set("entities.defaults.radius_max", 77);
            s.core().configMain.set("performance.block-physics.cancel-on-lag", false);
            s.core().configMain.set("chunks.unloader.max-age-minutes", 0);
            s.core().configMain.set("chunks.packet-throttler.max-queued-packets", 2);
            s.core().configMain.save();
            assertEquals(List.of("ServerBooster configuration reloaded."), s.console("/serverbooster reload"));
            // The reloaded radius of 77 has replaced the start value of 5.
            assertEquals(77, s.core().getEntityLimiterManager().getExpressionHandler().getDefaultRadiusMax());

            World w = s.server.getWorld("world");
            w.getChunkAt(20, 20);
            s.server.setTps(15, 15, 15);
            BlockPhysicsEvent physics = null;
            // Five physics events at 15 TPS pass the warning threshold of 3. With cancel-on-lag
            // now false, even the last one must not be cancelled.
            for (int i = 0; i < 5; i++) {
                s.server.getPluginManager().callEvent(physics = new BlockPhysicsEvent(w.getBlockAt(40, 64, 40)));
            }
            assertFalse(physics.isCancelled());
            // Under 18.5 TPS only the 3 x 3 chunks within the new max-queued-packets of 2 go at once.
            assertEquals(9, s.server.received(s.server.join("Steve", false)).size());
            // The sleep lets some time pass before ticking. With max-age-minutes now 0 and the
            // 5-tick check interval, chunk 20,20 must be unloaded within the 6 ticks.
            Thread.sleep(3);
            s.server.tick(6);
            assertFalse(w.isChunkLoaded(20, 20));
        }
    }

    @Test
    void countAndLimits() throws Exception {
        try (StandIn s = StandIn.paper("entities.limiter.radius", 16, "entities.defaults.age", 3,
                "entities.defaults.radius_max", 40, "entities.defaults.chunk_max", 12, "entities.defaults.cull", 2)) {
            // The console is refused, because the count needs a player.
            assertEquals(List.of("Only players can use this command."), s.console("/sb mobs count"));
            Player p = s.server.join("Steve", true);
            s.server.spawn("world", EntityType.ZOMBIE, 2, 64, 2).setTicksLived(100);
            List<String> count = s.as(p, "/sb mobs count");
            assertEquals("--- Entity Counts ---", count.get(0));
            assertTrue(count.get(1).startsWith("Chunk: ") && count.get(1).contains("zombie: 1"), count.get(1));
            // The radius line carries the limiter radius of 16 from the start settings.
            assertTrue(count.get(2).startsWith("Radius (16): "), count.get(2));
            assertTrue(count.get(3).startsWith("World: ") && count.get(3).contains("zombie: 1"), count.get(3));

            // Page 2 lists only the DEFAULT entry, built from the age, radius_max, chunk_max and
            // cull start settings.
            assertEquals(List.of("--- Entity Limits (Page 2) ---", "DEFAULT [Age: 3, Max: 40, Chunk: 12, Cull: 2]"),
                    s.as(p, "/sb mobs limits 2"));
        }
    }

    @Test
    void checkTellsOfTheMobInSightOrThatThereIsNone() throws Exception {
        try (StandIn s = StandIn.paper()) {
            Player p = s.server.join("Steve", true);
            // With no mob in sight, check answers with a single refusal line.
            assertEquals(List.of("You are not looking at a mob that can be limited."), s.as(p, "/sb mobs check"));
            s.server.spawn("world", EntityType.COW, 0.5, 64, 3.5);
            List<String> info = s.as(p, "/sb mobs check");
            assertEquals("--- Mob: COW ---", info.get(0));
            assertTrue(info.contains("In chunk: 1/8"), info.toString());
            assertTrue(info.contains("Can spawn: true"), info.toString());
        }
    }

    @Test
    void forceOptimizeTurnsFarMobsAiOffAndReportsPhysics() throws Exception {
        try (StandIn s = StandIn.paper()) {
            Player p = s.server.join("Steve", true);
            LivingEntity far = (LivingEntity) s.server.spawn("world", EntityType.ZOMBIE, 200, 64, 200);
            LivingEntity near = (LivingEntity) s.server.spawn("world", EntityType.ZOMBIE, 5, 64, 5);
            // Only the zombie at 200, 200 loses its AI; the one at 5, 5 keeps it.
            assertEquals(List.of("Mob optimisation run on all enabled worlds."), s.as(p, "/sb mobs forceoptimize"));
            assertFalse(far.hasAI());
            assertTrue(near.hasAI());

            World world = s.server.getWorld("world");
            s.server.getPluginManager().callEvent(new BlockPhysicsEvent(world.getBlockAt(20, 64, 36)));
            List<String> report = s.console("/sb chunks blockphysics");
            assertEquals("--- Block Physics Lag Report ---", report.get(0));
            // The event at block 20, 64, 36 is reported as 16 0 32. X and Z are rounded down to
            // the chunk origin (20 to 16, 36 to 32), and Y is shown as 0.
            assertTrue(report.contains("world: 16 0 32: 1 updates/min"), report.toString());
        }
    }

    @Test
    void emergencyIsRecordedAndListedAsAlert() throws Exception {
        try (StandIn s = StandIn.paper()) {
            assertEquals(List.of("--- Recent Alerts (0 total) ---", "No recent alerts."), s.console("/sb alerts"));
            assertEquals(List.of("Emergency mode enabled."), s.console("/sb emergency on"));
            // The "on" argument ignores case, and a second enable while already on still answers
            // "enabled".
            assertEquals(List.of("Emergency mode enabled."), s.console("/sb emergency ON"));
            assertEquals(List.of("Emergency mode disabled."), s.console("/sb emergency"));
            // Only two alerts exist, because the repeated enable added none, and they are listed
            // newest first. Ages are masked to "Ns ago" because they depend on timing.
            assertEquals(List.of("--- Recent Alerts (2 total) ---",
                    "[Ns ago] Emergency: Emergency mode deactivated",
                    "[Ns ago] Emergency: Emergency mode activated by admin"),
                    s.console("/sb alerts").stream().map(l -> l.replaceFirst("^\\[\\d+s ago", "[Ns ago")).toList());
        }
    }

    @Test
    void benchmarkReportsAveragesAfter600Ticks() throws Exception {
        try (StandIn s = StandIn.paper()) {
            s.server.setTps(19, 19, 19);
            World world = s.server.getWorld("world");
            ((standin.WorldImpl) standin.Thing.of(world)).add(EntityType.PIG, new Location(world, 1, 64, 1));
            assertEquals(List.of("Starting 30-second performance benchmark..."), s.console("/sb benchmark"));
            // Loaded chunks are counted before any ticks, so the expected average matches the
            // count at the start.
            int chunks = 0;
            for (World w : s.server.getWorlds()) {
                chunks += w.getLoadedChunks().length;
            }
            // Nothing is reported after 599 ticks. Only the 600th tick, 30 seconds at 20 ticks per
            // second, prints the results, which is why the console output is captured from just
            // before it.
            s.server.tick(599);
            int from = s.server.consoleReceived.size();
            s.server.tick(1);
            assertEquals(List.of("--- Benchmark Results (30s) ---", "Average TPS: 19.00", "Average entities: 1",
                    "Average loaded chunks: " + chunks), s.server.consoleReceived.subList(from, s.server.consoleReceived.size()));
        }
    }
}
