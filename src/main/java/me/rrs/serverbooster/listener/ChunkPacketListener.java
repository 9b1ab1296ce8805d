package me.rrs.serverbooster.listener;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.manager.ChunkPacketThrottler;
import me.rrs.serverbooster.model.ChunkPacketData;

import org.bukkit.entity.Player;

/**
 * Shares one cached chunk packet per world and chunk within a tick and, under low TPS or high
 * ping, defers distant chunk packets into a per-player queue.
 */
public class ChunkPacketListener extends PacketAdapter {

    private final BoosterCore plugin;
    private final ChunkPacketThrottler throttler;

    public ChunkPacketListener(ChunkPacketThrottler throttler, BoosterCore plugin, PacketType... packetTypes) {
        super(plugin.getPlugin(), packetTypes);
        this.throttler = throttler;
        this.plugin = plugin;
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        if (event.isPlayerTemporary()) {
            return;
        }

        Player player = event.getPlayer();
        double currentTps = plugin.getPlatform().getTps()[0];
        int playerPing = player.getPing();

        ChunkPacketData packetData = new ChunkPacketData(player, event.getPacket());
        // The player's world and the chunk's X and Z, so equal coordinates in two worlds never
        // share a packet.
        String chunkId = player.getWorld().getName() + ":" + packetData.getChunkX() + "," + packetData.getChunkZ();
        Map<String, PacketContainer> cache = throttler.getPacketCache();

        // The first packet seen for a chunk is stored as a deep clone; later sends for that chunk
        // in the same tick are replaced with the cached copy.
        if (cache.containsKey(chunkId)) {
            event.setPacket(cache.get(chunkId));
        } else {
            cache.put(chunkId, event.getPacket().deepClone());
        }

        if (currentTps <= throttler.getTpsThreshold() || playerPing >= throttler.getPingThreshold()) {
            if (!throttler.getTargetWorlds().contains(player.getWorld().getName())) {
                return;
            }

            double maxQueuedPackets = throttler.getMaxQueuedPackets();
            // Compared squared to avoid a square root; chunks nearer than maxQueuedPackets are
            // sent immediately.
            if (packetData.getDistanceSquared() < maxQueuedPackets * maxQueuedPackets) {
                if (throttler.isDebugEnabled()) {
                    plugin.getPlatform().getLogger().info(String.format("Chunk too close (%d blocks), sending immediately to %s", (int) Math.sqrt(packetData.getDistanceSquared()), player.getName()));
                }
                return;
            }

            String chunkKey = packetData.getChunkKey();
            // A key already in the sent set means this packet was released from the queue, so it
            // passes through once and the key is consumed; otherwise it is queued and cancelled.
            if (!throttler.getSentChunkKeys().contains(chunkKey)) {
                ConcurrentLinkedQueue<ChunkPacketData> queue = throttler.getPacketQueueMap().computeIfAbsent(player, k -> new ConcurrentLinkedQueue<>());
                queue.add(packetData);
                event.setCancelled(true);
            } else {
                throttler.getSentChunkKeys().remove(chunkKey);
            }
        }
    }
}
