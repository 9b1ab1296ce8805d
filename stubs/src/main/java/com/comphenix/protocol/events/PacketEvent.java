// Stand-in for ProtocolLib's PacketEvent (stubs/: the real one needs a running Minecraft server).
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.entity.Player;

/**
 * One packet on its way to a player, as the listeners see it.
 */
public class PacketEvent {

    private final Player player;
    private PacketContainer packet;
    private boolean cancelled;

    public PacketEvent(PacketContainer packet, Player player) {
        this.packet = packet;
        this.player = player;
    }

    public PacketContainer getPacket() {
        return packet;
    }

    public void setPacket(PacketContainer packet) {
        this.packet = packet;
    }

    public PacketType getPacketType() {
        return packet.getType();
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Always false: the host sends packets only to players who have fully joined, never to the
     * temporary players of the login phase.
     */
    public boolean isPlayerTemporary() {
        return false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
