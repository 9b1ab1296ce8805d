// Stand-in for the Bukkit API's HandlerList: unregistering a listener from the running server.
package org.bukkit.event;

import org.bukkit.Bukkit;

public final class HandlerList {
    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        ((standin.StandInPluginManager) Bukkit.getPluginManager()).unregister(listener);
    }
}
