/*
 * Turns on world overrides with only "world" listed, then reads back the spawn limits, spawn tick
 * rates and simulation distance, at enable and after /sb reload.
 */
package me.rrs.serverbooster.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.SpawnCategory;
import org.junit.jupiter.api.Test;

import me.rrs.serverbooster.StandIn;

/** World overrides applied to each enabled world on enable and on reload. */
class WorldSettingsApplierTest {

    /**
     * The order matches the asserted lists: four spawn limits, then animal and monster spawn
     * ticks, then simulation distance.
     */
    private static List<Integer> settings(World w) {
        return List.of(w.getSpawnLimit(SpawnCategory.MONSTER), w.getSpawnLimit(SpawnCategory.ANIMAL),
                w.getSpawnLimit(SpawnCategory.WATER_ANIMAL), w.getSpawnLimit(SpawnCategory.AMBIENT),
                w.getTicksPerSpawns(SpawnCategory.ANIMAL), w.getTicksPerSpawns(SpawnCategory.MONSTER), w.getSimulationDistance());
    }

    private static void reload(StandIn s, String key, Object value) throws Exception {
        s.core().configMain.set(key, value);
        // The change is saved before /sb reload so the reload sees it.
        s.core().configMain.save();
        s.console("/sb reload");
    }

    @Test
    void overridesReachEnabledWorldsOnEnableAndReload() throws Exception {
        try (StandIn s = StandIn.paper("world-overrides.enabled", true, "chunks.packet-throttler.worlds", List.of("world"))) {
            World world = s.server.getWorld("world");
            assertEquals(List.of(50, 10, 5, 3, 400, 1, 8), settings(world));
            assertEquals(List.of(0, 0, 0, 0, 0, 0, 10), settings(s.server.getWorld("world_nether")));
            // Not saved here; the save inside the next reload call writes this value too.
            s.core().configMain.set("world-overrides.simulation-distance", 40);
            reload(s, "world-overrides.spawn-limits.monsters", 20);
            // The distance of 40 is over 32, so the distance stays 8 while the monster limit
            // becomes 20.
            assertEquals(List.of(20, 10, 5, 3, 400, 1, 8), settings(world), "a distance past 32 is ignored");
            s.core().configMain.set("world-overrides.enabled", false);
            world.setSpawnLimit(SpawnCategory.MONSTER, 70);
            reload(s, "world-overrides.spawn-limits.monsters", 30);
            // With overrides off, reload leaves the hand-set 70 in place despite the configured
            // 30.
            assertEquals(70, world.getSpawnLimit(SpawnCategory.MONSTER));
        }
    }
}
