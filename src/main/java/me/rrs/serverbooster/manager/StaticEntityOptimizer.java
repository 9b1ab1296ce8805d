/*
 * Turns off ticking for armor stands and item frames on a repeating main-thread task that first
 * runs after checkIntervalTicks and repeats at that interval. Only worlds whose lowercased name is
 * in the entity limiter's allowed set are scanned, and armor stands with gravity or a visible
 * custom name are left alone. The ticking methods are looked up by reflection on each entity's
 * runtime class. The first entity lacking them sets enabled to false, so later runs return at once
 * unless loadSettings sets it true again.
 */
package me.rrs.serverbooster.manager;

import java.lang.reflect.Method;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;

public class StaticEntityOptimizer {

    private final BoosterCore plugin;
    private boolean enabled;
    private int checkIntervalTicks;

    public StaticEntityOptimizer(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        YamlDocument config = plugin.configMain;
        this.enabled = config.getBoolean("entities.static-optimizer.enabled", true);
        this.checkIntervalTicks = config.getInt("entities.static-optimizer.interval-ticks", 6000);
    }

    public void start() {
        if (!enabled) return;

        Bukkit.getScheduler().runTaskTimer(plugin.getPlugin(), () -> {
            // Skip once disabled because setTicking is unsupported
            if (!enabled) return;

            for (World world : Bukkit.getWorlds()) {
                // The world name is lowercased before the lookup, so the allowed set is matched
                // against lowercase names.
                if (!plugin.getEntityLimiterManager().getAllowedWorlds().contains(world.getName().toLowerCase())) continue;

                for (Entity entity : world.getEntitiesByClasses(ArmorStand.class, ItemFrame.class)) {
                    // Safety check: Only optimize empty/safe armor stands
                    if (entity instanceof ArmorStand) {
                        ArmorStand as = (ArmorStand) entity;
                        if (as.hasGravity() || as.isCustomNameVisible()) continue; 
                    }

                    try {
                        // getMethod finds only public methods, including inherited ones, on the
                        // entity's runtime class, so support is decided per entity type.
                        Method setTicking = entity.getClass().getMethod("setTicking", boolean.class);
                        Method isTicking = entity.getClass().getMethod("isTicking");
                        
                        // Ticking is switched off only when it is currently on.
                        boolean ticking = (boolean) isTicking.invoke(entity);
                        if (ticking) {
                            setTicking.invoke(entity, false);
                        }
                    } catch (NoSuchMethodException e) {
                        // We disable the optimizer for this session to stop the spam.
                        plugin.getPlatform().getLogger().warning("setTicking(false) is not supported on your server software. StaticEntityOptimizer will be disabled.");
                        this.enabled = false;
                        // This return ends the whole run, not just the current world, so the
                        // remaining entities are skipped this cycle.
                        return; // Stop checking immediately
                    } catch (Exception ex) {
                        // Ignore other invocation issues
                    }
                }
            }
        }, checkIntervalTicks, checkIntervalTicks);
    }
}
