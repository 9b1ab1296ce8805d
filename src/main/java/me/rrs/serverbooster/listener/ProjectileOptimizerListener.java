package me.rrs.serverbooster.listener;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.Location;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Projectile Carga de chunks limit
 */
public class ProjectileOptimizerListener implements Listener {

    private final BoosterCore plugin;
    private boolean enabled;
    private double tpsThreshold;
    private int maxChunksPerProjectile;

    public ProjectileOptimizerListener(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("projectiles.enabled", true);
        this.tpsThreshold = plugin.configMain.getDouble("projectiles.tps-threshold", 17.0);
        this.maxChunksPerProjectile = plugin.configMain.getInt("projectiles.max-chunks-load", 5);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        // Tracking starts only when the first TPS sample is at or below the threshold; above it,
        // projectiles are left alone.
        if (!enabled || plugin.getPlatform().getTps()[0] > tpsThreshold) return;

        startTracking(event.getEntity());
    }

    private void startTracking(Projectile projectile) {
        new BukkitRunnable() {
            int chunksLoaded = 0;
            // Shifting a block coordinate right by 4 gives the chunk coordinate; for example,
            // block -1 maps to chunk -1 and block 17 to chunk 1.
            int lastX = projectile.getLocation().getBlockX() >> 4;
            int lastZ = projectile.getLocation().getBlockZ() >> 4;

            @Override
            public void run() {
                // The timer stops once the projectile is gone or has landed, so each task ends
                // with its projectile.
                if (!projectile.isValid() || projectile.isOnGround()) {
                    cancel();
                    return;
                }

                // Where the projectile will be at the next check, two ticks on: the chunk it is in
                // now is always loaded, so the chunk it heads into is checked while it may not be.
                Location loc = projectile.getLocation().add(projectile.getVelocity().multiply(2));
                int currX = loc.getBlockX() >> 4;
                int currZ = loc.getBlockZ() >> 4;

                if (currX != lastX || currZ != lastZ) {
                    // Only moves into chunks that are not yet loaded are counted; crossing into
                    // chunks already loaded costs nothing.
                    if (!loc.getWorld().isChunkLoaded(currX, currZ)) {
                        chunksLoaded++;
                        // Si supera el límite de chunks nuevos cargados por este proyectil, lo eliminamos
                        if (chunksLoaded > maxChunksPerProjectile) {
                            projectile.remove();
                            cancel();
                            return;
                        }
                    }
                    lastX = currX;
                    lastZ = currZ;
                }
            }
        }.runTaskTimer(plugin.getPlugin(), 1L, 2L); // Revisar cada 2 ticks
    }
}
