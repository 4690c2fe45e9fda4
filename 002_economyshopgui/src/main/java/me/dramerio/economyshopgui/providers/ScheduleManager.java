package me.dramerio.economyshopgui.providers;

import java.util.Objects;
import java.util.Properties;

import me.dramerio.economyshopgui.methodes.SendMessage;

import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Runs the plugin's cron schedules (Quartz), in memory.
 */
public class ScheduleManager {

    private final Scheduler scheduler;

    public ScheduleManager() throws SchedulerException {
        Properties properties = new Properties();
        properties.setProperty("org.quartz.scheduler.instanceName", "EconomyShopGUI");
        properties.setProperty("org.quartz.threadPool.threadCount", "2");
        properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        this.scheduler = new StdSchedulerFactory(properties).getScheduler();
        this.scheduler.start();
    }

    /**
     * Schedules the job; the trigger then holds its next fire time.
     */
    public void schedule(JobDetail job, Trigger trigger) throws SchedulerException {
        this.scheduler.scheduleJob(job, trigger);
    }

    public boolean hasJob(JobKey key) {
        try {
            return this.scheduler.checkExists(key);
        } catch (SchedulerException e) {
            return false;
        }
    }

    /**
     * The trigger of that key, null when there is none.
     */
    public Trigger getTrigger(TriggerKey key) {
        try {
            return this.scheduler.getTrigger(key);
        } catch (SchedulerException e) {
            return null;
        }
    }

    /**
     * When the trigger fires next, in milliseconds since 1970; 0 when it never does.
     */
    public long getNextFire(TriggerKey key) {
        Trigger trigger = getTrigger(key);
        return trigger == null || trigger.getNextFireTime() == null ? 0 : trigger.getNextFireTime().getTime();
    }

    public void shutdown() {
        try {
            this.scheduler.shutdown();
        } catch (SchedulerException e) {
            SendMessage.warnMessage("Failed to stop the schedules: " + e.getMessage());
        }
    }

    /**
     * An item with a cron restock schedule, and the mode (1 global, 2 per player) it restocks.
     */
    public static class Item {

        public final String section;
        /** The item's location in its section ("page1.items.3"). */
        public final String path;
        public final int mode;

        /**
         * @param itemPath "section.itemLoc"
         */
        public Item(String itemPath, int mode) {
            String[] parts = itemPath.split("\\.", 2);
            this.section = parts[0];
            this.path = parts[1];
            this.mode = mode;
        }

        public String getItemPath() {
            return this.section + "." + this.path;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && ((Item) o).mode == this.mode && ((Item) o).getItemPath().equals(getItemPath());
        }

        @Override
        public int hashCode() {
            return Objects.hash(getItemPath(), this.mode);
        }

        @Override
        public String toString() {
            return getItemPath() + " (" + (this.mode == 1 ? "global" : "player") + ")";
        }
    }
}
