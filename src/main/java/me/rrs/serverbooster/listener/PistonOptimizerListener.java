/*
 * Limits piston extend and retract events per server tick, with one budget across the whole server
 * and one per chunk, and cancels every event past either limit. A new tick is detected by
 * comparing the first world's game time with the last one seen, and the counters are reset on the
 * first piston event of that tick. The global counter is raised before the chunk check, so events
 * rejected by a chunk still use up global budget. A warning can be logged when an event first goes
 * over a limit.
 */
package me.rrs.serverbooster.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;

/**
 * PistonOptimizerListener guards against piston lag machines.
 * It enforces a global tick budget and a per-chunk budget for piston events.
 */
public class PistonOptimizerListener implements Listener {

    private final BoosterCore plugin;
    private boolean enabled;
    private int maxEventsPerTick;
    private int maxPerChunk;
    private boolean logHighActivity;

    /**
     * Reset to zero at each new tick by resetTickCounters.
     */
    private final AtomicInteger globalCounter = new AtomicInteger(0);
    /**
     * Counts the events that passed the global check, per chunk, and is cleared each tick.
     */
    private final Map<Chunk, Integer> chunkCounters = new HashMap<>();
    private long lastTick = -1;

    public PistonOptimizerListener(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("pistons.enabled", true);
        this.maxEventsPerTick = plugin.configMain.getInt("pistons.max-events-per-tick", 100);
        this.maxPerChunk = plugin.configMain.getInt("pistons.max-per-chunk", 10);
        this.logHighActivity = plugin.configMain.getBoolean("pistons.log-high-activity", true);
    }

    private void resetTickCounters() {
        // Nothing resets during ticks with no piston events; the first event of a new tick clears
        // the counts.
        long currentTick = Bukkit.getServer().getWorlds().get(0).getGameTime();
        if (currentTick != lastTick) {
            globalCounter.set(0);
            chunkCounters.clear();
            lastTick = currentTick;
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        if (!enabled)
            return;
        handlePistonEvent(event.getBlock().getChunk(), event);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        if (!enabled)
            return;
        handlePistonEvent(event.getBlock().getChunk(), event);
    }

    private void handlePistonEvent(Chunk chunk, Cancellable event) {
        resetTickCounters();

        // Global budget check
        if (globalCounter.incrementAndGet() > maxEventsPerTick) {
            event.setCancelled(true);
            // Logs only on the first event over the limit: with max 100, the 101st logs and every
            // later event that tick is cancelled without a message.
            if (logHighActivity && globalCounter.get() == maxEventsPerTick + 1) {
                plugin.getPlatform().getLogger().warning("Global piston budget exceeded! Throttling piston activity.");
            }
            return;
        }

        // Per-chunk budget check
        int chunkCount = chunkCounters.getOrDefault(chunk, 0) + 1;
        chunkCounters.put(chunk, chunkCount);
        if (chunkCount > maxPerChunk) {
            event.setCancelled(true);
            if (logHighActivity && chunkCount == maxPerChunk + 1) {
                plugin.getPlatform().getLogger().warning(
                        "Piston budget exceeded in chunk " + chunk.getX() + "," + chunk.getZ() + "! Possible lag machine.");
            }
            return;
        }
    }
}
