// Stand-in for ProtocolLib's PacketListener (stubs/: the real one needs a running Minecraft server).
package com.comphenix.protocol.events;

import java.util.Set;

import com.comphenix.protocol.PacketType;

public interface PacketListener {

    /**
     * Called for each outgoing packet of a type in getSendingTypes; may replace or cancel it.
     */
    void onPacketSending(PacketEvent event);

    Set<PacketType> getSendingTypes();
}
