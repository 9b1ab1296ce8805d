/*
 * Checks the %sb_...% expansion through PlaceholderAPI's setPlaceholders. It runs once with the
 * hook present and once on a server started without PlaceholderAPI, where the set of registered
 * identifiers must stay empty.
 */
package me.rrs.serverbooster.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;
import me.rrs.serverbooster.StandIn;
import org.junit.jupiter.api.Test;

/** The %sb_...% expansion answers from the running plug-in, and only when PlaceholderAPI is there. */
class PlaceholderHookTest {

    @Test
    void placeholdersAnswerFromTheCore() throws Exception {
        try (StandIn s = StandIn.paper()) {
            s.server.setTps(17.5, 18, 19);
            s.console("/sb emergency on");
            // Only the first TPS value, 17.5, is shown. Turning emergency on adds one alert, and
            // the unknown %sb_nope% is left as written.
            assertEquals("17.50 1 true %sb_nope%",
                    PlaceholderAPI.setPlaceholders(s.server.join("Steve", false), "%sb_tps% %sb_alerts% %sb_emergency% %sb_nope%"));
        }
    }

    @Test
    void withoutPlaceholderApiNothingIsRegistered() throws Exception {
        try (StandIn s = StandIn.without(true, false)) {
            assertTrue(s.server.output().contains("[INFO] [ServerBooster] ServerBooster core has been enabled!"));
            assertEquals(Set.of(), PlaceholderAPI.getRegisteredIdentifiers());
        }
    }
}
