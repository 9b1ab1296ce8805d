// Stand-in for ProtocolLib's PacketAdapter (stubs/: the real one needs a running Minecraft server).
package com.comphenix.protocol.events;

import java.util.Set;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

/**
 * A listener of outgoing packets of the given types, owned by a plug-in; subclasses override
 * onPacketSending.
 */
public abstract class PacketAdapter implements PacketListener {

    protected final Plugin plugin;
    private final Set<PacketType> types;

    public PacketAdapter(Plugin plugin, PacketType... types) {
        this.plugin = plugin;
        this.types = Set.of(types);
    }

    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    public void onPacketSending(PacketEvent event) {
    }

    @Override
    public Set<PacketType> getSendingTypes() {
        return types;
    }
}
