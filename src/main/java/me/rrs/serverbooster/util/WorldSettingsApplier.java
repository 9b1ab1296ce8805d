package me.rrs.serverbooster.util;

import java.util.logging.Level;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.block.implementation.Section;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.SpawnCategory;

/**
 * WorldSettingsApplier - World Configuration Override System
 * 
 * Applies the configured performance overrides to every enabled world.
 * 
 * Features:
 * - Apply spawn limits
 * - Apply ticks-per spawn intervals
 * - Apply simulation distance (where the server supports it)
 * 
 */
public class WorldSettingsApplier {

    /**
     * Applies the configured overrides to all enabled worlds.
     */
    public static void applyAll(BoosterCore plugin) {
        
        Section config = plugin.configMain.getSection("world-overrides");
        // Overrides are off unless the section exists and enabled is set to true.
        if (config == null || !config.getBoolean("enabled", false))
            return;

        // Iterate over available worlds
        for (World world : Bukkit.getWorlds()) {
            // Respect existing enable/disable list
            if (!plugin.worldConfigOptimizer.isWorldEnabled(world.getName()))
                continue;

            applyToWorld(plugin, world, config);
        }

        plugin.getPlatform().getLogger().info("[Performance] Applied world configuration overrides.");
    }

    /**
     * Applies the override settings to a single world.
     */
    private static void applyToWorld(BoosterCore plugin, World world,
            Section config) {

        // Each world is wrapped separately, so one failure is logged and the other worlds still
        // get their overrides.
        try {
            // Apply spawn limits
            Section spawnLimits = config.getSection("spawn-limits");
            if (spawnLimits != null) {
                // Missing keys use the fallback values 50, 10, 5 and 3.
                world.setSpawnLimit(SpawnCategory.MONSTER, spawnLimits.getInt("monsters", 50));
                world.setSpawnLimit(SpawnCategory.ANIMAL, spawnLimits.getInt("animals", 10));
                world.setSpawnLimit(SpawnCategory.WATER_ANIMAL, spawnLimits.getInt("water-animals", 5));
                world.setSpawnLimit(SpawnCategory.AMBIENT, spawnLimits.getInt("ambient", 3));
            }

            // Apply ticks-per spawn intervals
            Section ticksPer = config.getSection("ticks-per");
            if (ticksPer != null) {
                world.setTicksPerSpawns(SpawnCategory.ANIMAL, ticksPer.getInt("animal-spawns", 400));
                // Monster spawns default to every tick, animal spawns to every 400 ticks.
                world.setTicksPerSpawns(SpawnCategory.MONSTER, ticksPer.getInt("monster-spawns", 1));
            }

            // Apply simulation distance via reflection, if the server supports it
            if (config.contains("simulation-distance")) {
                int dist = config.getInt("simulation-distance");
                // Values outside 3 to 32 are ignored and the world keeps its current distance.
                if (dist >= 3 && dist <= 32) {
                    try {
                        // Reflection lets this run on servers without setSimulationDistance; there
                        // any error is silently dropped.
                        world.getClass().getMethod("setSimulationDistance", int.class).invoke(world, dist);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            plugin.getPlatform().getLogger().log(Level.WARNING, "Failed to apply overrides to world: " + world.getName(), e);
        }
    }
}
