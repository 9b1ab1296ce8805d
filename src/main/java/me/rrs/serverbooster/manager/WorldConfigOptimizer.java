package me.rrs.serverbooster.manager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class WorldConfigOptimizer {

    private final BoosterCore plugin;
    private final Set<String> optimizedWorlds = new HashSet<>();
    /**
     * Tracks entities whose AI this class turned off; it is in memory only, so after a restart it
     * starts empty.
     */
    private final Set<UUID> optimizedEntities = new HashSet<>();

    public WorldConfigOptimizer(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        YamlDocument config = plugin.configMain;
        optimizedWorlds.clear();
        
        // Use the packet-throttler worlds list if available, otherwise default to the vanilla worlds.
        List<String> worlds = config.getStringList("chunks.packet-throttler.worlds");
        // Falls back to the three default world names when the list is missing or empty; names are
        // matched exactly, case included.
        if (worlds == null || worlds.isEmpty()) {
            optimizedWorlds.add("world");
            optimizedWorlds.add("world_nether");
            optimizedWorlds.add("world_the_end");
        } else {
            optimizedWorlds.addAll(worlds);
        }
    }

    public boolean isWorldEnabled(String worldName) {
        return optimizedWorlds.contains(worldName);
    }

    public void startOptimizationTask() {
        YamlDocument config = plugin.configMain;
        // Interval in ticks for both the first run and the repeat.
        long frequency = config.getLong("entities.check-frequency", 35L);

        // Primary optimization loop
        Bukkit.getScheduler().runTaskTimer(plugin.getPlugin(), () -> {
            for (World world : Bukkit.getWorlds()) {
                if (!isWorldEnabled(world.getName())) continue;
                optimizeWorld(world);
            }
        }, frequency, frequency);

        // Startup/Reload cleanup: Restore any entities that might be frozen from a previous session
        if (config.getBoolean("entities.fix-ai-on-reload", true)) {
            // Delayed 100 ticks so worlds and entities are loaded before the check.
            Bukkit.getScheduler().runTaskLater(plugin.getPlugin(), () -> {
                plugin.getPlatform().getLogger().info("[Optimizer] Restoring previous states...");
                restoreAllOptimizedEntities();
            }, 100L); // 5 seconds
        }
    }

    public void optimizeWorld(World world) {
        for (LivingEntity entity : world.getLivingEntities()) {
            boolean optimized = optimizedEntities.contains(entity.getUniqueId());
            boolean shouldOptimize = shouldOptimize(entity);

            // AI is changed only on a state change, and only an entity whose AI is on is frozen and
            // recorded, so entities frozen by something else stay untouched unless
            // restoreAllOptimizedEntities wakes them.
            if (shouldOptimize && !optimized && entity.hasAI()) {
                entity.setAI(false);
                optimizedEntities.add(entity.getUniqueId());
            } else if (!shouldOptimize && optimized) {
                entity.setAI(true);
                optimizedEntities.remove(entity.getUniqueId());
            }
        }
    }

    private void restoreAllOptimizedEntities() {
        // At startup we don't know which entities were frozen by us, so we just
        // ensure that "if it's not supposed to be frozen, it isn't".
        for (World world : Bukkit.getWorlds()) {
            if (!isWorldEnabled(world.getName())) continue;
            for (LivingEntity entity : world.getLivingEntities()) {
                // Any entity without AI that would not be frozen now is woken, whoever disabled
                // its AI.
                if (!entity.hasAI() && !shouldOptimize(entity)) {
                    entity.setAI(true);
                    optimizedEntities.remove(entity.getUniqueId());
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private boolean shouldOptimize(LivingEntity entity) {
        // Players are never frozen.
        if (entity instanceof Player) return false;

        YamlDocument config = plugin.configMain;

        // Custom Name & Visibility
        if (config.getBoolean("entities.ignore.custom-named", true)) {
            // Either a set custom name or a visible name tag is enough to exempt the entity.
            if (entity.getCustomName() != null || entity.isCustomNameVisible()) return false;
        }

        // Invulnerable Entities
        if (config.getBoolean("entities.ignore.invulnerable", true)) {
            if (entity.isInvulnerable()) return false;
        }

        if (config.getBoolean("entities.ignore.villagers", false)) {
            if (entity.getType().name().equals("VILLAGER")) return false;
        }

        String entityName = entity.getType().name();
        if (config.getBoolean("entities.ignore.armorstands", true)) {
            if (entityName.equals("ARMOR_STAND")) return false;
        }
        if (config.getBoolean("entities.ignore.itemframes", true)) {
            if (entityName.equals("ITEM_FRAME")) return false;
        }
        if (config.getBoolean("entities.ignore.drops", true)) {
            if (entityName.equals("DROPPED_ITEM")) return false;
        }

        // Distance Check: Use squared distance for performance
        double trackingRange = config.getDouble("entities.tracking-range", 35.0);
        // Comparing squared distances avoids a square root per player; range 35 gives 1225.
        double rangeSq = trackingRange * trackingRange;
        for (Player player : entity.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(entity.getLocation()) <= rangeSq) {
                return false;
            }
        }

        // Reached only when no player in the same world is within tracking range and no ignore
        // rule applied.
        return true;
    }

    public void reload() {
        loadSettings();
    }
}
