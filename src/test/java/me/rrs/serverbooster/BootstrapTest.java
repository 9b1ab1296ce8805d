package me.rrs.serverbooster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** J14, J15: the plug-in starts and stops on Paper and on Spigot. */
class BootstrapTest {

    @Test
    void enablesOnPaperWritesItsFilesAndStops() throws Exception {
        StandIn s = StandIn.paper();
        assertTrue(s.core().getPlatform() instanceof PaperPlatform);
        assertTrue(s.server.output().contains("   Platform: Paper"));
        assertTrue(s.server.output().contains("[INFO] [ServerBooster] ServerBooster core has been enabled!"));
        assertTrue(new File(s.root, "plugins/ServerBooster/config.yml").isFile());
        assertTrue(new File(s.root, "plugins/ServerBooster/messages.yml").isFile());
        assertNotNull(s.server.getLogger().getFilter());
        s.close();
        assertTrue(s.server.output().contains("[INFO] [ServerBooster] ServerBooster core has been disabled!"));
        assertNull(s.server.getLogger().getFilter());
        assertNull(Logger.getGlobal().getFilter());
    }

    @Test
    void configThatCannotBeReadDisablesThePluginInsteadOfFailingLater() throws Exception {
        File root = Files.createTempDirectory("standin").toFile();
        new File(root, "plugins/ServerBooster/config.yml").mkdirs();
        StandInServer server = new StandInServer(root, true, true, true);
        JavaPlugin plugin = server.loadPlugin(BoosterBootstrap.class);
        server.enablePlugins();
        assertFalse(plugin.isEnabled());
        assertTrue(server.output().contains("[SEVERE] [ServerBooster] Could not load configurations! (java.io.FileNotFoundException: "
                + new File(root, "plugins/ServerBooster/config.yml") + " (Is a directory))"), server.output().toString());
        assertFalse(server.output().stream().anyMatch(l -> l.contains("Error occurred while enabling")));
    }

    @Test
    void spigotRouteAnswersThroughOnCommandAndReadsTpsByReflection() throws Exception {
        try (StandIn s = StandIn.spigot()) {
            assertTrue(s.server.output().contains("   Platform: Spigot"));
            assertEquals("--- ServerBooster Help ---", s.console("/sb").get(0));
            s.server.setTps(15, 15, 15);
            assertTrue(s.console("/serverbooster chunks blockphysics").contains("Current TPS: 15.00"));
        }
    }
}
