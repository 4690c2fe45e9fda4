package me.dramerio.economyshopgui.util.scheduler;

/**
 * A task the plugin started, which can be stopped before it runs or while it repeats.
 */
public interface ScheduledTask {
    void cancel();
}
