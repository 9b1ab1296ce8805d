/*
 * Configures two console filters, one of which is not a valid regex. It checks that log records
 * whose whole message matches the valid filter, ignoring case, are dropped from the Bukkit logger
 * and from the JDK global logger.
 */
package me.rrs.serverbooster.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import me.rrs.serverbooster.StandIn;

/** Records matching a configured pattern, whole and case-insensitive, are dropped. */
class ConsoleFilterManagerTest {

    @Test
    void matchingRecordsAreDroppedFromServerAndGlobalLoggersAndBadPatternsSkipped() throws Exception {
        // "([" cannot compile, so a warning naming it is logged and the other filter still
        // applies.
        try (StandIn s = StandIn.paper("console-filter.filters", List.of("([", "secret.*"))) {
            assertTrue(s.server.output().contains("[WARNING] [ServerBooster] Invalid regex filter in config: (["));
            // "SECRET plans" matches secret.* as a whole message when case is ignored, so it is
            // dropped. "no secret" only contains a match, so it is kept.
            Bukkit.getLogger().info("SECRET plans");
            Bukkit.getLogger().info("no secret");
            assertFalse(s.server.output().contains("[INFO] SECRET plans"));
            assertTrue(s.server.output().contains("[INFO] no secret"));

            // A handler on the global logger records what gets past the filter. It is removed
            // before the assertion so that it does not outlive the test.
            List<String> seen = new ArrayList<>();
            Handler keep = new Handler() {
                @Override
                public void publish(LogRecord r) { seen.add(r.getMessage()); }

                @Override
                public void flush() { }

                @Override
                public void close() { }
            };
            Logger.getGlobal().addHandler(keep);
            Logger.getGlobal().info("secret again");
            Logger.getGlobal().info("kept");
            Logger.getGlobal().removeHandler(keep);
            assertEquals(List.of("kept"), seen);
        }
    }
}
