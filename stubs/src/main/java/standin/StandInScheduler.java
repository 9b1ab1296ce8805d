// Stand-in host: the scheduler, run by the server's ticks; tasks marked async run on the tick as well.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final Map<Integer, Task> tasks = new TreeMap<>();
    private int nextId = 1;
    private long tick;

    /** One scheduled run, or a timer when period is positive. */
    final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final long period;
        long due;
        boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long delay, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            this.due = tick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() { return id; }

        @Override
        public Plugin getOwner() { return owner; }

        @Override
        public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() { cancelTask(id); }
    }

    /**
     * There is no check that the plug-in is enabled, whereas CraftBukkit's scheduler throws
     * IllegalPluginAccessException when a disabled plug-in schedules a task.
     */
    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(nextId++, plugin, task, delay, period);
        tasks.put(t.id, t);
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, period); }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, -1); }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        Task t = tasks.remove(taskId);
        if (t != null) {
            t.cancelled = true;
        }
    }

    synchronized void cancelTasks(Plugin plugin) {
        new ArrayList<>(tasks.values()).stream().filter(t -> t.owner == plugin).forEach(t -> cancelTask(t.id));
    }

    public synchronized boolean isQueued(int taskId) { return tasks.containsKey(taskId); }

    /** Advances one tick and runs every task that is due, in the order they were scheduled. */
    void tick(StandInServer server) {
        List<Task> due;
        synchronized (this) {
            tick++;
            due = tasks.values().stream().filter(t -> t.due <= tick).toList();
            for (Task t : due) {
                // A period of 0 gives a single run here, while CraftBukkit treats a period of 0 as
                // 1 and repeats the task every tick.
                if (t.period > 0) {
                    t.due = tick + t.period;
                } else {
                    tasks.remove(t.id);
                }
            }
        }
        for (Task t : due) {
            if (t.cancelled) {
                continue;
            }
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                server.getLogger().log(java.util.logging.Level.WARNING, "Task #" + t.id + " for " + t.owner.getName() + " threw an exception", e);
            }
        }
    }
}
