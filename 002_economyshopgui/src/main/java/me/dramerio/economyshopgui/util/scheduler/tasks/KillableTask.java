/*
 * Wraps a Future as a ScheduledTask; cancel interrupts the running task when it has already
 * started.
 */
package me.dramerio.economyshopgui.util.scheduler.tasks;

import java.util.concurrent.Future;

import me.dramerio.economyshopgui.util.scheduler.ScheduledTask;

public class KillableTask implements ScheduledTask {

    private final Future<?> task;

    public KillableTask(Future<?> task) {
        this.task = task;
    }

    @Override
    public void cancel() {
        this.task.cancel(true);
    }

}
