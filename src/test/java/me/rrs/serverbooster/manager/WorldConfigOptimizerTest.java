/*
 * Tests a periodic check that turns off the AI of mobs with no player near enough and turns it
 * back on when a player comes near. AI switched off by something else stays off, and ignored kinds
 * keep their AI. Mobs are placed on the diagonal, with x and z both equal to the given distance.
 */
package me.rrs.serverbooster.manager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.rrs.serverbooster.StandIn;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import standin.Thing;
import standin.WorldImpl;

/** Mobs with no player within the tracking range lose their AI until one comes near. */
class WorldConfigOptimizerTest {

    @Test
    void aiIsOffFarFromPlayersAndBackWhenOneComesNear() throws Exception {
        try (StandIn s = StandIn.paper()) {
            World w = s.server.getWorld("world");
            Player p = s.server.join("Steve", false);
            LivingEntity far = mob(w, EntityType.ZOMBIE, 100);
            LivingEntity near = mob(w, EntityType.ZOMBIE, 20);
            LivingEntity held = mob(w, EntityType.ZOMBIE, 95);
            held.setAI(false); // by another plug-in
            // Thirty-five ticks give the check time to run.
            s.server.tick(35);
            assertFalse(far.hasAI());
            assertTrue(near.hasAI());
            // Moving the player to 90,64,90 brings the far zombie within range for the next check.
            p.teleport(new Location(w, 90, 64, 90));
            s.server.tick(35);
            assertTrue(far.hasAI());
            // Only AI the plugin switched off itself is restored, so the held zombie stays off.
            assertFalse(held.hasAI());
        }
    }

    @Test
    void ignoredKindsKeepTheirAiAndOneFrozenElsewhereIsRestoredAfterEnable() throws Exception {
        // Armour stands are not ignored here, so the stand loses its AI like any far mob.
        try (StandIn s = StandIn.paper("entities.ignore.armorstands", false)) {
            World w = s.server.getWorld("world");
            LivingEntity named = mob(w, EntityType.ZOMBIE, 100);
            named.setCustomName("Bob");
            named.setAI(false);
            LivingEntity invulnerable = mob(w, EntityType.SKELETON, 110);
            invulnerable.setInvulnerable(true);
            LivingEntity stand = mob(w, EntityType.ARMOR_STAND, 120);
            // Through tick 99 the named zombie, switched off before the check, stays off, and the
            // invulnerable skeleton keeps its AI.
            s.server.tick(99);
            assertFalse(named.hasAI());
            assertTrue(invulnerable.hasAI());
            assertFalse(stand.hasAI());
            s.server.tick(1);
            // At tick 100 the named zombie's AI is switched back on.
            assertTrue(named.hasAI());
        }
    }

    /**
     * Places an entity at (at, 64, at), so a distance of 100 puts it 100 blocks out on both x and
     * z.
     */
    private static LivingEntity mob(World w, EntityType type, double at) {
        return (LivingEntity) ((WorldImpl) Thing.of(w)).add(type, new Location(w, at, 64, at));
    }
}
