// Stand-in for the Bukkit API's JavaPlugin, with Paper's lifecycle manager; the stand-in host fills it in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private Object lifecycle;

    /** Called once by the stand-in host after it has made the plug-in. */
    public final void standInInit(Server server, PluginDescriptionFile description, File dataFolder, Logger logger) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /** Called by the stand-in host around onEnable and onDisable. */
    public final void setEnabled(boolean enabled) {
        // Public here, but Bukkit's setEnabled is protected; both run onEnable or onDisable only
        // when the state changes.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final String getName() { return description.getName(); }

    @Override
    public final PluginDescriptionFile getDescription() { return description; }

    @Override
    public final File getDataFolder() { return dataFolder; }

    /**
     * Reads through the class loader, not from the plug-in jar file as Bukkit does.
     */
    @Override
    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public final Server getServer() { return server; }

    @Override
    public final boolean isEnabled() { return enabled; }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @SuppressWarnings("unchecked")
    public LifecycleEventManager<Plugin> getLifecycleManager() {
        if (lifecycle == null) {
            lifecycle = new standin.paper.StandInLifecycleManager();
        }
        return (LifecycleEventManager<Plugin>) lifecycle;
    }
}
