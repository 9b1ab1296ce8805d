/*
 * Plugin entry point that picks a platform implementation at runtime, builds the core on top of it
 * and then wires up commands, bStats metrics and a startup banner. onEnable runs in a fixed order:
 * platform first, because the core's constructor takes it, then the core, which may disable the
 * plugin, and only after that commands, metrics and the banner. On servers not detected as Paper,
 * command input arrives through onCommand and is passed to a CommandHandler. onDisable shuts the
 * core down before the platform.
 */
package me.rrs.serverbooster;

import java.lang.reflect.Constructor;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import me.rrs.serverbooster.command.CommandHandler;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class BoosterBootstrap extends JavaPlugin {

    /**
     * Both stay null if onEnable returns before creating them, which is why onDisable checks each
     * one.
     */
    private BoosterCore core;
    private BoosterPlatform platform;
    /**
     * Set only on non-Paper servers; whether it is non-null decides if onCommand handles input at
     * all.
     */
    private CommandHandler legacyCommandHandler;

    @Override
    public void onEnable() {

        // A null result means not even the Spigot implementation could be loaded, so nothing else
        // can start.
        platform = initializePlatform();
        if (platform == null) {
            getLogger().severe("Could not initialize a compatible platform! Disabling...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        core = new BoosterCore(platform, this);
        core.onEnable();
        // The core disables the plugin when its configs cannot be loaded.
        if (!isEnabled()) {
            return;
        }

        // Commands are registered through the platform on every server; on non-Paper servers the
        // legacy handler is created in addition and is fed by onCommand below.
        platform.registerCommands(core);
        if (!isPaper()) {
            legacyCommandHandler = new CommandHandler(core);
        }

        // The pie's supplier reads the platform each time bStats collects data, reporting Premium
        // or Free.
        Metrics metrics = new Metrics(this, 30896);
        metrics.addCustomChart(
                new SimplePie("edition", () -> platform.isPremium() ? "Premium" : "Free"));

        printLogo();
    }

    private void printLogo() {

        String version = getDescription().getVersion();
        // Platform name and world count are read once, at enable time, so worlds loaded later are
        // not counted in the banner.
        String platformName = isPaper() ? "Paper" : "Spigot";
        String edition = platform.isPremium() ? "Premium" : "Free";
        int worldCount = Bukkit.getWorlds().size();

        String[] logo = {
                "",
                "<aqua>  ____                              ____                 _            </aqua>",
                "<aqua> / ___|  ___ _ ____   _____ _ __  | __ )  ___   ___  ___| |_ ___ _ __ </aqua>",
                "<aqua> \\___ \\ / _ \\ '__\\ \\ / / _ \\ '__| |  _ \\ / _ \\ / _ \\/ __| __/ _ \\ '__|</aqua>",
                "<aqua>  ___) |  __/ |   \\ V /  __/ |    | |_) | (_) | (_) \\__ \\ |_|  __/ |   </aqua>",
                "<aqua> |____/ \\___|_|    \\_/ \\___|_|    |____/ \\___/ \\___/|___/\\__\\___|_|   </aqua>",
                "               <gray>v" + version + " - " + edition + " Edition</gray>",
                "",
                "<dark_gray>  \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501</dark_gray>",
                "   <aqua>Platform:</aqua> <white>" + platformName + "</white>",
                "   <aqua>Active:</aqua> <white>" + worldCount + " Worlds Optimized</white>",
                "<dark_gray>  \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501</dark_gray>",
                ""
        };

        // Each line is parsed as MiniMessage and handed to the platform's sendMessage for the
        // console, rather than being written through the plugin logger.
        for (String line : logo) {
            core.getPlatform().sendMessage(Bukkit.getConsoleSender(), MiniMessage.miniMessage().deserialize(line));
        }
    }

    @Override
    public void onDisable() {

        // onDisable can follow an early return from onEnable, so either field may be null; the
        // core is shut down before the platform it was built on.
        if (core != null) {
            core.onDisable();
        }
        if (platform != null) {
            platform.onDisable();
        }
    }

    /**
     * Tries implementations in order: premium Paper, free Paper, then Spigot. Each is loaded by
     * name with static initialisation and built through a public constructor taking a JavaPlugin.
     * On Paper a missing premium class is silent, while any other failure there is logged with a
     * stack trace before free Paper is tried; if that also fails, control falls through to Spigot.
     * Non-Paper servers go straight to Spigot, and null is returned only when the Spigot attempt
     * throws an Exception.
     */
    protected BoosterPlatform initializePlatform() {

        boolean paperDetected = isPaper();
        ClassLoader loader = getClass().getClassLoader();

        if (paperDetected) {
            try {
                // Try loading PremiumPaperPlatform first
                Class<?> premiumClazz = Class.forName("me.rrs.serverbooster.PremiumPaperPlatform", true, loader);
                Constructor<?> constructor = premiumClazz.getConstructor(JavaPlugin.class);
                return (BoosterPlatform) constructor.newInstance(this);
            } catch (ClassNotFoundException ignored) {
                // Not a premium build, expected for Free version
            } catch (Throwable t) {
                // Something went wrong during initialization (Class found but crashed)
                getLogger().warning("Failed to initialize PremiumPaperPlatform: " + t.getMessage());
                t.printStackTrace();
            }

            try {
                // Try loading Free PaperPlatform
                Class<?> clazz = Class.forName("me.rrs.serverbooster.PaperPlatform", true, loader);
                Constructor<?> constructor = clazz.getConstructor(JavaPlugin.class);
                return (BoosterPlatform) constructor.newInstance(this);
            } catch (Exception e) {
                getLogger().warning("Failed to load PaperPlatform: " + e.getMessage());
            }
        }
        
        // Fallback to Spigot
        try {
            Class<?> clazz = Class.forName("me.rrs.serverbooster.SpigotPlatform", true, loader);
            Constructor<?> constructor = clazz.getConstructor(JavaPlugin.class);
            return (BoosterPlatform) constructor.newInstance(this);
        } catch (Exception e) {
            getLogger().severe("Failed to load SpigotPlatform: " + e.getMessage());
            return null;
        }
    }

    /**
     * The Paper lifecycle class is looked up without initialising it; if it is absent the server
     * name decides, so a server reporting Purpur counts as Paper even without that class.
     */
    protected boolean isPaper() {
        try {
            Class.forName("io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents", false, getClass().getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return Bukkit.getName().equalsIgnoreCase("Paper") || Bukkit.getName().equalsIgnoreCase("Purpur");
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        // Only the serverbooster or sb command is handled, and only when a legacy handler exists;
        // every other case returns false, which Bukkit treats as a failed command and answers with
        // its usage message.
        if (legacyCommandHandler != null && (command.getName().equalsIgnoreCase("serverbooster") || command.getName().equalsIgnoreCase("sb"))) {
            legacyCommandHandler.handle(sender, args);
            return true;
        }
        return false;
    }
}
