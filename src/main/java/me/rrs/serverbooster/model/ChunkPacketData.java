/*
 * Wraps an outgoing chunk packet together with the player receiving it. The chunk X and Z are read
 * once, at construction, from the packet's first two integer fields. It gives a squared chunk
 * distance from the player and a key for that chunk per player.
 */
package me.rrs.serverbooster.model;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

import me.rrs.serverbooster.util.LocationUtils;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ChunkPacketData {
    private final Player player;
    private final PacketContainer packetContainer;
    private final int chunkX;
    private final int chunkZ;

    public ChunkPacketData(Player player, PacketContainer packetContainer) {
        this.player = player;
        this.packetContainer = packetContainer;

        StructureModifier<Integer> integers = packetContainer.getIntegers();
        this.chunkX = integers.read(0);
        this.chunkZ = integers.read(1);
    }

    /**
     * Squared distance in chunk units, taken without a square root. For example, packet chunk
     * (5,2) with the player's chunk vector at (2,6) gives 9+16=25. A null player yields 0.
     */
    public int getDistanceSquared() {
        if (player != null) {
            Vector playerChunk = LocationUtils.getChunkVector(player.getLocation());
            int dx = chunkX - playerChunk.getBlockX();
            int dz = chunkZ - playerChunk.getBlockZ();
            return dx * dx + dz * dz;
        } else {
            return 0;
        }

    }

    public Player getPlayer() {
        return player;
    }

    public PacketContainer getPacketContainer() {
        return packetContainer;
    }

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }

    public String getChunkKey() {
        return player.getUniqueId().toString() + ":" + chunkX + "," + chunkZ;
    }


}
