/*
 * Checks start-up effects that end up on disk: the one-time welcome for the first op, bStats
 * metrics and config upgrades. Each test starts a fresh server in a new temporary folder, acts,
 * then reads the written YAML back as plain text. The assertions therefore match the exact
 * serialized form, such as the quotes around '1.1'. The first op's join turns off
 * show-welcome-dialog in config.yml, and later ops get nothing.
 */
package me.rrs.serverbooster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The welcome on an op's first join, metrics under bStats' opt-out, and config.yml auto-update. */
class StartExtrasTest {

    /**
     * The path is resolved against the test server's root folder, e.g.
     * plugins/ServerBooster/config.yml.
     */
    private static String read(StandIn s, String path) throws Exception {
        return Files.readString(new File(s.root, path).toPath());
    }

    @Test
    void paperShowsTheDialogOnceToTheFirstOp() throws Exception {
        try (StandIn s = StandIn.paper()) {
            // A non-op join gets no messages and does not use up the welcome.
            assertEquals(List.of(), s.server.messages(s.server.join("Guest", false)));
            List<String> got = s.server.messages(s.server.join("Steve", true));
            assertTrue(got.contains("Thank you for installing ServerBooster!"), got.toString());
            assertTrue(got.contains("Use /sb to open the Dashboard at any time."));
            assertTrue(read(s, "plugins/ServerBooster/config.yml").contains("show-welcome-dialog: false"));
            // A second op gets nothing, because the flag was already written as false.
            assertEquals(List.of(), s.server.messages(s.server.join("Alex", true)));
        }
    }

    @Test
    void spigotWelcomesInTwoChatLines() throws Exception {
        try (StandIn s = StandIn.spigot()) {
            assertEquals(List.of("ServerBooster has been installed successfully!", "Use /sb to configure optimizations."),
                    s.server.messages(s.server.join("Steve", true)));
            assertTrue(read(s, "plugins/ServerBooster/config.yml").contains("show-welcome-dialog: false"));
        }
    }

    @Test
    void metricsStartButKeepTheOptOut() throws Exception {
        try (StandIn s = StandIn.paper()) {
            // Metrics start, yet bStats' own config must keep enabled: false and hold a server
            // UUID.
            String bStats = read(s, "plugins/bStats/config.yml");
            assertTrue(bStats.contains("enabled: false"), bStats);
            assertTrue(bStats.contains("serverUuid"), bStats);
            assertTrue(s.server.output().contains("   Platform: Paper"));
        }
    }

    @Test
    void olderConfigVersionIsUpdatedKeepingValues() throws Exception {
        // A 1.0 config with a custom low-tps of 17.0 is upgraded to 1.1. The custom value
        // survives, and the missing max-queued-packets key is filled with 48.
        try (StandIn s = StandIn.paper("config-version", "1.0", "thresholds.low-tps", 17.0)) {
            String config = read(s, "plugins/ServerBooster/config.yml");
            assertTrue(config.contains("config-version: '1.1'"), config);
            assertTrue(config.contains("low-tps: 17.0"));
            assertTrue(config.contains("max-queued-packets: 48"));
        }
    }
}
