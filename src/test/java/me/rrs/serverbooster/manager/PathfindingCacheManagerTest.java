/*
 * Tests the path cache kept per mob and target. The first time a mob targets an entity no path is
 * set, and another mob targeting the same entity gets none either. When the first mob targets that
 * entity again, it is given a path from its own location to the target. Mobs are added straight to
 * the world, and target events are fired through the plugin manager.
 */
package me.rrs.serverbooster.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import me.rrs.serverbooster.StandIn;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.junit.jupiter.api.Test;
import standin.PathfinderImpl;
import standin.Thing;
import standin.WorldImpl;

/** A mob that targets the same entity again follows the path it found the first time. */
class PathfindingCacheManagerTest {

    @Test
    void aMobTargetingTheSameEntityAgainFollowsItsOwnCachedPathAndNoOtherMobDoes() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            Player p = s.server.join("Steve", false);
            // The two zombies start 10 blocks out on x and on z respectively, so a path shared
            // between them would start at the wrong place.
            Mob first = (Mob) ((WorldImpl) Thing.of(w)).add(EntityType.ZOMBIE, new Location(w, 10.5, 64, 0.5));
            Mob second = (Mob) ((WorldImpl) Thing.of(w)).add(EntityType.ZOMBIE, new Location(w, 0.5, 64, 10.5));
            s.server.getPluginManager().callEvent(new EntityTargetLivingEntityEvent(first, p));
            // No path is set on a mob's first target.
            assertNull(first.getPathfinder().getCurrentPath());
            s.server.getPluginManager().callEvent(new EntityTargetLivingEntityEvent(second, p));
            assertNull(second.getPathfinder().getCurrentPath(), "a path from where the first mob stood");
            s.server.getPluginManager().callEvent(new EntityTargetLivingEntityEvent(first, p));
            // The repeated target sets a path whose first point is this mob's location and whose
            // final point is the player's.
            PathfinderImpl.Path path = (PathfinderImpl.Path) first.getPathfinder().getCurrentPath();
            assertEquals(first.getLocation(), path.points().get(0));
            assertEquals(p.getLocation(), path.getFinalPoint());
        }
    }
}
