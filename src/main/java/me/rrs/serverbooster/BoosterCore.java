/*
 * Central object that owns both YAML configurations and every optimizer, listener and task,
 * passing itself to each so they can read settings and one another through its public fields.
 * onEnable loads config.yml and messages.yml and disables the plugin if either is missing.
 * Otherwise it constructs all components, starts the scheduled ones, registers listeners and
 * applies per-world overrides. reloadPlugin rereads the files and pushes new settings into the
 * existing components without rebuilding them, so it must only follow a completed onEnable.
 * onDisable stops the few components that need explicit shutdown, and a static instance gives
 * global access to the newest core.
 */
package me.rrs.serverbooster;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import me.rrs.serverbooster.hook.PlaceholderHook;
import dev.dejvokep.boostedyaml.YamlDocument;
import dev.dejvokep.boostedyaml.dvs.Pattern;
import dev.dejvokep.boostedyaml.dvs.segment.Segment;
import dev.dejvokep.boostedyaml.settings.dumper.DumperSettings;
import dev.dejvokep.boostedyaml.settings.general.GeneralSettings;
import dev.dejvokep.boostedyaml.settings.loader.LoaderSettings;
import dev.dejvokep.boostedyaml.settings.updater.UpdaterSettings;
import dev.dejvokep.boostedyaml.spigot.SpigotSerializer;
import me.rrs.serverbooster.listener.AbilityOptimizerListener;
import me.rrs.serverbooster.listener.BreedingLimiterListener;
import me.rrs.serverbooster.listener.EntityLimiterListener;
import me.rrs.serverbooster.listener.FasterLeafDecayListener;
import me.rrs.serverbooster.listener.GUIClickListener;
import me.rrs.serverbooster.listener.ItemLimiterListener;
import me.rrs.serverbooster.listener.MinecartOptimizerListener;
import me.rrs.serverbooster.listener.PistonOptimizerListener;
import me.rrs.serverbooster.listener.PortalOptimizerListener;
import me.rrs.serverbooster.listener.ProjectileOptimizerListener;
import me.rrs.serverbooster.listener.SpawnerOptimizerListener;
import me.rrs.serverbooster.listener.VehicleOptimizerListener;
import me.rrs.serverbooster.manager.AlertManager;
import me.rrs.serverbooster.manager.ChunkPacketThrottler;
import me.rrs.serverbooster.manager.ConsoleFilterManager;
import me.rrs.serverbooster.manager.CropOptimizer;
import me.rrs.serverbooster.manager.DashboardGUIManager;
import me.rrs.serverbooster.manager.DynamicDistanceManager;
import me.rrs.serverbooster.manager.ElytraOptimizer;
import me.rrs.serverbooster.manager.EntityLimiterManager;
import me.rrs.serverbooster.manager.ExplosionOptimizer;
import me.rrs.serverbooster.manager.FurnaceDropperOptimizer;
import me.rrs.serverbooster.manager.HopperOptimizer;
import me.rrs.serverbooster.manager.LagMonitor;
import me.rrs.serverbooster.manager.PacketOptimizer;
import me.rrs.serverbooster.manager.PhysicsOptimizer;
import me.rrs.serverbooster.manager.RedstoneOptimizer;
import me.rrs.serverbooster.manager.StaticEntityOptimizer;
import me.rrs.serverbooster.manager.VillagerOptimizer;
import me.rrs.serverbooster.manager.WorldConfigOptimizer;
import me.rrs.serverbooster.module.ModuleManager;
import me.rrs.serverbooster.task.AggressiveDespawnTask;
import me.rrs.serverbooster.task.ChunkUnloader;
import me.rrs.serverbooster.task.GarbageCollectorTask;
import me.rrs.serverbooster.task.TpsCommandTask;
import me.rrs.serverbooster.util.ChatUtils;
import me.rrs.serverbooster.util.ListenerRegistry;
import me.rrs.serverbooster.util.UpdateChecker;
import me.rrs.serverbooster.util.WorldSettingsApplier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class BoosterCore {

    private final BoosterPlatform platform;
    /**
     * Cast to JavaPlugin when the update checker is built, so with the update check enabled any
     * other Plugin type fails there with a ClassCastException.
     */
    private final Plugin plugin;

    /**
     * All components stay null until onEnable reaches them; packetOptimizer and
     * chunkPacketThrottler stay null for good when ProtocolLib is not enabled, and every use of
     * those two is null-checked.
     */
    public EntityLimiterManager entityLimiterManager;
    public WorldConfigOptimizer worldConfigOptimizer;
    public LagMonitor lagMonitor;
    public ItemLimiterListener itemLimiterListener;
    public ChunkUnloader chunkUnloader;
    public TpsCommandTask tpsCommandTask;
    public ChunkPacketThrottler chunkPacketThrottler;
    public ElytraOptimizer elytraOptimizer;
    public DynamicDistanceManager dynamicDistanceManager;
    public HopperOptimizer hopperOptimizer;
    public DashboardGUIManager dashboardGUIManager;
    public GUIClickListener guiClickListener;
    public RedstoneOptimizer redstoneOptimizer;
    public PacketOptimizer packetOptimizer;
    public ExplosionOptimizer explosionOptimizer;
    public VillagerOptimizer villagerOptimizer;
    public PhysicsOptimizer physicsOptimizer;
    public AggressiveDespawnTask aggressiveDespawnTask;
    public GarbageCollectorTask garbageCollectorTask;
    public SpawnerOptimizerListener spawnerOptimizerListener;
    public FasterLeafDecayListener fasterLeafDecayListener;
    public PortalOptimizerListener portalOptimizerListener;
    public PistonOptimizerListener pistonOptimizerListener;
    public VehicleOptimizerListener vehicleOptimizerListener;
    public AbilityOptimizerListener abilityOptimizerListener;
    public ConsoleFilterManager consoleFilterManager;
    public MinecartOptimizerListener minecartOptimizerListener;
    public ProjectileOptimizerListener projectileOptimizerListener;
    public StaticEntityOptimizer staticEntityOptimizer;
    public CropOptimizer cropOptimizer;
    public FurnaceDropperOptimizer furnaceDropperOptimizer;
    public AlertManager alertManager;

    /**
     * Holds only the crop and furnace/dropper optimizers, which are enabled, reloaded and disabled
     * through it rather than by direct calls.
     */
    private ModuleManager moduleManager;

    /**
     * Components read settings through these fields, and each load replaces both documents with
     * new objects that the following loadSettings calls pick up.
     */
    public YamlDocument configMain;
    public YamlDocument configMessages;
    /**
     * Stays null when general.update-checker is false; the join listener checks for that.
     */
    private UpdateChecker updateChecker;

    /**
     * Assigned in the constructor, so it points at the newest core even before onEnable has filled
     * its fields.
     */
    private static BoosterCore instance;

    public BoosterCore(BoosterPlatform platform, Plugin plugin) {
        this.platform = platform;
        this.plugin = plugin;
        instance = this;
    }

    public static BoosterCore getInstance() {
        return instance;
    }

    public void onEnable() {

        loadConfigurations();
        // Nothing can run without its configs; loadConfigurations has logged why they are missing.
        if (configMain == null || configMessages == null) {
            Bukkit.getPluginManager().disablePlugin(plugin);
            return;
        }

        // Created only after the config check, so the null check on it in onDisable also covers
        // the early-return case.
        moduleManager = new ModuleManager();

        // The alert manager is started before any other component is even constructed.
        alertManager = new AlertManager(this);
        alertManager.start();

        entityLimiterManager = new EntityLimiterManager(this);
        worldConfigOptimizer = new WorldConfigOptimizer(this);
        lagMonitor = new LagMonitor(this);
        itemLimiterListener = new ItemLimiterListener(this);
        chunkUnloader = new ChunkUnloader(this);
        dynamicDistanceManager = new DynamicDistanceManager(this);
        hopperOptimizer = new HopperOptimizer(this);
        dashboardGUIManager = new DashboardGUIManager(this);
        guiClickListener = new GUIClickListener(this);
        redstoneOptimizer = new RedstoneOptimizer(this);
        // ProtocolLib is checked here and again before the throttler below; the packet optimizer
        // is only built, and later started, when ProtocolLib is enabled.
        if (Bukkit.getPluginManager().isPluginEnabled("ProtocolLib")) {
            packetOptimizer = new PacketOptimizer(this);
        }
        explosionOptimizer = new ExplosionOptimizer(this);
        villagerOptimizer = new VillagerOptimizer(this);
        physicsOptimizer = new PhysicsOptimizer(this);
        aggressiveDespawnTask = new AggressiveDespawnTask(this);
        garbageCollectorTask = new GarbageCollectorTask(this);
        spawnerOptimizerListener = new SpawnerOptimizerListener(this);
        fasterLeafDecayListener = new FasterLeafDecayListener(this);
        portalOptimizerListener = new PortalOptimizerListener(this);
        pistonOptimizerListener = new PistonOptimizerListener(this);
        vehicleOptimizerListener = new VehicleOptimizerListener(this);
        abilityOptimizerListener = new AbilityOptimizerListener(this);
        consoleFilterManager = new ConsoleFilterManager(this);
        minecartOptimizerListener = new MinecartOptimizerListener(this);
        projectileOptimizerListener = new ProjectileOptimizerListener(this);
        staticEntityOptimizer = new StaticEntityOptimizer(this);
        cropOptimizer = new CropOptimizer(this);
        furnaceDropperOptimizer = new FurnaceDropperOptimizer(this);
        // Registration only records the two modules; they are switched on by enableAll, after the
        // other components have started and their listeners are registered.
        moduleManager.register(cropOptimizer);
        moduleManager.register(furnaceDropperOptimizer);

        // The update check is on when the key is absent.
        if (configMain.getBoolean("general.update-checker", true)) {
            updateChecker = new UpdateChecker((JavaPlugin) plugin, (int) platform.getSpigotResourceId());
            updateChecker.getVersion(version -> {
                // Plain case-insensitive string comparison: any text that differs from the running
                // version, not only a higher number, is logged as an available update.
                if (plugin.getDescription().getVersion().equalsIgnoreCase(version)) {
                    platform.getLogger().info("You are running the latest version of ServerBooster.");
                } else {
                    platform.getLogger().info("A new update for ServerBooster is available! (v" + version + ")");
                }
            });
        }

        // Built only when the age or breeding limiter is enabled; like the EntityLimiterListener
        // below, the instance is not stored, so reloadPlugin never reaches it.
        if (entityLimiterManager.isAgeLimiterEnabled() || entityLimiterManager.isBreedingLimiterEnabled()) {
            new BreedingLimiterListener(this);
        }

        new EntityLimiterListener(this);

        tpsCommandTask = new TpsCommandTask(this);
        // Started right after construction, ahead of the other scheduled components.
        tpsCommandTask.start();

        if (Bukkit.getPluginManager().isPluginEnabled("ProtocolLib")) {
            chunkPacketThrottler = new ChunkPacketThrottler(this);
            chunkPacketThrottler.start();
        }

        elytraOptimizer = new ElytraOptimizer(this);
        elytraOptimizer.init();

        // Premium features are registered once the base components exist but before any of those
        // are started.
        platform.registerPremiumFeatures(this);

        // Everything constructed above is started in this block; packetOptimizer is skipped when
        // ProtocolLib was missing.
        dynamicDistanceManager.start();
        chunkUnloader.start();
        hopperOptimizer.start();
        redstoneOptimizer.start();
        if (packetOptimizer != null)
            packetOptimizer.start();
        explosionOptimizer.start();
        villagerOptimizer.start();
        physicsOptimizer.start();
        aggressiveDespawnTask.start();
        garbageCollectorTask.start();
        consoleFilterManager.start();
        staticEntityOptimizer.start();

        // Eight listeners go through ListenerRegistry here.
        ListenerRegistry.register(spawnerOptimizerListener, plugin);
        ListenerRegistry.register(fasterLeafDecayListener, plugin);
        ListenerRegistry.register(portalOptimizerListener, plugin);
        ListenerRegistry.register(pistonOptimizerListener, plugin);
        ListenerRegistry.register(vehicleOptimizerListener, plugin);
        ListenerRegistry.register(abilityOptimizerListener, plugin);
        ListenerRegistry.register(minecartOptimizerListener, plugin);
        ListenerRegistry.register(projectileOptimizerListener, plugin);
        consoleFilterManager.start();

        // Runs after every start call and listener registration above.
        moduleManager.enableAll();

        // Register update notifier listener
        Bukkit.getPluginManager().registerEvents(new Listener() {
            // Anonymous join listener, registered against the plugin, that acts only for
            // operators: it may announce an update and shows the welcome dialog once.
            @EventHandler
            public void onPlayerJoin(PlayerJoinEvent event) {
                Player player = event.getPlayer();
                if (!player.isOp())
                    return;

                // Update Logic
                if (updateChecker != null && updateChecker.getLatestVersion() != null) {
                    if (!plugin.getDescription().getVersion().equalsIgnoreCase(updateChecker.getLatestVersion())) {
                        // Sends the update-available message with {version} replaced by the latest
                        // version and {id} by the resource id.
                        ChatUtils.sendFormatted(player, configMessages, "update-available",
                                "{version}", updateChecker.getLatestVersion(),
                                "{id}", String.valueOf(updateChecker.getResourceId()));
                    }
                }

                // Welcome Logic
                if (!configMain.getBoolean("general.show-welcome-dialog", true))
                    return;

                // The flag is global, not per player: the first operator to join sees the dialog,
                // then the flag is set false and written to config.yml so later joins skip it. If
                // saving fails, the in-memory value still prevents repeats until the file is
                // loaded again.
                platform.showWelcome(player);

                // Disable after showing once
                configMain.set("general.show-welcome-dialog", false);
                try {
                    configMain.save();
                } catch (IOException e) {
                    platform.getLogger().log(Level.SEVERE, "Could not save config!", e);
                }
            }
        }, plugin);
        // Registered after the join listener; guiClickListener, by contrast, goes straight to
        // Bukkit's plugin manager instead of ListenerRegistry.
        ListenerRegistry.register(itemLimiterListener, plugin);
        Bukkit.getPluginManager().registerEvents(guiClickListener, plugin);

        lagMonitor.start();
        worldConfigOptimizer.startOptimizationTask();

        // Apply per-world settings overrides
        WorldSettingsApplier.applyAll(this);

        // Register PlaceholderAPI expansion if available
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            try {
                // Any exception while building or registering the expansion is logged as a
                // warning, and enable carries on without it.
                registerPlaceholderHook();
                platform.getLogger().info("PlaceholderAPI integration enabled! Use %sb_<placeholder>%");
            } catch (Exception e) {
                platform.getLogger()
                        .warning("Failed to register PlaceholderAPI expansion: " + e.getMessage());
            }
        }

        platform.getLogger().info("ServerBooster core has been enabled!");
    }

    private void registerPlaceholderHook() {
        new PlaceholderHook(this).register();
    }

    /**
     * Only the chunk packet throttler, the modules and the console filter are stopped here; the
     * null checks cover an onEnable that returned after a config failure, and a throttler that was
     * never built without ProtocolLib.
     */
    public void onDisable() {
        if (chunkPacketThrottler != null)
            chunkPacketThrottler.stop();
        if (moduleManager != null)
            moduleManager.disableAll();
        if (consoleFilterManager != null)
            consoleFilterManager.stop();
        platform.getLogger().info("ServerBooster core has been disabled!");
    }

    /**
     * Creates the data folder if needed, then builds each document from the file on disk, with the
     * copy bundled in the jar as its defaults. Auto-update with auto-save merges keys from the
     * bundled copy into the user's file and writes it back, comparing the config-version values of
     * both in a number-dot-number pattern such as 2.5. Only config.yml uses the Spigot serializer
     * for Bukkit types; messages.yml uses default general settings.
     */
    private void loadConfigurations() {
        try {
            File folder = plugin.getDataFolder();
            if (!folder.exists())
                folder.mkdirs();

            configMain = YamlDocument.create(new File(folder, "config.yml"), plugin.getResource("config.yml"),
                    GeneralSettings.builder().setSerializer(SpigotSerializer.getInstance()).build(),
                    LoaderSettings.builder().setAutoUpdate(true).build(),
                    DumperSettings.DEFAULT,
                    UpdaterSettings.builder().setAutoSave(true)
                            .setVersioning(new Pattern(
                                    Segment.range(1, Integer.MAX_VALUE),
                                    Segment.literal("."),
                                    Segment.range(0, 100)),
                                    "config-version")
                            .build());

            configMessages = YamlDocument.create(new File(folder, "messages.yml"), plugin.getResource("messages.yml"),
                    GeneralSettings.DEFAULT,
                    LoaderSettings.builder().setAutoUpdate(true).build(),
                    DumperSettings.DEFAULT,
                    UpdaterSettings.builder().setAutoSave(true)
                            .setVersioning(new Pattern(
                                    Segment.range(1, Integer.MAX_VALUE),
                                    Segment.literal("."),
                                    Segment.range(0, 100)),
                                    "config-version")
                            .build());
        } catch (IOException e) {
            // On an IO failure the fields keep their previous values, so a reload goes on with the
            // old settings; on first load they stay null and onEnable disables the plugin.
            platform.getLogger().log(Level.SEVERE, "Could not load configurations!", e);
        }
    }

    /**
     * Requires a completed onEnable: apart from packetOptimizer, chunkPacketThrottler and
     * moduleManager, every component is called without a null check. Existing objects are updated
     * through loadSettings, or reload for worldConfigOptimizer, rather than rebuilt; alertManager,
     * tpsCommandTask, elytraOptimizer and dashboardGUIManager get no call here.
     */
    public void reloadPlugin() {
        // Runs first so that the loadSettings calls below read the new documents.
        loadConfigurations();
        entityLimiterManager.loadSettings();
        lagMonitor.loadSettings();
        chunkUnloader.loadSettings();

        worldConfigOptimizer.reload();
        dynamicDistanceManager.loadSettings();
        hopperOptimizer.loadSettings();
        itemLimiterListener.loadSettings();
        redstoneOptimizer.loadSettings();
        if (packetOptimizer != null)
            packetOptimizer.loadSettings();
        if (chunkPacketThrottler != null)
            chunkPacketThrottler.loadSettings();
        explosionOptimizer.loadSettings();
        villagerOptimizer.loadSettings();
        physicsOptimizer.loadSettings();
        aggressiveDespawnTask.loadSettings();
        garbageCollectorTask.loadSettings();
        spawnerOptimizerListener.loadSettings();
        fasterLeafDecayListener.loadSettings();
        portalOptimizerListener.loadSettings();
        pistonOptimizerListener.loadSettings();
        vehicleOptimizerListener.loadSettings();
        abilityOptimizerListener.loadSettings();
        minecartOptimizerListener.loadSettings();
        projectileOptimizerListener.loadSettings();
        consoleFilterManager.loadSettings();
        staticEntityOptimizer.loadSettings();

        // Modules reload after the direct components, and per-world overrides are applied last,
        // after every global setting has been reloaded.
        if (moduleManager != null)
            moduleManager.reloadAll();

        // Reapply per-world overrides
        WorldSettingsApplier.applyAll(this);

        platform.getLogger().info("Plugin reloaded successfully.");
    }

    public BoosterPlatform getPlatform() {
        return platform;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    /**
     * These getters return the same objects as the public fields and give null before onEnable has
     * built them; only platform and plugin are set from construction on.
     */
    public EntityLimiterManager getEntityLimiterManager() {
        return entityLimiterManager;
    }

    public WorldConfigOptimizer getWorldConfigOptimizer() {
        return worldConfigOptimizer;
    }

    public LagMonitor getLagMonitor() {
        return lagMonitor;
    }

    public DashboardGUIManager getDashboardGUIManager() {
        return dashboardGUIManager;
    }

    public GUIClickListener getGuiClickListener() {
        return guiClickListener;
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    public AlertManager getAlertManager() {
        return alertManager;
    }
}
