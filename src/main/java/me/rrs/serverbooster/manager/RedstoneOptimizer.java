/*
 * Limits redstone activity by setting an event's new current to 0 when a block fires too often,
 * all from one BlockRedstoneEvent handler. Each event passes through up to three stages in order.
 * Observers are checked for a closed chain of observers feeding each other. A redstone wire event
 * repeated at the same spot within one game tick skips the rest. Everything else is counted per
 * chunk per tick and per location per second. Per-location state sits in concurrent maps that a
 * repeating async task prunes by age, while the per-tick maps are cleared in the handler when the
 * first world's game time changes.
 */
package me.rrs.serverbooster.manager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;
import me.rrs.serverbooster.model.AlertEntry;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Observer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

/**
 * RedstoneOptimizer
 *
 * Handles all redstone-related features in a single BlockRedstoneEvent handler:
 * 1. Fast Clock Detection / Throttler
 * 2. Observer Loop Detection
 * 3. Dust Event Deduplication
 */
public class RedstoneOptimizer implements Listener {

    private final BoosterCore plugin;

    // --- Fast Clock / Throttler fields ---
    private final Map<Location, ClockData> clockStats = new ConcurrentHashMap<>();
    /**
     * Location to the wall-clock millisecond its throttle ends; while present, every later event
     * there gets current 0.
     */
    private final Map<Location, Long> throttledBlocks = new ConcurrentHashMap<>();
    private boolean enabled;
    private int maxUpdatesPerSecond;
    private int throttleDuration;
    private boolean logThrottling;
    private int maxUpdatesPerChunk;
    /**
     * Event count per chunk for the current tick only, since resetTickCounters clears it whenever
     * the tick changes.
     */
    private final Map<Chunk, Integer> chunkCounters = new HashMap<>();
    /**
     * -1 means no tick has been seen yet, so the first event always clears the counters.
     */
    private long lastTick = -1;

    // --- Observer Detection fields ---
    private boolean observerEnabled;
    private int minLoopLength;
    private int loopThrottleDuration;
    private final Map<Location, ObserverData> observerStats = new ConcurrentHashMap<>();
    private final Map<Location, Long> throttledObservers = new ConcurrentHashMap<>();

    // --- Dust Optimization fields ---
    private boolean dustEnabled;
    private boolean dustLowTpsOnly;
    /**
     * Wire location to the tick it was last let through; after each reset it holds only entries
     * from the current tick.
     */
    private final Map<Location, Long> dustProcessedThisTick = new HashMap<>();
    private long dustLastTick = -1;

