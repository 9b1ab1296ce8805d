/*
 * Periodically removes mobs of the configured types that have no player nearby. Settings come from
 * the aggressive-despawning config section, and start schedules a main-thread timer. Each run
 * scans only the worlds the entity limiter allows. It skips players, dead entities and, when
 * protection is on, entities that EntityUtils marks special.
 */
package me.rrs.serverbooster.task;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.util.EntityUtils;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class AggressiveDespawnTask implements Runnable {
    private final BoosterCore plugin;
    private boolean enabled;
    private double radiusSq;
    private final Set<EntityType> targetTypes = new HashSet<>();
    private long checkInterval;
    private boolean protectSpecial;

    public AggressiveDespawnTask(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    /**
     * May be called again later. The timer period fixed in start does not follow it, but the
     * enabled flag it sets is checked on every run.
     */
    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("aggressive-despawning.enabled", false);
        double radius = plugin.configMain.getDouble("aggressive-despawning.radius", 64.0);
        // Squared once so that each comparison avoids a square root; the default 64 gives 4096.
        this.radiusSq = radius * radius;
        this.checkInterval = plugin.configMain.getLong("aggressive-despawning.check-interval", 600L);
        this.protectSpecial = plugin.configMain.getBoolean("aggressive-despawning.protect-special", true);

        targetTypes.clear();
        List<String> types = plugin.configMain.getStringList("aggressive-despawning.target-types");
        if (types != null) {
            for (String typeName : types) {
                try {
                    // Unknown names are dropped silently, so a misspelt type simply never matches
                    // anything.
                    targetTypes.add(EntityType.valueOf(typeName.toUpperCase()));
                } catch (Exception ignored) {}
            }
        }
    }

    public void start() {
        if (!enabled) return;
        Bukkit.getScheduler().runTaskTimer(plugin.getPlugin(), this, 100L, checkInterval);
    }

    @Override
    public void run() {
        if (!enabled) return;

        for (World world : Bukkit.getWorlds()) {
            // World names are lower-cased first, so the allowed set must hold lower-case names to
            // match.
            if (!plugin.getEntityLimiterManager().getAllowedWorlds().contains(world.getName().toLowerCase())) {
                continue;
            }

            for (Entity entity : world.getEntities()) {
                if (entity instanceof Player) continue;
                if (!targetTypes.contains(entity.getType())) continue;
                if (entity.isDead()) continue;
                if (protectSpecial && EntityUtils.isSpecial(plugin, entity)) continue;

                // Check for players nearby
                boolean playerNearby = false;
                // Any single player closer than the radius keeps the entity. A world with no
                // players removes every matching entity.
                for (Player player : world.getPlayers()) {
                    if (player.getLocation().distanceSquared(entity.getLocation()) < radiusSq) {
                        playerNearby = true;
                        break;
                    }
                }

                if (!playerNearby) {
                    entity.remove();
                }
            }
        }
    }
}
