/*
 * Checks that the entity limiter denies new spawns once a type's per-chunk or per-radius count is
 * reached, and which spawn reasons and outcomes apply. Spawns go through s.server.spawn or through
 * WorldImpl.spawn with an explicit reason, and isDead on the returned entity shows whether the
 * spawn was denied. A nearby player receives a chat message when breeding is refused.
 */
package me.rrs.serverbooster.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.rrs.serverbooster.StandIn;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.junit.jupiter.api.Test;
import standin.Thing;
import standin.WorldImpl;

import static org.bukkit.entity.EntityType.COW;
import static org.bukkit.entity.EntityType.CHICKEN;

/** Spawns over a type's radius or chunk limit are denied. */
class EntityLimiterTest {

    @Test
    void deniesSpawnsOverRadiusAndChunkLimitsAndTellsTheNearestPlayerOfBreeding() throws Exception {
        // Cows are limited to 2 per chunk and 3 per radius. Chickens get a radius maximum of 0 but
        // are whitelisted.
        try (StandIn s = StandIn.paper("entities.limits.cow.radius_max", 3, "entities.limits.cow.chunk_max", 2,
                "entities.limits.chicken.radius_max", 0, "entities.ignore.whitelist-types", List.of("CHICKEN"))) {
            World w = s.server.getWorld("world");
            WorldImpl world = Thing.of(w);
            Player p = s.server.join("Steve", false);
            assertFalse(s.server.spawn("world", COW, 1, 64, 1).isDead());
            assertFalse(s.server.spawn("world", COW, 2, 64, 2).isDead());
            // Third in chunk 0,0: the chunk limit of 2 denies, and the breeder nearby is told.
            assertTrue(world.spawn(new Location(w, 3, 64, 3), COW, SpawnReason.BREEDING).isDead());
            assertEquals(List.of("Breeding failed! Too many cow nearby."), s.server.messages(p));
            // x 20 is in chunk 1, so chunk 0's full count does not apply here.
            assertFalse(s.server.spawn("world", COW, 20, 64, 1).isDead());
            // Another chunk, but the third cow in the same 48-block cell: the radius limit of 3 denies.
            assertTrue(s.server.spawn("world", COW, 36, 64, 1).isDead());
            // x 200 is far from every other cow, so neither limit counts them.
            assertFalse(s.server.spawn("world", COW, 200, 64, 1).isDead());
            // The chicken passes despite radius_max 0 because CHICKEN is on the whitelist.
            assertFalse(s.server.spawn("world", CHICKEN, 5, 64, 5).isDead());
            // No player within 8 blocks: the denial is silent.
            p.teleport(new Location(w, 12.5, 64, 3));
            assertTrue(world.spawn(new Location(w, 3, 64, 3), COW, SpawnReason.BREEDING).isDead());
            assertEquals(1, s.server.messages(p).size());
        }
    }

    @Test
    void withoutForceDenyOnlyNaturalAndSpawnerSpawnsAreLimitedAndRemovedInsteadOfCancelled() throws Exception {
        // Force deny is off, so only NATURAL and SPAWNER spawns are limited.
        // Cancel-instead-of-remove is off, so an over-limit entity is removed rather than having
        // its event cancelled. A radius maximum of 0 leaves no room for a second cow.
        try (StandIn s = StandIn.paper("entities.limiter.force-spawn-deny", false,
                "entities.limiter.cancel-event-instead-of-remove", false, "entities.limits.cow.radius_max", 0)) {
            World w = s.server.getWorld("world");
            WorldImpl world = Thing.of(w);
            // The plain server spawn is let through here, despite the radius maximum of 0.
            assertFalse(s.server.spawn("world", COW, 5, 64, 5).isDead());
            // A SPAWNER spawn beside it is limited and comes back dead.
            assertTrue(world.spawn(new Location(w, 6, 64, 6), COW, SpawnReason.SPAWNER).isDead());
            // Firing a NATURAL event by hand on a cow already in the world shows the mode: the
            // event stays uncancelled and the cow itself is removed.
            Entity cow = world.add(COW, new Location(w, 7, 64, 7));
            CreatureSpawnEvent event = new CreatureSpawnEvent((LivingEntity) cow, SpawnReason.NATURAL);
            s.server.getPluginManager().callEvent(event);
            assertFalse(event.isCancelled());
            assertTrue(cow.isDead());
        }
    }
}
