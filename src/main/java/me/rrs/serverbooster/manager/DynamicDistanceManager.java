package me.rrs.serverbooster.manager;

import java.util.Map;
import java.util.WeakHashMap;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Adjusts simulation and view distance on every loaded world from the primary TPS reading, one
 * step per check, and optionally lowers distances for players who have been idle.
 */
public class DynamicDistanceManager {

    private final BoosterCore plugin;
    
    private boolean enabled;
    private int simMin, simMax, viewMin, viewMax;
    private long checkInterval;

    private int currentSim, currentView;
    
    // Idle players
    private boolean idleEnabled;
    private int idleThreshold;
    private int idleSim, idleView;
    /**
     * Where each player was at the last pass, and for how many ticks since then they have stayed
     * still; weak keys drop players who have left.
     */
    private final Map<Player, Location> lastLocations = new WeakHashMap<>();
    private final Map<Player, Integer> idleTicksByPlayer = new WeakHashMap<>();

    public DynamicDistanceManager(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        YamlDocument config = plugin.configMain;
        
        this.enabled = config.getBoolean("chunks.dynamic-distance.enabled", true);
        this.simMin = config.getInt("chunks.dynamic-distance.simulation.min", 4);
        this.simMax = config.getInt("chunks.dynamic-distance.simulation.max", 8);
        this.viewMin = config.getInt("chunks.dynamic-distance.view.min", 6);
        this.viewMax = config.getInt("chunks.dynamic-distance.view.max", 12);
        this.checkInterval = config.getLong("chunks.dynamic-distance.check-interval", 1200L);
        
        this.idleEnabled = config.getBoolean("chunks.dynamic-distance.idle-players.enabled", false);
        this.idleThreshold = config.getInt("chunks.dynamic-distance.idle-players.idle-threshold", 6000);
        this.idleSim = config.getInt("chunks.dynamic-distance.idle-players.simulation-distance", 3);
        this.idleView = config.getInt("chunks.dynamic-distance.idle-players.view-distance", 5);
        
        // Both distances start at their configured maximum, so a reload resets any earlier
        // step-down and the first low-TPS check lowers from max.
        this.currentSim = simMax;
        this.currentView = viewMax;
    }

    public void start() {
        // With both features off, no timer is scheduled at all, and enabling them later needs
        // another start call.
        if (!enabled && !idleEnabled) {
            return;
        }

        // Run logic based on the defined interval
        Bukkit.getScheduler().runTaskTimer(plugin.getPlugin(), () -> {
            if (enabled) {
                // Only the first entry of the TPS array is used.
                double tps = plugin.getPlatform().getTps()[0];
                double tpsThreshold = plugin.configMain.getDouble("thresholds.low-tps", 18.5);

                // TPS between the low threshold and 19.8 leaves both distances unchanged, which
                // keeps them from flapping around one value.
                if (tps < tpsThreshold) {
                    // Step simulation distance down by one on low TPS
                    if (currentSim > simMin) {
                        currentSim--;
                        // Each distance is pushed separately, so a single check can apply the
                        // world update twice.
                        updateDistances(true, false);
                    }
                    // Reduce no-tick view as well
                    if (currentView > viewMin) {
                        currentView--;
                        updateDistances(false, true);
                    }
                } else if (tps > 19.8) {
                    // If TPS is stable, step back up
                    if (currentSim < simMax) {
                        currentSim++;
                        updateDistances(true, false);
                    }
                    if (currentView < viewMax) {
                        currentView++;
                        updateDistances(false, true);
                    }
                }
            }

            if (idleEnabled) {
                updateIdlePlayers();
            }

        }, 100L, checkInterval);
    }

    private void updateDistances(boolean sim, boolean view) {
        // Methods are looked up reflectively since not every server API provides them.
        for (World world : Bukkit.getWorlds()) {
            if (sim) {
                try {
                    // Any failure is swallowed, so on servers without these methods the counters
                    // still change while worlds stay as they were.
                    world.getClass().getMethod("setSimulationDistance", int.class).invoke(world, currentSim);
                } catch (Exception e) {
                    // Ignore if not supported
                }
            }
            if (view) {
                try {
                    world.getClass().getMethod("setNoTickViewDistance", int.class).invoke(world, currentView);
                } catch (Exception e) {
                    // Ignore if not supported, fall back to setViewDistance
                    try {
                        world.getClass().getMethod("setViewDistance", int.class).invoke(world, currentView);
                    } catch (Exception ex2) {
                        // Ignore
                    }
                }
            }
        }
        
        if (plugin.configMain.getBoolean("general.log-detailed", false)) {
            plugin.getPlatform().getLogger().info("[DynamicDistance] Adjusted world distances -> Sim: " + currentSim + ", NoTickView: " + currentView);
        }
    }

    private void updateIdlePlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Idle time is the number of ticks, counted in whole passes, during which the player
            // has neither moved nor turned; any change of place or facing starts it again at 0.
            Location at = player.getLocation();
            int idleTicks = at.equals(lastLocations.put(player, at))
                    ? idleTicksByPlayer.getOrDefault(player, 0) + (int) checkInterval : 0;
            idleTicksByPlayer.put(player, idleTicks);
            
            // Players at or above the threshold get the fixed idle distances; everyone else is set
            // back to the current global values on each pass.
            if (idleTicks >= idleThreshold) {
                setPlayerDistances(player, idleSim, idleView);
            } else {
                // Reset to global current distance
                setPlayerDistances(player, currentSim, currentView);
            }
        }
    }

    private void setPlayerDistances(Player player, int sim, int view) {
        try {
            player.getClass().getMethod("setSimulationDistance", int.class).invoke(player, sim);
        } catch (Exception ignored) {}
        try {
            player.getClass().getMethod("setNoTickViewDistance", int.class).invoke(player, view);
        } catch (Exception ignored) {
            try {
                player.getClass().getMethod("setViewDistance", int.class).invoke(player, view);
            } catch (Exception ex2) {}
        }
    }
}
