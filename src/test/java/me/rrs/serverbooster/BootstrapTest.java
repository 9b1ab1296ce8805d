/*
 * Starts the plug-in on the test server once as Paper and once as Spigot, then checks the startup
 * log, the files written to the data folder and how commands are routed. The Paper case closes the
 * server by hand, so the shutdown line and the logger filters can be checked after stop. The
 * Spigot case closes through try-with-resources.
 */
package me.rrs.serverbooster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** The plug-in starts and stops on Paper and on Spigot. */
class BootstrapTest {

    @Test
    void enablesOnPaperWritesItsFilesAndStops() throws Exception {
        StandIn s = StandIn.paper();
        assertTrue(s.core().getPlatform() instanceof PaperPlatform);
        assertTrue(s.server.output().contains("   Platform: Paper"));
        assertTrue(s.server.output().contains("[INFO] [ServerBooster] ServerBooster core has been enabled!"));
        assertTrue(new File(s.root, "plugins/ServerBooster/config.yml").isFile());
        assertTrue(new File(s.root, "plugins/ServerBooster/messages.yml").isFile());
        // Enabling leaves a filter on the server logger.
        assertNotNull(s.server.getLogger().getFilter());
        s.close();
        assertTrue(s.server.output().contains("[INFO] [ServerBooster] ServerBooster core has been disabled!"));
        // After close, neither the server logger nor the global logger may keep a filter.
        assertNull(s.server.getLogger().getFilter());
        assertNull(Logger.getGlobal().getFilter());
    }

    @Test
    void spigotRouteAnswersThroughOnCommandAndReadsTpsByReflection() throws Exception {
        try (StandIn s = StandIn.spigot()) {
            assertTrue(s.server.output().contains("   Platform: Spigot"));
            assertEquals("--- ServerBooster Help ---", s.console("/sb").get(0));
            // Setting 15 must appear as "Current TPS: 15.00" in the block physics report, read on
            // this route by reflection.
            s.server.setTps(15, 15, 15);
            assertTrue(s.console("/serverbooster chunks blockphysics").contains("Current TPS: 15.00"));
        }
    }
}
