/*
 * Checks that a BREEDING or EGG creature spawn pulls the ages of nearby ageable animals to
 * configured limits: babies are set to minus the growth interval and adults to the breeding
 * interval. Animals are placed at chosen x positions with the animal helper. Spawns then go
 * through WorldImpl with an explicit reason, and the ages are read back.
 */
package me.rrs.serverbooster.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.rrs.serverbooster.StandIn;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.junit.jupiter.api.Test;
import standin.Thing;
import standin.WorldImpl;

/** Breeding and egg spawns clamp the ages of the new animal and the animals beside it. */
class BreedingLimiterTest {

    @Test
    void breedingAndEggSpawnsClampBabiesAndAdultsButNotLockedTameOrFarOnes() throws Exception {
        // A growth interval of 300 and a breeding interval of 600 give the expected values: a baby
        // at -24000 becomes -300 and an adult at 6000 becomes 600.
        try (StandIn s = StandIn.paper("entities.limiter.growth-interval", 300, "entities.limiter.breeding-interval", 600)) {
            World w = s.server.getWorld("world");
            WorldImpl world = Thing.of(w);
            Ageable baby = animal(w, EntityType.PIG, 50, -24000);
            Ageable adult = animal(w, EntityType.COW, 51, 6000);
            Ageable locked = animal(w, EntityType.SHEEP, 52, -24000);
            locked.setAgeLock(true);
            Ageable tame = animal(w, EntityType.WOLF, 50, 6000);
            Ageable far = animal(w, EntityType.PIG, 60, -24000);
            // A NATURAL spawn at the same spot must leave every age as it was, so the baby still
            // reads -24000 afterwards.
            world.spawn(new Location(w, 50, 64, 50), EntityType.CHICKEN, SpawnReason.NATURAL);
            assertEquals(-24000, baby.getAge());
            world.spawn(new Location(w, 50, 64, 50), EntityType.PIG, SpawnReason.BREEDING);
            assertEquals(-300, baby.getAge());
            assertEquals(600, adult.getAge());
            // The age-locked sheep keeps -24000, and the wolf keeps 6000 although it stands at x
            // 50, level with the spawn point.
            assertEquals(-24000, locked.getAge());
            assertEquals(6000, tame.getAge());
            // The pig at x 60 is 10 blocks from the spawn at x 50, out of reach, so it stays a
            // baby.
            assertEquals(-24000, far.getAge());
            // An egg's chick is the new animal itself.
            Ageable chick = animal(w, EntityType.CHICKEN, 90, -24000);
            // The event is fired by hand with no world spawn, which shows the EGG reason alone is
            // enough to take the chick from -24000 to -300.
            s.server.getPluginManager().callEvent(new CreatureSpawnEvent(chick, SpawnReason.EGG));
            assertEquals(-300, chick.getAge());
        }
    }

    /**
     * Adds the animal at (x, 64, 50), on the same y and z as the spawn point, so that x alone sets
     * its distance; then it sets the age.
     */
    private static Ageable animal(World w, EntityType type, double x, int age) {
        Ageable animal = (Ageable) ((WorldImpl) Thing.of(w)).add(type, new Location(w, x, 64, 50));
        animal.setAge(age);
        return animal;
    }
}
