package me.dramerio.economyshopgui.files;

import java.io.File;
import java.util.List;

import me.dramerio.economyshopgui.files.config.Config;

/**
 * Keeps schedules across restarts in schedules.yml: for each rotating shop on an interval, when it
 * rotates next and the items it shows.
 */
public class ScheduleCache {

    public enum ScheduleType {
        ROTATING_SHOP_INTERVAL("rotating-shops");

        private final String key;

        ScheduleType(String key) {
            this.key = key;
        }
    }

    private final Config cache;

    public ScheduleCache(File dataFolder) {
        this.cache = new Config(new File(dataFolder, "schedules.yml"));
    }

    /**
     * The cached rotation of the shop, null when none is cached.
     */
    public RotatingShopInterval getRotatingInterval(String section) {
        String path = ScheduleType.ROTATING_SHOP_INTERVAL.key + "." + section;
        if (!this.cache.contains(path)) return null;
        return new RotatingShopInterval(this.cache.getLong(path + ".next-run"), this.cache.getStringList(path + ".items"));
    }

    public void cache(ScheduleType type, String section, long nextRun, List<String> items) {
        this.cache.set(type.key + "." + section + ".next-run", nextRun);
        this.cache.set(type.key + "." + section + ".items", items);
        this.cache.save();
    }

    public static class RotatingShopInterval {

        private final long nextRun;
        private final List<String> items;

        RotatingShopInterval(long nextRun, List<String> items) {
            this.nextRun = nextRun;
            this.items = items;
        }

        /** The time of the next rotation, in milliseconds since 1970. */
        public long getNextRun() {
            return this.nextRun;
        }

        /** The item paths ("section.items.3") that the shop showed. */
        public List<String> getItems() {
            return this.items;
        }
    }
}
