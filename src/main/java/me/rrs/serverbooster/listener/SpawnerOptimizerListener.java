package me.rrs.serverbooster.listener;

import java.util.HashSet;
import java.util.Set;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.SpawnerSpawnEvent;

/**
 * Spawner Optimizer Default Disable
 */
public class SpawnerOptimizerListener implements Listener {

    private final BoosterCore plugin;
    private boolean enabled;
    private double tpsThreshold;
    private int reducedSpawnCount;
    private double delayMultiplier;
    private int activationRange;
    /**
     * Spawners whose delay is due to be stretched on the next tick.
     */
    private final Set<Block> stretchingSpawners = new HashSet<>();

    public SpawnerOptimizerListener(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("spawners.enabled", false);
        this.tpsThreshold = plugin.configMain.getDouble("spawners.tps-threshold", 18.0);
        this.reducedSpawnCount = plugin.configMain.getInt("spawners.reduced-spawn-count", 2);
        this.delayMultiplier = plugin.configMain.getDouble("spawners.delay-multiplier", 1.5);
        this.activationRange = plugin.configMain.getInt("spawners.activation-range", 12);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSpawnerSpawn(SpawnerSpawnEvent event) {
        if (!enabled) return;

        // Index 0 of the platform TPS array is the sample compared against the threshold.
        double tps = plugin.getPlatform().getTps()[0];
        CreatureSpawner spawner = event.getSpawner();

        if (tps < tpsThreshold) {
            // En caso de lag, reducir la cantidad de mobs que genera por tanda
            spawner.setSpawnCount(reducedSpawnCount);
            spawner.update();
            // Aumentar el retraso (delay) entre generaciones: the delay runs out before a spawn and
            // is drawn anew after it, so it is stretched a tick later, once per batch of spawns
            Block block = spawner.getBlock();
            if (stretchingSpawners.add(block)) {
                Bukkit.getScheduler().runTask(plugin.getPlugin(), () -> {
                    stretchingSpawners.remove(block);
                    if (block.getState() instanceof CreatureSpawner live) {
                        live.setDelay((int) (live.getDelay() * delayMultiplier));
                        live.update();
                    }
                });
            }
        } else {
            // Restaurar la cantidad normal si el TPS vuelve a estar estable
            if (spawner.getSpawnCount() < 4) {
                spawner.setSpawnCount(4);
                spawner.update();
            }
        }

        // Revisión de rango de activación
        if (activationRange > 0) {
            // Squared distances are compared, so range 12 means a distance squared under 144, with
            // no square root taken.
            boolean playerInRange = spawner.getWorld().getPlayers().stream()
                    .anyMatch(p -> p.getLocation().distanceSquared(spawner.getLocation()) < (activationRange * activationRange));

            if (!playerInRange) {
                event.setCancelled(true); // No generes mobs si nadie está cerca del spawner
            }
        }
    }
}
