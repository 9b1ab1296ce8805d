/*
 * Stores paths toward targets so they can be reused. The first time a mob targets a living entity,
 * a path is found with Paper's Pathfinder and stored under the mob's and the target's entity ids.
 * Later target events of that mob for that target tell it to follow the stored path. One
 * concurrent map holds the paths and another holds when each was stored; an async task every 20
 * ticks drops entries older than one second from both.
 */
package me.rrs.serverbooster.manager;

import com.destroystokyo.paper.entity.Pathfinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

public class PathfindingCacheManager implements Listener {
    private final BoosterCore core;
    // Cached paths keyed by the mob's entity id (high 32 bits) and the target's (low 32 bits)
    private final Map<Long, Pathfinder.PathResult> pathCache = new ConcurrentHashMap<>();
    /**
     * Store times in milliseconds. Cleanup walks only this map, so a path is removed only through
     * its time entry.
     */
    private final Map<Long, Long> cacheTime = new ConcurrentHashMap<>();

    public PathfindingCacheManager(BoosterCore core) {
        this.core = core;
    }

    public void start() {
        Bukkit.getPluginManager().registerEvents(this, core.getPlugin());
        
        // Cleanup old caches every second
        Bukkit.getScheduler().runTaskTimerAsynchronously(core.getPlugin(), () -> {
            long now = System.currentTimeMillis();
            cacheTime.entrySet().removeIf(e -> {
                // For example, a path stored at time t is removed on the first cleanup run after t
                // + 1000.
                if (now - e.getValue() > 1000) { // 1 second cache
                    pathCache.remove(e.getKey());
                    return true;
                }
                return false;
            });
        }, 20L, 20L);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTarget(EntityTargetLivingEntityEvent event) {
        if (!(event.getEntity() instanceof Mob)) return;
        
        LivingEntity target = event.getTarget();
        if (target == null) return;

        Mob mob = (Mob) event.getEntity();
        // A path starts where its mob stood, so it is kept for that mob alone.
        long pathKey = ((long) mob.getEntityId() << 32) | (target.getEntityId() & 0xFFFFFFFFL);
        
        Pathfinder pathfinder = mob.getPathfinder();
        
        // The entry can be removed by the async cleanup between containsKey and get, which is why
        // the null check follows.
        if (pathCache.containsKey(pathKey)) {
             // Reuse the cached path instead of computing a new one
             Pathfinder.PathResult cached = pathCache.get(pathKey);
             if (cached != null) {
                 // The stored path was found by this mob for this entity.
                 pathfinder.moveTo(cached);
             }
        } else {
            Pathfinder.PathResult newPath = pathfinder.findPath(target);
            // findPath can return null. Nothing is stored then, so the next target event for this
            // entity tries again.
            if (newPath != null) {
                pathCache.put(pathKey, newPath);
                cacheTime.put(pathKey, System.currentTimeMillis());
            }
        }
    }
}
