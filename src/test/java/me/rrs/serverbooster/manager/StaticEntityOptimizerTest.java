/*
 * Tests that still armour stands and item frames stop ticking after each interval, in configured
 * worlds only. Stands with gravity, with a visible custom name, or in an unlisted world keep
 * ticking.
 */
package me.rrs.serverbooster.manager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.rrs.serverbooster.StandIn;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.junit.jupiter.api.Test;
import standin.Thing;
import standin.WorldImpl;

/** Still armour stands and item frames stop ticking after each interval. */
class StaticEntityOptimizerTest {

    @Test
    void stillArmourStandsAndItemFramesInEnabledWorldsStopTicking() throws Exception {
        // The interval is 40 ticks, and only "world" is listed, so the nether stand is out of
        // scope.
        try (StandIn s = StandIn.paper("entities.static-optimizer.interval-ticks", 40, "chunks.packet-throttler.worlds", List.of("world"))) {
            World w = s.server.getWorld("world");
            ArmorStand still = stand(w);
            ArmorStand falling = stand(w);
            ArmorStand named = stand(w);
            named.setCustomNameVisible(true);
            ItemFrame frame = (ItemFrame) ((WorldImpl) Thing.of(w)).add(EntityType.ITEM_FRAME, new Location(w, 3, 64, 3));
            ArmorStand nether = stand(s.server.getWorld("world_nether"));
            falling.setGravity(true);
            // At 39 ticks the interval has not passed, so nothing is stopped yet.
            s.server.tick(39);
            assertTrue(still.isTicking());
            // The fortieth tick runs the check.
            s.server.tick(1);
            assertFalse(still.isTicking() || frame.isTicking());
            assertTrue(falling.isTicking() && named.isTicking() && nether.isTicking());
        }
    }

    /**
     * Adds a stand at 1,64,1 with gravity off, so it counts as still unless a caller turns gravity
     * back on.
     */
    private static ArmorStand stand(World w) {
        ArmorStand stand = (ArmorStand) ((WorldImpl) Thing.of(w)).add(EntityType.ARMOR_STAND, new Location(w, 1, 64, 1));
        stand.setGravity(false);
        return stand;
    }
}
