/*
 * Keeps a newest-first list of at most 50 alerts, guarded by the instance lock, and a timer that
 * adds an alert when TPS falls sharply between two samples. Callers may add, read, count and clear
 * alerts from any thread; start must be called once to begin sampling.
 */
package me.rrs.serverbooster.manager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.rrs.serverbooster.BoosterCore;
import me.rrs.serverbooster.model.AlertEntry;

import org.bukkit.Bukkit;

public class AlertManager {

    private static final int MAX_ALERTS = 50;

    private final LinkedList<AlertEntry> alerts = new LinkedList<>();
    private final BoosterCore core;
    private double lastTps = 20.0;
    private long lastCheckTime = 0L;

    public AlertManager(BoosterCore core) {
        this.core = core;
    }

    public void start() {
        // Check for sudden TPS spikes every 5 seconds
        Bukkit.getScheduler().runTaskTimerAsynchronously(core.getPlugin(), () -> {
            double currentTps = core.getPlatform().getTps()[0];
            long now = System.currentTimeMillis();

            // Only compares against a sample taken under 15 seconds ago, so the first run, and a
            // run after a long pause, just set the baseline.
            if (lastCheckTime > 0 && (now - lastCheckTime) < 15000) {
                double drop = lastTps - currentTps;
                // Example: 19.5 to 12.0 is a drop of 7.5, so CRITICAL; 19.5 to 15.9 drops 3.6 and
                // ends under 18, so WARNING; 20.0 to 17.5 drops only 2.5, so no alert.
                if (drop >= 3.0 && currentTps < 18.0) {
                    // Sudden TPS drop detected
                    addAlert(new AlertEntry(
                            "TPS Spike",
                            String.format("TPS dropped %.1f → %.1f (Δ%.1f)", lastTps, currentTps, drop),
                            drop >= 6.0 ? AlertEntry.Severity.CRITICAL : AlertEntry.Severity.WARNING
                    ));
                }
            }

            lastTps = currentTps;
            lastCheckTime = now;
        }, 100L, 100L); // every 5 seconds
    }

    public synchronized void addAlert(AlertEntry alert) {
        // The newest alert goes to the front and the oldest are trimmed from the back, so the list
        // never exceeds MAX_ALERTS once this returns.
        alerts.addFirst(alert);
        while (alerts.size() > MAX_ALERTS) {
            alerts.removeLast();
        }
    }

    public synchronized List<AlertEntry> getRecentAlerts(int count) {
        List<AlertEntry> result = new ArrayList<>();
        // Returns a new list, so callers may keep it without holding the lock; a count above the
        // size returns every alert, and zero or less returns none.
        int limit = Math.min(count, alerts.size());
        for (int i = 0; i < limit; i++) {
            result.add(alerts.get(i));
        }
        return result;
    }

    public synchronized int getAlertCount() {
        return alerts.size();
    }

    public synchronized void clearAlerts() {
        alerts.clear();
    }
}
