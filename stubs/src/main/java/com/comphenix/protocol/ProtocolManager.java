// Stand-in for ProtocolLib's ProtocolManager (stubs/: the real one needs a running Minecraft server).
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;

import org.bukkit.entity.Player;

public interface ProtocolManager {

    void addPacketListener(PacketListener listener);

    void removePacketListener(PacketListener listener);

    /**
     * Runs the packet through the listeners of its type, then delivers it unless one cancelled it.
     */
    void sendServerPacket(Player receiver, PacketContainer packet);
}
