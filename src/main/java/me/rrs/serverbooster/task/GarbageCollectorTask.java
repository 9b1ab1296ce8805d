/*
 * Asks the JVM for a garbage collection when heap use reaches a configured share of the maximum
 * heap. An async timer runs the check every 600 ticks after a 600-tick delay. A minimum interval
 * between triggers limits how often the request is made.
 */
package me.rrs.serverbooster.task;

import me.rrs.serverbooster.BoosterCore;

import org.bukkit.Bukkit;

public class GarbageCollectorTask implements Runnable {
    private final BoosterCore plugin;
    private boolean enabled;
    private double thresholdPercent;
    private long minIntervalMillis;
    private boolean logTrigger;
    private long lastRun = 0;

    public GarbageCollectorTask(BoosterCore plugin) {
        this.plugin = plugin;
        loadSettings();
    }

    public void loadSettings() {
        this.enabled = plugin.configMain.getBoolean("garbage-collector.enabled", false);
        this.thresholdPercent = plugin.configMain.getDouble("garbage-collector.threshold-percent", 85.0);
        this.minIntervalMillis = plugin.configMain.getLong("garbage-collector.min-interval", 5L) * 60L * 1000L;
        this.logTrigger = plugin.configMain.getBoolean("garbage-collector.log-trigger", true);
    }

    public void start() {
        if (!enabled) return;
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin.getPlugin(), this, 600L, 600L);
    }

    @Override
    public void run() {
        if (!enabled) return;

        long now = System.currentTimeMillis();
        // lastRun moves only when a collection is requested, so the wait is counted from the last
        // trigger. Because it starts at zero, the first check is let through.
        if (now - lastRun < minIntervalMillis) return;

        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long maxMemory = runtime.maxMemory();
        // Example: 3.4 GB used of a 4 GB maximum is 85.0%, which meets the default threshold.
        double usedPercent = (usedMemory / (double) maxMemory) * 100.0;

        if (usedPercent >= thresholdPercent) {
            if (logTrigger) {
                plugin.getPlatform().getLogger().info(String.format("[GarbageCollector] Memory usage at %.1f%%, triggering GC...", usedPercent));
            }
            System.gc();
            lastRun = now;
        }
    }
}
