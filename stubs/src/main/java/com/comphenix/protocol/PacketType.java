// Stand-in for ProtocolLib's PacketType (stubs/: the real one asks a running Minecraft server for its packet classes).
package com.comphenix.protocol;

/**
 * A kind of packet, compared by identity; only the two the plug-in listens to.
 */
public class PacketType {

    private final String name;

    private PacketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class Play {

        public static class Server {

            public static final PacketType MAP_CHUNK = new PacketType("MAP_CHUNK");
            public static final PacketType ENTITY_METADATA = new PacketType("ENTITY_METADATA");
        }
    }
}
