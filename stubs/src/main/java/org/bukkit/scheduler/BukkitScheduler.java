// Stand-in of the game server's API (Bukkit): runs tasks on the server's ticks (20 a second), on the
// thread that ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> pending = new ArrayList<>();
    private long currentTick;

    /**
     * Tasks of a disabled plug-in are accepted here; Bukkit's scheduler refuses them with
     * IllegalPluginAccessException.
     */
    private synchronized BukkitTask add(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, currentTick + Math.max(delay, 1), period);
        pending.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period repeats every tick here, whereas Bukkit runs such a task once.
        return add(plugin, task, delay, Math.max(period, 1));
    }

    public synchronized void cancelTasks(Plugin plugin) {
        pending.removeIf(t -> {
            if (t.owner == plugin) t.cancel();
            return t.owner == plugin;
        });
    }

    /** One server tick: every due task runs, repeating ones are planned again. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            pending.removeIf(t -> t.isCancelled() || (t.nextRun <= currentTick && due.add(t) && t.period < 0));
            for (BukkitTask t : due) if (t.period > 0) t.nextRun = currentTick + t.period;
        }
        for (BukkitTask t : due) {
            if (t.isCancelled()) continue;
            try {
                t.task.run();
            } catch (Throwable e) {
                t.owner.getLogger().log(Level.WARNING, "Task of " + t.owner.getName() + " generated an exception", e);
            }
        }
    }
}
