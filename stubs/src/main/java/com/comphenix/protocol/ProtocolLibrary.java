// Stand-in for ProtocolLib's ProtocolLibrary (stubs/: the real one needs a running Minecraft server).
package com.comphenix.protocol;

import standin.protocol.StandInProtocolManager;

public final class ProtocolLibrary {

    private ProtocolLibrary() {
    }

    /**
     * The host's one packet manager.
     */
    public static ProtocolManager getProtocolManager() {
        return StandInProtocolManager.get();
    }
}
