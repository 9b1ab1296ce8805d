/*
 * Runs the update checker against a local JDK HttpServer that answers a fixed version. The tests
 * check that the %id% placeholder in the configured address becomes the resource id, and that a
 * newer version is logged and told to joining ops but not to other players. They also check that a
 * matching version is logged as the latest, and that a failed check with no address set only logs
 * a warning while enable still finishes.
 */
package me.rrs.serverbooster.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import me.rrs.serverbooster.StandIn;
import org.junit.jupiter.api.Test;

/** The latest version is fetched from the configured address, logged, and told to ops on join. */
class UpdateCheckerTest {

    private static final String NOTICE = "A new ServerBooster version is available: 9.9 (https://www.spigotmc.org/resources/134481/)";

    /** Enables against a local server answering the given version; the query it got is kept in asked[0]. */
    private static StandIn enableAnswering(String version, String[] asked) throws Exception {
        // Port 0 takes any free port, and backlog 0 uses the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v", exchange -> {
            // The query is kept so a test can check that %id% was replaced.
            asked[0] = exchange.getRequestURI().getQuery();
            // The trailing newline checks that the answer is trimmed: the log must show v9.9, with
            // no newline.
            byte[] body = (version + "\n").getBytes(StandardCharsets.UTF_8);
            // The declared length matches the body exactly, so the response is a fixed-length one.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            StandIn s = StandIn.paper("general.update-checker-url", "http://127.0.0.1:" + http.getAddress().getPort() + "/v?id=%id%");
            // One tick lets the check finish before the HTTP server is stopped in finally.
            s.server.tick(1);
            return s;
        } finally {
            http.stop(0);
        }
    }

    @Test
    void newerVersionIsLoggedAndToldToOpsOnly() throws Exception {
        String[] asked = new String[1];
        try (StandIn s = enableAnswering("9.9", asked)) {
            // The placeholder must have become the resource id 134481.
            assertEquals("id=134481", asked[0]);
            assertTrue(s.server.output().contains("[INFO] [ServerBooster] A new update for ServerBooster is available! (v9.9)"));
            assertTrue(s.server.messages(s.server.join("Steve", true)).contains(NOTICE));
            // A non-op gets no messages at all, not just no notice.
            assertEquals(List.of(), s.server.messages(s.server.join("Alex", false)));
        }
    }

    @Test
    void ownVersionIsLoggedAsLatestAndNotAnnounced() throws Exception {
        // An answer of 1.0.0 must count as not newer than the running version.
        try (StandIn s = enableAnswering("1.0.0", new String[1])) {
            assertTrue(s.server.output().contains("[INFO] [ServerBooster] You are running the latest version of ServerBooster."));
            assertFalse(s.server.messages(s.server.join("Steve", true)).stream().anyMatch(m -> m.contains("version is available")));
        }
    }

    @Test
    void closedPortIsOnlyAWarning() throws Exception {
        // No update address is configured here, so the check is expected to fail.
        try (StandIn s = StandIn.paper()) {
            s.server.tick(1);
            List<String> out = s.server.output();
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[WARNING] [ServerBooster] Unable to check for updates: ")));
            assertTrue(out.contains("[INFO] [ServerBooster] ServerBooster core has been enabled!"));
            assertTrue(out.contains("   Platform: Paper"));
            // A failed check must log neither outcome message.
            assertFalse(out.stream().anyMatch(l -> l.contains("latest version") || l.contains("new update")));
            assertFalse(s.server.messages(s.server.join("Steve", true)).stream().anyMatch(m -> m.contains("version is available")));
        }
    }
}
