/*
 * Caps fire-related block events to a budget per time slice. Fire spreading from fire, burning
 * blocks, and ignition caused by spread or lava all go through checkAndThrottle. It counts events
 * per 50 ms slice and cancels those beyond maxFireEventsPerTick. The counter and slice id are
 * plain fields shared by all three handlers. start registers the listener only when fire
 * throttling is enabled.
 */
package me.rrs.serverbooster.manager;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockSpreadEvent;

/**
 * Optimizes physics events to reduce server lag.
 * Specifically targets Fire Spread optimization.
 */
public class PhysicsOptimizer implements Listener {

    private final BoosterCore plugin;
    private boolean fireEnabled;
    private int maxFireEventsPerTick;
    private boolean logHighActivity;

    /**
     * Event count in the current slice and that slice's id, both reset when a new slice begins.
     */
    private int currentTickEvents = 0;
    private long lastTick = 0;

    public PhysicsOptimizer(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        YamlDocument config = plugin.configMain;
        fireEnabled = config.getBoolean("physics.fire.enabled", true);
        maxFireEventsPerTick = config.getInt("physics.fire.max-events-per-tick", 20);
        logHighActivity = config.getBoolean("physics.fire.log-high-activity", true);
    }

    public void start() {
        if (!fireEnabled)
            return;
        Bukkit.getPluginManager().registerEvents(this, plugin.getPlugin());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onFireSpread(BlockSpreadEvent event) {
        // Only spreading whose source block is fire is counted.
        if (event.getSource().getType() != Material.FIRE)
            return;
        checkAndThrottle(event);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockBurn(BlockBurnEvent event) {
        checkAndThrottle(event);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockIgnite(BlockIgniteEvent event) {
        // Other ignite causes are never counted or cancelled.
        if (event.getCause() == BlockIgniteEvent.IgniteCause.SPREAD || event.getCause() == BlockIgniteEvent.IgniteCause.LAVA) {
            checkAndThrottle(event);
        }
    }

    private void checkAndThrottle(Cancellable event) {
        // Repeats the check so disabling through a later loadSettings stops throttling even though
        // the listener stays registered.
        if (!fireEnabled) return;
        
        // Slices come from wall-clock time, not the server tick counter. A 120 ms server tick
        // spans two or three slices, so the budget resets more than once during it.
        long currentTick = System.currentTimeMillis() / 50; // Rough tick approximation, assuming 50ms ticks
        
        if (currentTick != lastTick) {
            currentTickEvents = 0;
            lastTick = currentTick;
        }

        currentTickEvents++;

        // With the default of 20, events 1 to 20 in a slice pass, and every later one in that
        // slice is cancelled.
        if (currentTickEvents > maxFireEventsPerTick) {
            event.setCancelled(true);
            // Logs once per slice, on exactly the first event over budget.
            if (logHighActivity && currentTickEvents == maxFireEventsPerTick + 1) {
               plugin.getPlatform().getLogger().info("Fire spread throttled: exceeded budget of " + maxFireEventsPerTick + " per tick.");
            }
        }
    }

}
