/*
 * Unloads chunks that have stayed loaded longer than a configured age. Chunk load and unload
 * events keep a map of load times. An async timer scans the loaded chunks of the worlds the entity
 * limiter allows. Each old chunk that is not force-loaded goes to a main-thread task that unloads
 * it with saving. start does nothing unless enabled, and it is the only place the listener and
 * timer are registered.
 */
package me.rrs.serverbooster.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.util.ListenerRegistry;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class ChunkUnloader implements Listener {
    private final BoosterCore plugin;
    // Concurrent, as the async timer reads it while the main thread's chunk events change it
    private final Map<String, Long> chunkLoadTime = new ConcurrentHashMap<>();
    private boolean enabled;
    private long maxAgeMillis;
    private int checkIntervalTicks;

    public ChunkUnloader(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("chunks.unloader.enabled", true);
        // Minutes become milliseconds: the default 30 gives 1,800,000 ms.
        this.maxAgeMillis = plugin.configMain.getLong("chunks.unloader.max-age-minutes", 30L) * 60L * 1000L;
        this.checkIntervalTicks = plugin.configMain.getInt("chunks.unloader.check-interval-ticks", 1200);
    }

    public void start() {
        if (!enabled) return;
        ListenerRegistry.register(this, plugin.getPlugin());
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin.getPlugin(), () -> {
            long now = System.currentTimeMillis();
            for (World world : Bukkit.getWorlds()) {
                if (!plugin.getEntityLimiterManager().getAllowedWorlds().contains(world.getName().toLowerCase())) {
                    continue;
                }

                for (Chunk chunk : world.getLoadedChunks()) {
                    String chunkId = getChunkId(chunk);
                    // A chunk with no recorded time, such as one loaded before the listener was
                    // registered, counts as loaded just now, so it is never old enough.
                    long loadTime = chunkLoadTime.getOrDefault(chunkId, now);

                    if (now - loadTime > maxAgeMillis && !chunk.isForceLoaded()) {
                        // Schedule chunk unload on main thread
                        Bukkit.getScheduler().runTask(plugin.getPlugin(), () -> {
                            // Checked again because the chunk may have unloaded between the scan
                            // and this task. The true argument saves the chunk as it unloads.
                            if (world.isChunkLoaded(chunk.getX(), chunk.getZ())) {
                                world.unloadChunk(chunk.getX(), chunk.getZ(), true);
                            }
                        });
                    }
                }
            }
        }, checkIntervalTicks, checkIntervalTicks);
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        if (!enabled) return;
        chunkLoadTime.put(getChunkId(event.getChunk()), System.currentTimeMillis());
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        // Not gated by enabled, so an entry is dropped whenever its chunk unloads.
        chunkLoadTime.remove(getChunkId(event.getChunk()));
    }

    private String getChunkId(Chunk chunk) {
        // The world's name, then X and Z, so equal coordinates in two worlds stay apart
        return chunk.getWorld().getName() + ":" + chunk.getX() + "," + chunk.getZ();
    }
}
