/*
 * Tests the despawn task. When enabled, it removes entities of listed types with no player within
 * its radius, but keeps named ones, ones near a player and unlisted types such as cows. Left at
 * the default settings, it removes nothing.
 */
package me.rrs.serverbooster.task;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.rrs.serverbooster.StandIn;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import standin.Thing;
import standin.WorldImpl;

/** Listed mobs with no player within the radius are removed, when switched on. */
class AggressiveDespawnTaskTest {

    @Test
    void removesListedTypesFarFromPlayersButKeepsSpecialNearAndUnlistedOnes() throws Exception {
        try (StandIn s = StandIn.paper("aggressive-despawning.enabled", true)) {
            World w = s.server.getWorld("world");
            s.server.join("Steve", false);
            Entity far = add(w, EntityType.ZOMBIE, 100);
            Entity near = add(w, EntityType.ZOMBIE, 40);
            Entity named = add(w, EntityType.CREEPER, 100);
            named.setCustomName("Bob");
            Entity cow = add(w, EntityType.COW, 100);
            // After 100 ticks, the zombie 100 blocks out on x and z is removed, while the one 40
            // out is within range.
            s.server.tick(100);
            assertTrue(far.isDead());
            assertFalse(near.isDead() || named.isDead() || cow.isDead());
        }
    }

    @Test
    void isOffByDefault() throws Exception {
        try (StandIn s = StandIn.paper()) {
            Entity far = add(s.server.getWorld("world"), EntityType.ZOMBIE, 100);
            // After 700 ticks with the default settings, the far zombie is still in place.
            s.server.tick(700);
            assertFalse(far.isDead());
        }
    }

    /**
     * Adds an entity at (at, 64, at) directly to the world.
     */
    private static Entity add(World w, EntityType type, double at) {
        return ((WorldImpl) Thing.of(w)).add(type, new Location(w, at, 64, at));
    }
}
