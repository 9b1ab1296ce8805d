package me.rrs.serverbooster.module;

import java.util.ArrayList;
import java.util.List;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.util.ListenerRegistry;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * Abstract base implementation of {@link BoosterModule}.
 * Provides lifecycle management, event listener registration/unregistration,
 * and task scheduling with automatic cleanup.
 *
 */
public abstract class AbstractBoosterModule implements BoosterModule, Listener {

    protected final BoosterCore core;
    private final String id;
    private final String displayName;
    protected boolean enabled;
    private final List<Integer> taskIds = new ArrayList<>();
    private boolean listenersRegistered = false;

    protected AbstractBoosterModule(BoosterCore core, String id, String displayName) {
        this.core = core;
        this.id = id;
        this.displayName = displayName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * loadSettings decides enabled, so a module switched off in config registers no listeners and
     * never runs onEnable.
     */
    @Override
    public void enable() {
        loadSettings();
        if (!enabled) return;
        registerListeners();
        onEnable();
    }

    @Override
    public void disable() {
        // Tasks are cancelled before listeners are removed and before onDisable runs, so subclass
        // teardown sees no running timers.
        cancelAllTasks();
        unregisterListeners();
        onDisable();
        enabled = false;
    }

    /**
     * Only refreshes settings; listeners and tasks are left as they are even if enabled changes.
     */
    @Override
    public void reload() {
        loadSettings();
    }

    /**
     * Load or reload module settings from config.
     * Called at the start of enable() and reload().
     */
    protected abstract void loadSettings();

    /**
     * Called after listeners are registered.
     * Override to start schedulers or other resources.
     */
    protected void onEnable() {
        // Override in subclasses
    }

    /**
     * Called after tasks are cancelled and listeners are unregistered.
     * Override to stop schedulers or other resources.
     */
    protected void onDisable() {
        // Override in subclasses
    }

    /**
     * Register this module as an event listener.
     */
    protected void registerListeners() {
        // The flag stops double registration, which would deliver each event twice.
        if (!listenersRegistered) {
            ListenerRegistry.register(this, core.getPlugin());
            listenersRegistered = true;
        }
    }

    /**
     * Unregister this module from event processing.
     */
    protected void unregisterListeners() {
        if (listenersRegistered) {
            HandlerList.unregisterAll(this);
            listenersRegistered = false;
        }
    }

    /**
     * Schedule a repeating task with automatic tracking for cleanup.
     *
     * @param task  the runnable to execute
     * @param delay delay before first execution (ticks)
     * @param period period between executions (ticks)
     * @return task ID
     */
    protected int scheduleRepeating(Runnable task, long delay, long period) {
        // Every ID is kept so cancelAllTasks can stop it; tasks scheduled any other way are not
        // tracked.
        int id = Bukkit.getScheduler().runTaskTimer(core.getPlugin(), task, delay, period).getTaskId();
        taskIds.add(id);
        return id;
    }

    /**
     * Schedule an asynchronous repeating task with automatic tracking.
     *
     * @param task  the runnable to execute
     * @param delay delay before first execution (ticks)
     * @param period period between executions (ticks)
     * @return task ID
     */
    protected int scheduleRepeatingAsync(Runnable task, long delay, long period) {
        int id = Bukkit.getScheduler().runTaskTimerAsynchronously(core.getPlugin(), task, delay, period).getTaskId();
        taskIds.add(id);
        return id;
    }

    /**
     * Cancel all tasks registered through {@link #scheduleRepeating} or {@link #scheduleRepeatingAsync}.
     */
    protected void cancelAllTasks() {
        // One failed cancel does not stop the rest, and the list is always emptied afterwards.
        for (int taskId : taskIds) {
            try {
                Bukkit.getScheduler().cancelTask(taskId);
            } catch (Exception ignored) {
                // Task may already be cancelled
            }
        }
        taskIds.clear();
    }

    /**
     * Log a detailed message if enabled in config.
     *
     * @param message the message to log
     */
    protected void log(String message) {
        // Detailed messages are dropped unless general.log-detailed is true; warnings are always
        // logged.
        if (core.configMain.getBoolean("general.log-detailed", false)) {
            core.getPlatform().getLogger().info("[" + displayName + "] " + message);
        }
    }

    /**
     * Log a warning.
     *
     * @param message the warning message
     */
    protected void warn(String message) {
        core.getPlatform().getLogger().warning("[" + displayName + "] " + message);
    }
}
