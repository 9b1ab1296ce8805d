package me.rrs.serverbooster.listener;

import java.util.concurrent.atomic.AtomicInteger;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.player.PlayerPortalEvent;

/**
 * Portal Optimizer
 */
public class PortalOptimizerListener implements Listener {

    private final BoosterCore plugin;
    private boolean enabled;
    private int maxTeleportsPerTick;
    private boolean optimizeOnLag;
    private double tpsThreshold;

    private final AtomicInteger currentTickTeleports = new AtomicInteger(0);
    private long lastTick = -1;

    public PortalOptimizerListener(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("portals.enabled", true);
        this.maxTeleportsPerTick = plugin.configMain.getInt("portals.max-teleports-per-tick", 5);
        this.optimizeOnLag = plugin.configMain.getBoolean("portals.optimize-entity-portals-on-lag", true);
        this.tpsThreshold = plugin.configMain.getDouble("portals.tps-threshold", 18.0);
    }

    /**
     * The counter resets whenever the first loaded world's game time changes, so the limit applies
     * per tick of that world, shared by players and entities.
     */
    private void resetTickCounter() {
        // Obtenemos el tick global (Aproximación simple usando el tiempo del servidor)
        long currentTick = Bukkit.getServer().getWorlds().get(0).getGameTime();
        if (currentTick != lastTick) {
            currentTickTeleports.set(0);
            lastTick = currentTick;
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlayerPortal(PlayerPortalEvent event) {
        if (!enabled) return;

        // Reset first so a count left over from an earlier tick never blocks this teleport.
        resetTickCounter();

        // Limitar teleports por tick para evitar picos
        if (currentTickTeleports.get() >= maxTeleportsPerTick) {
            event.setCancelled(true);
            return;
        }

        // Only teleports that get through are counted; cancelled ones do not use up the per-tick
        // budget.
        currentTickTeleports.incrementAndGet();
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onEntityPortal(EntityPortalEvent event) {
        if (!enabled) return;

        // When TPS is low, entity portals are blocked outright before the shared per-tick counter
        // is consulted.
        if (optimizeOnLag && plugin.getLagMonitor().getTps() < tpsThreshold) {
            // Bloquear portales de entidades si el TPS está por debajo del umbral
            event.setCancelled(true);
            return;
        }

        resetTickCounter();

        // With the default of 5, the sixth portal use in the same tick is cancelled.
        if (currentTickTeleports.get() >= maxTeleportsPerTick) {
            event.setCancelled(true);
            return;
        }

        currentTickTeleports.incrementAndGet();
    }
}