    public RedstoneOptimizer(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    /**
     * Reads each setting with a default and can be called again later; onRedstone rereads enabled
     * on each event, but start alone decides whether the listener and cleanup task exist.
     */
    public void loadSettings() {
        YamlDocument config = plugin.configMain;

        // Fast Clock / Throttler
        this.enabled = config.getBoolean("redstone.enabled", true);
        this.maxUpdatesPerSecond = config.getInt("redstone.max-updates-per-second", 10);
        this.throttleDuration = config.getInt("redstone.throttle-duration", 100);
        this.logThrottling = config.getBoolean("redstone.log-throttling", true);
        this.maxUpdatesPerChunk = config.getInt("redstone.max-updates-per-chunk", 100);

        // Observer Detection
        this.observerEnabled = config.getBoolean("redstone.observer-detection.enabled", true);
        this.minLoopLength = config.getInt("redstone.observer-detection.min-loop-length", 3);
        this.loopThrottleDuration = config.getInt("redstone.observer-detection.loop-throttle-duration", 200);

        // Dust Optimization
        this.dustEnabled = config.getBoolean("redstone.dust-optimization.enabled", true);
        this.dustLowTpsOnly = config.getBoolean("redstone.dust-optimization.low-tps-only", false);
    }

    public void start() {
        if (!enabled) return;

        Bukkit.getPluginManager().registerEvents(this, plugin.getPlugin());

        // Runs every 100 ticks off the main thread and prunes only the concurrent maps; the
        // tick-based maps are left to the event handler.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin.getPlugin(), () -> {
            long now = System.currentTimeMillis();

            // Clean up fast clock maps
            clockStats.entrySet().removeIf(entry -> now - entry.getValue().lastUpdate > 1000);
            throttledBlocks.entrySet().removeIf(entry -> now > entry.getValue());

            // Clean up observer maps
            observerStats.entrySet().removeIf(entry -> now - entry.getValue().lastUpdate > 2000);
            throttledObservers.entrySet().removeIf(entry -> now > entry.getValue());
        }, 100L, 100L);
    }

    private void resetTickCounters() {
        // The tick number comes from the first loaded world only, so all worlds share one counter
        // that changes whenever that world's game time advances.
        long currentTick = Bukkit.getServer().getWorlds().get(0).getGameTime();
        if (currentTick != lastTick) {
            chunkCounters.clear();
            lastTick = currentTick;
        }
    }

    private void resetDustTickCounters() {
        long currentTick = Bukkit.getServer().getWorlds().get(0).getGameTime();
        // Kept apart from lastTick so the dust and chunk resets each clear their own map once per
        // tick, whichever of them runs first.
        if (currentTick != dustLastTick) {
            dustProcessedThisTick.clear();
            dustLastTick = currentTick;
        }
    }

    /**
     * Single unified BlockRedstoneEvent handler.
     * Priority: Observer loop check > Dust dedup > Fast clock throttle
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onRedstone(BlockRedstoneEvent event) {
        if (!enabled) return;

        Block block = event.getBlock();
        Location loc = block.getLocation();
        Material type = block.getType();

        // ======= Priority 1: Observer Detection =======
        if (observerEnabled && type == Material.OBSERVER) {
            // A throttled or newly detected loop ends handling here; any other observer event
            // still goes on to the chunk and clock checks.
            if (handleObserver(block, loc, event)) {
                return;
            }
        }

        // ======= Priority 2: Dust Deduplication =======
        if (dustEnabled && type == Material.REDSTONE_WIRE) {
            // A repeat at the same wire in one tick returns without touching the current, so it is
            // neither zeroed nor counted toward the chunk or clock limits.
            if (handleDustDedup(loc, event)) {
                return;
            }
        }

        // ======= Priority 3: Fast Clock / Chunk Throttle =======
        resetTickCounters();
        Chunk chunk = loc.getChunk();

        // With a limit of 100, the 101st event in a chunk in one tick is zeroed; its count is not
        // stored, so each later event that tick computes 101 again and is zeroed too.
        int chunkCount = chunkCounters.getOrDefault(chunk, 0) + 1;
        if (chunkCount > maxUpdatesPerChunk) {
            event.setNewCurrent(0);
            return;
        }
        chunkCounters.put(chunk, chunkCount);

        // Checked after the chunk count, so events at a throttled block still use up the chunk's
        // quota for the tick.
        if (throttledBlocks.containsKey(loc)) {
            event.setNewCurrent(0);
            return;
        }

        long now = System.currentTimeMillis();
        ClockData data = clockStats.computeIfAbsent(loc, k -> new ClockData());

        // The window is fixed, because lastUpdate moves only once a second has passed. With a
        // limit of 10, the 11th event within that second triggers the throttle, and later ones are
        // stopped by throttledBlocks first.
        if (now - data.lastUpdate < 1000) {
            data.count++;
            if (data.count > maxUpdatesPerSecond) {
                throttle(loc);
                event.setNewCurrent(0);
            }
        } else {
            data.count = 1;
            data.lastUpdate = now;
        }
    }

    // ====================================================================
    //  Observer Detection
    // ====================================================================

    private boolean handleObserver(Block block, Location loc, BlockRedstoneEvent event) {
        // Until the throttle entry expires and the cleanup task removes it, the observer is zeroed
        // without counting or walking the chain again.
        if (throttledObservers.containsKey(loc)) {
            event.setNewCurrent(0);
            return true;
        }

        long now = System.currentTimeMillis();
        ObserverData data = observerStats.computeIfAbsent(loc, k -> new ObserverData());

        // Unlike the clock window, lastUpdate is refreshed on every event below, so count keeps
        // rising as long as no gap between events reaches one second.
        if (now - data.lastUpdate < 1000) {
            data.count++;
            // The chain walk runs only from the sixth event in a burst onward.
            if (data.count > 5 && isObserverLoop(block, loc)) {
                throttleObserver(loc);
                event.setNewCurrent(0);
                return true;
            }
        } else {
            data.count = 1;
        }

        data.lastUpdate = now;
        return false;
    }

    private boolean isObserverLoop(Block startBlock, Location startLoc) {
        Set<Location> visited = new HashSet<>();
        visited.add(startLoc);

        Block current = startBlock;
        int hops = 0;
        // With the default minimum of 3 this allows 6 hops; larger minimums get two hops beyond
        // the minimum.
        int maxHops = Math.max(minLoopLength + 2, 6);

        while (hops < maxHops) {
            if (!(current.getBlockData() instanceof Observer observerData)) break;

            BlockFace facing = observerData.getFacing();
            // Steps to the block behind the observer, the side it outputs from, and stops at the
            // first block that is not an observer.
            BlockFace outputFace = facing.getOppositeFace();

            Block nextBlock = current.getRelative(outputFace);
            if (nextBlock.getType() != Material.OBSERVER) break;

            Location nextLoc = nextBlock.getLocation();

            // Any revisit ends the walk, and visited then holds every distinct observer seen; a
            // ring of four returns to the start with 4 entries, which passes a minimum of 3.
            if (visited.contains(nextLoc)) {
                return visited.size() >= minLoopLength;
            }

            visited.add(nextLoc);
            current = nextBlock;
            hops++;
        }

        return false;
    }

    private void throttleObserver(Location loc) {
        // Ticks convert at 50 ms each, so the default 200 ticks lasts 10,000 ms.
        long until = System.currentTimeMillis() + (loopThrottleDuration * 50L);
        throttledObservers.put(loc, until);

        if (logThrottling) {
            plugin.getPlatform().getLogger().warning(String.format(
                "Throttled observer loop at %d, %d, %d for %d ticks",
                loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), loopThrottleDuration
            ));
        }

        // The alert is sent only when an alert manager exists; logging is governed separately by
        // logThrottling.
        if (plugin.getAlertManager() != null) {
            plugin.getAlertManager().addAlert(new AlertEntry(
                "Redstone",
                String.format("Observer loop at %d, %d, %d", loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()),
                AlertEntry.Severity.WARNING
            ));
        }
    }

    // ====================================================================
    //  Dust Event Deduplication
    // ====================================================================

    private boolean handleDustDedup(Location loc, BlockRedstoneEvent event) {
        // With low-tps-only set, deduplication applies only while the first value from getTps is
        // at most 19.0.
        if (dustLowTpsOnly && plugin.getPlatform().getTps()[0] > 19.0) {
            return false;
        }

        resetDustTickCounters();

        Long processedTick = dustProcessedThisTick.get(loc);
        // After the reset, any stored entry was written during this tick, so a hit means this wire
        // already passed once.
        if (processedTick != null && processedTick == dustLastTick) {
            return true;
        }

        dustProcessedThisTick.put(loc, dustLastTick);
        return false;
    }

    // ====================================================================
    //  Fast clock throttling
    // ====================================================================

    private void throttle(Location loc) {
        // The default 100 ticks gives 5,000 ms, after which the cleanup task drops the entry.
        long until = System.currentTimeMillis() + (throttleDuration * 50L);
        throttledBlocks.put(loc, until);

        if (logThrottling) {
            plugin.getPlatform().getLogger().warning(String.format(
                "Throttled fast redstone clock at %d, %d, %d for %d ticks",
                loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), throttleDuration
            ));
        }
    }

    /**
     * New entries start at count 0 with the current time; the handler then counts the event
     * creating them, once.
     */
    private static class ClockData {
        long lastUpdate = System.currentTimeMillis();
        int count = 0;
    }

    private static class ObserverData {
        long lastUpdate = System.currentTimeMillis();
        int count = 0;
    }
}
