// Stand-in for the Bukkit API's self-scheduling runnable.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit, scheduling twice is allowed, and cancel, isCancelled and getTaskId don't throw
 * before scheduling.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized BukkitTask runTask(Plugin plugin) { return task = Bukkit.getScheduler().runTask(plugin, this); }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) { return task = Bukkit.getScheduler().runTaskLater(plugin, this, delay); }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public synchronized void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    public synchronized boolean isCancelled() { return task != null && task.isCancelled(); }

    public synchronized int getTaskId() { return task == null ? -1 : task.getTaskId(); }
}
