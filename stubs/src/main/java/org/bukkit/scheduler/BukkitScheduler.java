// Stand-in of the game server's API (Bukkit): runs tasks on the server's ticks (20 a second), the
// synchronous ones on the thread that ticks, the asynchronous ones on a thread pool.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> pending = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Scheduler async");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;

    private synchronized BukkitTask add(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, sync, currentTick + Math.max(delay, 1), period);
        pending.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, true, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, true, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, true, delay, Math.max(period, 1));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, task, false, 0, -1);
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
            if (!t.sync) async.execute(() -> run(t));
            else run(t);
        }
    }

    private void run(BukkitTask t) {
        try {
            t.task.run();
        } catch (Throwable e) {
            t.owner.getLogger().log(Level.WARNING, "Task of " + t.owner.getName() + " generated an exception", e);
        }
    }

    public synchronized long getCurrentTick() {
        return currentTick;
    }
}
