package me.rrs.serverbooster.util;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Registers a listener's event handlers with the server's plugin manager.
 */
public class ListenerRegistry {

    public static void register(Listener listener, Plugin plugin) {
        Bukkit.getPluginManager().registerEvents(listener, plugin);
    }
}
