/*
 * Rate-limits outgoing entity metadata packets while TPS is at or below the threshold. A packet is
 * dropped when the same player got one for the same entity id less than minIntervalTicks times
 * 50 ms earlier. The packet listener and a cleanup task share one concurrent map of pass times.
 * Both are installed by start, only when the feature is on and ProtocolLib is enabled.
 */
package me.rrs.serverbooster.manager;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.rrs.serverbooster.BoosterCore;
import dev.dejvokep.boostedyaml.YamlDocument;

import org.bukkit.Bukkit;

public class PacketOptimizer {
    private final BoosterCore plugin;
    private boolean enabled;
    private double tpsThreshold;
    private int minIntervalTicks;

    public PacketOptimizer(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        YamlDocument config = plugin.configMain;
        enabled = config.getBoolean("packets.metadata-throttle.enabled", true);
        tpsThreshold = config.getDouble("packets.metadata-throttle.tps-threshold", 18.0);
        minIntervalTicks = config.getInt("packets.metadata-throttle.min-interval-ticks", 5);
    }

    // Map (player's entity ID, entity ID) -> lastUpdateTime
    private final Map<Long, Long> lastMetadataUpdate = new ConcurrentHashMap<>();

    public void start() {
        if (!enabled || !Bukkit.getPluginManager().isPluginEnabled("ProtocolLib")) {
            return;
        }
        
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(plugin.getPlugin(),
            PacketType.Play.Server.ENTITY_METADATA) {
            @Override
            public void onPacketSending(PacketEvent event) {
                // Qualified with the outer instance because PacketAdapter has its own plugin
                // field.
                if (PacketOptimizer.this.plugin.getPlatform().getTps()[0] > tpsThreshold) return;
                
                // The first integer field of this packet is the entity id. The map is keyed by
                // the receiving player's entity id (high 32 bits) and that id (low 32 bits), so
                // each player gets the first packet for an entity.
                long updateKey = ((long) event.getPlayer().getEntityId() << 32) | (event.getPacket().getIntegers().read(0) & 0xFFFFFFFFL);
                long now = System.currentTimeMillis();
                
                // Simple rate limit per entity
                // Note: minIntervalTicks * 50ms approx
                long lastUpdate = lastMetadataUpdate.getOrDefault(updateKey, 0L);
                // With the default of 5 ticks, the window is 250 ms. A packet 100 ms after the
                // last passed one is cancelled and the timestamp is not updated, so the window
                // runs from the last passed packet. The 0L default lets an entity's first packet
                // through.
                if (now - lastUpdate < minIntervalTicks * 50L) {
                    // Too fast, cancel
                    event.setCancelled(true);
                } else {
                    lastMetadataUpdate.put(updateKey, now);
                }
            }
        });
        
        // Clear the map every minute so it does not grow without bound
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin.getPlugin(), () -> {
             // After each clear, the next packet for every entity passes.
             lastMetadataUpdate.clear(); 
        }, 1200L, 1200L);
    }
}
