/*
 * Tracks how many units of each shop item can still be sold, either as one shared pool (mode 1,
 * global) or as a pool per player (mode 2), and refills those pools when they run out. Modes come
 * from each item's shop config. Remaining amounts live in in-memory maps and in the Database; when
 * the store is SQLite, writes are queued through an SQLBatch, and otherwise they are written
 * directly. Refills work in two ways: a timeframe, where running out stamps a future time in the
 * restock timer maps that the limit getters check later, and a Quartz cron frequency, whose next
 * fire times are kept in restockSchedulers. The constructor loads modes, timers, cached amounts
 * and schedules in a fixed order, and stop writes the remaining state back.
 */
package me.dramerio.economyshopgui.providers;

import com.google.common.collect.ImmutableMap;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.database.Database;
import me.dramerio.economyshopgui.database.SQLBatch;
import me.dramerio.economyshopgui.database.queries.ClearPlayerStockQuery;
import me.dramerio.economyshopgui.database.queries.ClearStockQuery;
import me.dramerio.economyshopgui.database.queries.GlobalRestockTimerQuery;
import me.dramerio.economyshopgui.database.queries.ItemStockQuery;
import me.dramerio.economyshopgui.database.queries.PlayerRestockTimerQuery;
import me.dramerio.economyshopgui.database.queries.PlayerStockQuery;
import me.dramerio.economyshopgui.database.queries.Query;
import me.dramerio.economyshopgui.database.queries.RemovePlayerStockQuery;
import me.dramerio.economyshopgui.database.queries.RemovePlayerStocksQuery;
import me.dramerio.economyshopgui.database.queries.RemoveStockQuery;
import me.dramerio.economyshopgui.database.queries.RestockScheduleQuery;
import me.dramerio.economyshopgui.database.queries.UpdatePlayerStockQuery;
import me.dramerio.economyshopgui.database.types.MySQL;
import me.dramerio.economyshopgui.database.types.SQLite;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.jobs.RestockItemLimit;
import me.dramerio.economyshopgui.objects.shops.ShopType;
import me.dramerio.economyshopgui.util.TimeUtils;

import org.bukkit.entity.Player;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * The limit getters encode states as negative numbers: -1 means a global pool is waiting to
 * refill, -2 a player pool is waiting, -3 the restock time cannot be parsed and -4 no restock time
 * is configured; getStockLore turns these into lore text.
 */
public class LimitedSellProvider {

    /**
     * Maps "section.itemLoc" paths to 2 when the item config has sell-limit-player, or to 1 when
     * it has only sell-limit-global; items with neither key are absent, and getSellLimitMode
     * reports them as 0.
     */
    private final Map<String, Integer> itemModes = new HashMap<>();
    private Map<String, Integer> CASHED_GLOBAL_LIMITS = new HashMap<>(); // The current remaining global sell limit of each item
    /**
     * Remaining amount per item path, then per player; it is filled only when cache or
     * plugin.displayCache is set, and it is read by getCashedPlayerLimit.
     */
    private Map<String, Map<UUID, Integer>> CASHED_PLAYER_LIMITS = new HashMap<>();
    private Map<String, Long> GLOBAL_RESTOCK_TIMER = new HashMap<>(); // The date when the global limit will be restocked
    /**
     * Epoch-millisecond time at which each player's pool of an item refills, set by
     * restockPlayerItem to now plus the configured timeframe.
     */
    private Map<String, Map<UUID, Long>> PLAYER_RESTOCK_TIMER = new HashMap<>();
    /**
     * Keyed by item path and mode. For global items getLongLeftToRestock prefers this time over
     * GLOBAL_RESTOCK_TIMER; for player items it uses this map only when PLAYER_RESTOCK_TIMER has
     * no entry for the item.
     */
    private Map<ScheduleManager.Item, Long> restockSchedulers = new HashMap<>(); // The next fire time of each cron restock scheduler

    private final Database database;
    private final EconomyShopGUI plugin;
    /**
     * Created only when cache is true, and every use below is guarded by cache.
     */
    private SQLBatch sqlBatch;
    /**
     * True only for SQLite: the in-memory maps are then read as the current values and every write
     * is queued on sqlBatch. For other databases, reads go to the database unless a display read
     * can use plugin.displayCache.
     */
    private final boolean cache;

    /**
     * Modes are loaded before anything that iterates itemModes. Restock timers are loaded before
     * loadItemLimits, because getPlayerLimit and getSellLimit consult them when a loaded amount is
     * zero or less. The batch exists before loadItemLimits because those getters may write reset
     * amounts through setItemLimit and setPlayerLimit, which queue on it under SQLite.
     */
    public LimitedSellProvider(EconomyShopGUI plugin, Database db) {
        this.plugin = plugin;
        this.database = db;
        // Selecting SQLite chooses the batched, memory-first path; any other Database is written
        // to directly.
        this.cache = db instanceof SQLite;

        SendMessage.infoMessage(Lang.LOADING_LIMITED_SELL.get());
        loadLimitedSellModes();
        loadRestockTimes();
        if (cache)
            this.sqlBatch = new SQLBatch(plugin, this.database, SQLBatch.Type.SELL_LIMIT);
        // Must run before reloadOriginals, which rewrites the cached player maps of items whose
        // configured limit changed, and before the cron restocks, which write into those maps.
        if (cache || plugin.displayCache)
            this.loadItemLimits();
        // Reads the stored next fire times from the database and schedules the cron jobs; a fire
        // time that passed while the server was down is applied here.
        startRestockTimers();
        this.reloadOriginals();

        // Set only after every load step has returned.
        this.plugin.sellLimits = true;
    }

    /**
     * Re-reads the modes from config, then re-checks the original limits and the cron schedules.
     * Cached amounts and timeframe timers are left as they are. reloadRestockTimers passes the
     * live restockSchedulers map, so jobs already known are not scheduled again and past fire
     * times do not cause a second restock.
     */
    public void reload() {
        SendMessage.infoMessage(Lang.RELOADING_LIMITED_SELL.get());
        // Cleared because loadLimitedSellModes only adds entries, so items whose limit keys were
        // removed from config would otherwise keep their old mode.
        if (!itemModes.isEmpty()) itemModes.clear();
        this.loadLimitedSellModes();
        this.reloadOriginals();
        this.reloadRestockTimers();
    }

    private void startRestockTimers() {
        // Is an empty map when the database read fails, in which case every schedule is handled as
        // new.
        Map<ScheduleManager.Item, Long> CACHED_SCHEDULERS = getCachedSchedulers();
        int activeSchedulers = loadRestockTimers(CACHED_SCHEDULERS);
        if (activeSchedulers != 0)
            SendMessage.infoMessage("Completed loading " + activeSchedulers + " sell limit restock cron schedulers");
    }

    private void reloadRestockTimers() {
        // Passing restockSchedulers itself makes CACHED_SCHEDULERS and restockSchedulers the same
        // map inside loadRestockTimers.
        int activeSchedulers = loadRestockTimers(restockSchedulers);
        if (activeSchedulers != 0)
            SendMessage.infoMessage("Successfully reloaded " + activeSchedulers + " sell limit restock cron schedulers");
    }

    /**
     * For each limited item, builds its cron job, reconciles the returned next fire time with the
     * given map and counts the successes; the given map then becomes restockSchedulers. Items with
     * no frequency get null from scheduleJob and are skipped without being counted. Example: with
     * a stored time of 10:00, a restart at 11:00 and a cron next firing at 12:00, the item is
     * restocked once at startup and 12:00 is stored.
     */
    private int loadRestockTimers(Map<ScheduleManager.Item, Long> CACHED_SCHEDULERS) {
        // An AtomicInteger is used because the lambda cannot assign to a local counter.
        AtomicInteger jobs = new AtomicInteger(0);
        this.itemModes.forEach((item, mode) -> {
            ScheduleManager.Item i = new ScheduleManager.Item(item, mode);
            try {
                Date nextFire = scheduleJob(i);
                // Null means no frequency is configured for the mode, or a newly scheduled trigger
                // never fires again.
                if (nextFire == null) return;
                if (CACHED_SCHEDULERS.containsKey(i)) {
                    // At startup restockSchedulers is still the empty initial map. On reload it is
                    // the same map as CACHED_SCHEDULERS, so a stored fire time that has passed
                    // triggers an immediate restock only on the first load.
                    if (CACHED_SCHEDULERS.get(i) <= System.currentTimeMillis() && !restockSchedulers.containsKey(i)) {
                        // Immediately restock item
                        restockItem(item, mode, nextFire.getTime());
                        SendMessage.infoMessage("Successfully restocked item '" + item + "' for " + (mode == 1 ? "global" : "player") + " sell limit while cron schedule ended at "
                                + new Date(CACHED_SCHEDULERS.get(i)) + " when server was offline");
                    }
                    // The Long is unboxed, so this compares millisecond values. After a
                    // missed-fire restock the map still holds the old time, so it is replaced
                    // here.
                    if (CACHED_SCHEDULERS.get(i) != nextFire.getTime()) {
                        // Schedule change detected
                        SendMessage.infoMessage("Detected cron schedule change for item " + item + ", updating schedule with next fire time at " + nextFire);
                        CACHED_SCHEDULERS.put(i, nextFire.getTime());
                    }
                } else CACHED_SCHEDULERS.put(i, nextFire.getTime());
                // Under SQLite the time is persisted right away through the batch; other databases
                // get the whole map from saveSchedulers at stop.
                if (cache) this.sqlBatch.addQuery(new RestockScheduleQuery(i, CACHED_SCHEDULERS.get(i)));
                SendMessage.logDebugMessage("Successfully loaded cron restock schedule for item '" + item + "' for " + (mode == 1 ? "global" : "player")
                        + " sell limit with next schedule date at " + nextFire);
                jobs.incrementAndGet();
            } catch (RuntimeException e) {
                SendMessage.warnMessage("Invalid cron expression format with reason: '" + e.getCause().getMessage());
                SendMessage.errorItemShops(item);
            } catch (SchedulerException e) {
                SendMessage.warnMessage("A unknown error occurred while creating a new cron schedule");
                SendMessage.errorShops(i.section, i.path);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // On startup restockSchedulers stays the empty initial map until this assignment, so
        // during the loop scheduleJob treats every item as new and the missed-fire check is
        // allowed to run.
        this.restockSchedulers = CACHED_SCHEDULERS;
        return jobs.get();
    }

    /**
     * Reads the item's cron frequency for its mode and builds a RestockItemLimit job that carries
     * the item path and mode. The job is handed to the ScheduleManager only when restockSchedulers
     * does not know the item yet. Returns the trigger's next fire time, or null when no frequency
     * is set or a newly scheduled trigger has no next fire time. Job and trigger names are derived
     * from the item path within one group.
     */
    private Date scheduleJob(ScheduleManager.Item item) throws RuntimeException, SchedulerException {
        String cronSchedule = null;
        if (item.mode == 2) {
            cronSchedule = ConfigManager.getShop(item.section).getString(getItemLoc(item.getItemPath()) + ".auto-restock-player-sell-frequency");
            if (cronSchedule == null) return null;
            // Having both keys only produces a warning; scheduling continues with the frequency.
            if (ConfigManager.getShop(item.section).getString(getItemLoc(item.getItemPath()) + ".auto-restock-player-sell") != null) {
                SendMessage.warnMessage("A item cannot have a restock timeframe aswell as a restock frequency, using frequency as default...");
                SendMessage.errorShops(item.section, item.path);
            }
        } else if (item.mode == 1) {
            cronSchedule = ConfigManager.getShop(item.section).getString(getItemLoc(item.getItemPath()) + ".auto-restock-global-sell-frequency");
            if (cronSchedule == null) return null;
            if (ConfigManager.getShop(item.section).getString(getItemLoc(item.getItemPath()) + ".auto-restock-global-sell") != null) {
                SendMessage.warnMessage("A item cannot have a restock timeframe aswell as a restock frequency, using frequency as default...");
                SendMessage.errorShops(item.section, item.path);
            }
        }

        // The job data is how the job learns which item and which mode to refill.
        JobDetail job = JobBuilder.newJob(RestockItemLimit.class)
                .setJobData(new JobDataMap(ImmutableMap.of("item", item.getItemPath(), "mode", item.mode)))
                .withIdentity(item.getItemPath() + "_JOB", "ESGUI_RESTOCK_ITEM_LIMIT")
                .build();
        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity(item.getItemPath() + "_TRIGGER", "ESGUI_RESTOCK_ITEM_LIMIT")
                .withSchedule(CronScheduleBuilder.cronSchedule(cronSchedule))
                .build();

        // Items already in restockSchedulers, as happens on reload, are not handed to the
        // ScheduleManager again.
        if (!restockSchedulers.containsKey(item)) {
            // This is a new scheduler
            plugin.getScheduleManager().schedule(job, trigger);
            if (trigger.getNextFireTime() == null) {
                // Failed to schedule cron schedule as the cron schedule will never trigger again
                SendMessage.warnMessage("Failed to schedule cron expression as it will never fire again, for item " + item + " and schedule " + cronSchedule);
                SendMessage.errorShops(item.section, item.path);
                return null;
            }
        }
        return trigger.getNextFireTime();
    }

    /**
     * Get the cached schedule dates from the database
     *
     * @return {@code Map<ScheduleManager.Item, Long>} of next restock times from database
     */
    private Map<ScheduleManager.Item, Long> getCachedSchedulers() {
        // Stays empty when the read fails, so loading continues as though nothing was stored.
        Map<ScheduleManager.Item, Long> cached_schedulers = new HashMap<>();
        try {
            cached_schedulers = database.getSellLimitSchedulers();
        } catch (SQLException e) {
            SendMessage.errorMessage("Error occurred while getting item sell limit schedules from database");
            e.printStackTrace();
        }
        return cached_schedulers;
    }

    /**
     * Returns 2 for player limits, 1 for global limits and 0 for items without a sell limit.
     */
    public int getSellLimitMode(String itemPath) {
        return this.itemModes.get(itemPath) != null ? this.itemModes.get(itemPath) : 0;
    }

    /**
     * Walks every item of every shop. When both keys are present, the player limit takes
     * precedence.
     */
    private void loadLimitedSellModes() {
        for (String section : ConfigManager.getShops()) {
            for (String itemLoc : plugin.getConfigManager().getItemsRaw(section)) {
                // Paths have the form "section.itemLoc"; getItemLoc later splits them at the first
                // dot to find the config key.
                String itemPath = section + "." + itemLoc;

                if (ConfigManager.getShop(section).contains(getItemLoc(itemPath) + ".sell-limit-player")) {
                    this.itemModes.put(itemPath, 2);
                } else if (ConfigManager.getShop(section).contains(getItemLoc(itemPath) + ".sell-limit-global")) {
                    this.itemModes.put(itemPath, 1);
                }
            }
        }
    }

    /**
     * Seeds the in-memory pools from the database. For player items it reads every stored UUID and
     * resolves each one through getPlayerLimit, so an exhausted pool is reset or given a restock
     * timer during loading, and the value kept is getPlayerLimit's result. The finished map then
     * replaces anything setPlayerLimit wrote for that item during the loop. Global items go
     * through getSellLimit in the same way.
     */
    private void loadItemLimits() {
        this.itemModes.forEach((item, mode) -> {
            if (mode == 2) {
                try {
                    Map<UUID, Integer> stock = new HashMap<>();
                    for (String uuid : this.database.getPlayerSellLimits(item).keySet()) {
                        stock.put(UUID.fromString(uuid), this.getPlayerLimit(UUID.fromString(uuid), item));
                    }
                    CASHED_PLAYER_LIMITS.put(item, stock);
                } catch (SQLException e) {
                    SendMessage.errorMessage("Failed to load player item sell limit from database for item: " + item);
                    SendMessage.errorMessage(e.getClass().getName() + ": " + e.getMessage());
                }
            } else if (mode == 1)
                this.CASHED_GLOBAL_LIMITS.put(item, this.getSellLimit(item));
        });
    }

    /**
     * Performs the same rebuild as loadItemLimits, for callers outside the constructor.
     */
    public void reloadDisplayCache() {
        this.itemModes.forEach((item, mode) -> {
            if (mode == 2) {
                try {
                    Map<UUID, Integer> stock = new HashMap<>();
                    for (String uuid : this.database.getPlayerSellLimits(item).keySet()) {
                        stock.put(UUID.fromString(uuid), this.getPlayerLimit(UUID.fromString(uuid), item));
                    }
                    CASHED_PLAYER_LIMITS.put(item, stock);
                } catch (SQLException e) {
                    SendMessage.errorMessage("Failed to load player item sell limit from database for item: " + item);
                    SendMessage.errorMessage(e.getClass().getName() + ": " + e.getMessage());
                }
            } else if (mode == 1)
                this.CASHED_GLOBAL_LIMITS.put(item, this.getSellLimit(item));
        });
    }

    /**
     * Compares each item's configured limit with the "original" stored in the database. An item
     * with no stored original, or with 0, only records the configured value. When the two differ,
     * the new value becomes the original and every pool of that item is reset to it. Example:
     * stored 64 and config now 32, so the global amount is set to 32 both in the database and in
     * CASHED_GLOBAL_LIMITS.
     */
    private void reloadOriginals() {
        try {
            Map<String, Integer> originals = this.database.getOriginalLimits();
            this.itemModes.forEach((item, mode) -> {
                Integer previous = originals.get(item);
                // The mode decides which config key is recorded as the original.
                if (previous == null || previous == 0) this.database.setOriginalLimit(item, mode == 2 ? this.getPlayerSellLimit(item) : this.getGlobalSellLimit(item));
                else {
                    if (mode == 2) {
                        int original = this.getPlayerSellLimit(item);
                        // previous is an Integer and original an int, so this compares values, not
                        // references.
                        if (previous != original) {
                            SendMessage.logDebugMessage(Lang.PLAYER_SELL_LIMIT_CHANGE.get().replace("%path%", item));
                            this.database.setOriginalLimit(item, original);
                            this.database.setPlayerSellLimit(item, original);
                            if (cache || plugin.displayCache) {
                                Map<UUID, Integer> limits = new HashMap<>();
                                // Keeps the same set of players but gives each one the new limit;
                                // this relies on the item already having a cached map.
                                this.CASHED_PLAYER_LIMITS.get(item).keySet().forEach(uuid -> limits.put(uuid, original));
                                this.CASHED_PLAYER_LIMITS.put(item, limits);
                            }
                        }
                    } else if (mode == 1) {
                        int original = this.getGlobalSellLimit(item);
                        if (previous != original) {
                            SendMessage.logDebugMessage(Lang.GLOBAL_SELL_LIMIT_CHANGE.get().replace("%path%", item));
                            this.database.setOriginalLimit(item, original);
                            this.database.setSellLimit(item, original);
                            this.CASHED_GLOBAL_LIMITS.put(item, original);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception, including one raised for a single item, ends the whole forEach, so
            // later items are not checked in this pass.
            SendMessage.warnMessage("Failed to check for sell limit updates:");
            e.printStackTrace();
        }
    }

    /**
     * Replaces both timer maps with the stored ones. Each read has its own try, so on a failed
     * read that map keeps its previous content, which is empty at startup.
     */
    private void loadRestockTimes() {
        try {
            this.PLAYER_RESTOCK_TIMER = this.database.getPlayerSellLimitRestockTimes();
        } catch (SQLException e) {
            SendMessage.errorMessage("Error occurred while loading the restock times for player sell limits");
            e.printStackTrace();
        }

        try {
            this.GLOBAL_RESTOCK_TIMER = this.database.getSellLimitRestockTimes();
        } catch (SQLException e) {
            SendMessage.errorMessage("Error occurred while loading the restock times for global sell limits");
            e.printStackTrace();
        }
    }

    /**
     * With SQLite every change already sits in the batch, so only the final flush is needed. With
     * other databases, timers and cron fire times have been kept only in memory and are written
     * out in full here.
     */
    public void stop() {
        if (this.cache)
            this.sqlBatch.saveLast();
        else {
            long start = System.currentTimeMillis();
            SendMessage.logDebugMessage("Saving item sell limits to database, please wait...");
            this.saveRestockTimes();
            this.saveSchedulers();
            SendMessage.logDebugMessage("Finished saving sell limits to database in " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    // Saves the cron schedulers
    private void saveSchedulers() {
        try {
            this.database.setSellLimitSchedulers(restockSchedulers);
        } catch (SQLException e) {
            SendMessage.errorMessage("Error occurred while saving the sell limit restock schedulers");
            e.printStackTrace();
        }
    }

    /**
     * Each map is saved in its own try, so a failure on one still lets the other be written.
     */
    private void saveRestockTimes() {
        try {
            this.database.setPlayerSellLimitRestockTimes(PLAYER_RESTOCK_TIMER);
        } catch (SQLException e) {
            SendMessage.errorMessage("Error occurred while saving the player item sell restock times");
            e.printStackTrace();
        }

        try {
            this.database.setSellLimitRestockTimes(GLOBAL_RESTOCK_TIMER);
        } catch (SQLException e) {
            SendMessage.errorMessage("Error occurred while saving the global item sell restock times");
            e.printStackTrace();
        }
    }

    /**
     * Starts a global timeframe: now plus the parsed "auto-restock-global-sell" duration. Callers
     * treat the declared NullPointerException as "no timeframe configured" (-4) and a
     * ParseException as a bad format (-3).
     */
    private void restockGlobalItem(String itemPath) throws ParseException, NullPointerException {
        long timer = TimeUtils.getTime(ConfigManager.getShop(itemPath.split("\\.")[0]).getString(getItemLoc(itemPath) + ".auto-restock-global-sell")) + System.currentTimeMillis();
        GLOBAL_RESTOCK_TIMER.put(itemPath, timer);
        if (this.cache)
            this.sqlBatch.addQuery(new GlobalRestockTimerQuery(itemPath, timer));
    }

    /**
     * Player version of restockGlobalItem; it creates the item's inner map on first use.
     */
    private void restockPlayerItem(UUID playerUUID, String itemPath) throws ParseException, NullPointerException {
        long timer = TimeUtils.getTime(ConfigManager.getShop(itemPath.split("\\.")[0]).getString(getItemLoc(itemPath) + ".auto-restock-player-sell")) + System.currentTimeMillis();
        if (PLAYER_RESTOCK_TIMER.containsKey(itemPath))
            PLAYER_RESTOCK_TIMER.get(itemPath).put(playerUUID, timer);
        else {
            Map<UUID, Long> playerTimers = new HashMap<>();
            playerTimers.put(playerUUID, timer);
            PLAYER_RESTOCK_TIMER.put(itemPath, playerTimers);
        }
        if (this.cache)
            this.sqlBatch.addQuery(new PlayerRestockTimerQuery(itemPath, playerUUID.toString(), timer));
    }

    /**
     * Drops all timeframe timers from memory only; nothing is queued or written, and cron times
     * and amounts are untouched.
     */
    public void emptyCache() {
        PLAYER_RESTOCK_TIMER.clear();
        GLOBAL_RESTOCK_TIMER.clear();
    }

    /**
     * Uses the cron fire time for mode 1 when present and otherwise the timeframe timer. When
     * neither exists, getOrDefault returns null and unboxing it throws a NullPointerException,
     * which getSellLimit takes as the signal to start a new timeframe. Example: a cron due at
     * now+60000 gives 60000, and a timer that passed 5000 ms ago gives -5000.
     */
    private long getLongLeftToRestock(String itemPath) throws NullPointerException {
        return restockSchedulers.getOrDefault(new ScheduleManager.Item(itemPath, 1), GLOBAL_RESTOCK_TIMER.get(itemPath)) - System.currentTimeMillis();
    }

    public String getTimeLeftToRestock(String itemPath) {
        return TimeUtils.getReadableTime(getLongLeftToRestock(itemPath));
    }

    /**
     * The preference is the reverse of the global version: the timeframe map is used whenever it
     * holds the item, and the cron time only otherwise. A player missing from that map, or a
     * missing cron entry, unboxes null and throws a NullPointerException, which getPlayerLimit
     * takes as "start a timer".
     */
    private long getLongLeftToRestock(UUID playerUUID, String itemPath) throws NullPointerException {
        if (PLAYER_RESTOCK_TIMER.containsKey(itemPath))
            return PLAYER_RESTOCK_TIMER.get(itemPath).get(playerUUID) - System.currentTimeMillis();
        else
            return restockSchedulers.get(new ScheduleManager.Item(itemPath, 2)) - System.currentTimeMillis();
    }

    public String getTimeLeftToRestock(UUID playerUUID, String itemPath) {
        return TimeUtils.getReadableTime(getLongLeftToRestock(playerUUID, itemPath));
    }

    /**
     * Returns raw milliseconds for the item's mode. The helpers' NullPointerException is not
     * caught here.
     */
    public long getTimeLeftToRestock(ShopItem shopItem, UUID playerUUID) {
        if (shopItem.getLimitedSellMode() == 1) return getLongLeftToRestock(shopItem.getItemPath());
        else if (shopItem.getLimitedSellMode() == 2) return getLongLeftToRestock(playerUUID, shopItem.getItemPath());
        // Returns -1 when the item has no sell limit mode.
        return -1;
    }

    /**
     * Configured global limit, or 0 when the key is missing; the shop section is the text before
     * the first dot.
     */
    private int getGlobalSellLimit(String itemPath) {
        return ConfigManager.getShop(itemPath.split("\\.")[0]).getInt(getItemLoc(itemPath) + ".sell-limit-global", 0);
    }

    public int getPlayerSellLimit(String itemPath) {
        return ConfigManager.getShop(itemPath.split("\\.")[0]).getInt(getItemLoc(itemPath) + ".sell-limit-player", 0);
    }

    /**
     * Always updates the in-memory global amount, then either queues the value (SQLite) or writes
     * it straight to the database.
     */
    private void setItemLimit(String itemPath, int amount) {
        CASHED_GLOBAL_LIMITS.put(itemPath, amount);
        if (this.cache)
            this.sqlBatch.addQuery(new ItemStockQuery(itemPath, amount));
        else this.database.setSellLimit(itemPath, amount);
    }

    public int getSellLimit(String itemPath) {
        return getSellLimit(itemPath, false);
    }

    /**
     * Returns the remaining global amount when it is positive. At zero or below, it returns -1
     * while a restock time lies ahead. Once that time has passed, the timer is dropped and the
     * amount is reset to the configured limit, which is returned. With no time at all, a new
     * timeframe starts and -1 is returned, or -3 or -4 when the timeframe cannot be parsed or is
     * missing. Example: amount 0 and a cron firing in 30 s gives -1; 30 s later the configured 100
     * is stored and returned.
     */
    public int getSellLimit(String itemPath, boolean display) {
        int limit = this.getCashedGlobalLimit(itemPath, display);
        if (limit <= 0) {
            try {
                if (this.getLongLeftToRestock(itemPath) > 0) return -1;
                else {
                    // Removing the expired timer makes the next exhaustion start a fresh
                    // timeframe.
                    GLOBAL_RESTOCK_TIMER.remove(itemPath);
                    int baseLimit = this.getGlobalSellLimit(itemPath);
                    this.setItemLimit(itemPath, baseLimit);
                    SendMessage.logDebugMessage(Lang.RESTOCKED_GLOBAL_SELL_LIMIT.get().replace("%path%", itemPath));
                    return baseLimit;
                }
            } catch (NullPointerException npe) {
                try {
                    this.restockGlobalItem(itemPath);
                    SendMessage.logDebugMessage(Lang.RESTOCKING_GLOBAL_SELL_LIMIT.get().replace("%path%", itemPath));
                    return -1;
                } catch (ParseException e) {
                    SendMessage.errorMessage("Invalid time format for global sell restock time of item '" + itemPath + "', you need to specify a format like '00:05:00'(HH:mm:ss)");
                    return -3;
                } catch (NullPointerException e) {
                    return -4;
                }
            }
        }
        return limit;
    }

    /**
     * Sets the pool for the item's mode; with mode 2 and a null player, all cached players of the
     * item are set.
     */
    public void setLimit(ShopItem shopItem, UUID playerUUID, int amount) {
        if (shopItem.getLimitedSellMode() == 2)
            this.setPlayerLimit(playerUUID, shopItem.getItemPath(), amount);
        else if (shopItem.getLimitedSellMode() == 1)
            this.setItemLimit(shopItem.getItemPath(), amount);
        // Only exactly zero starts the timeframe here; a pool driven below zero waits for a limit
        // getter to start its timer.
        if (amount == 0)
            this.restockItems(shopItem, playerUUID);
    }

    // Restock item immediately
    public void restockItem(String item, int mode, long next) {
        // Records the next cron fire time, then resets the pool for the mode to the configured
        // limit.
        ScheduleManager.Item scheduledItem = new ScheduleManager.Item(item, mode);
        restockSchedulers.put(scheduledItem, next);
        if (this.cache)
            this.sqlBatch.addQuery(new RestockScheduleQuery(scheduledItem, next));
        if (mode == 2) {
            int baseStock = this.getPlayerSellLimit(item);
            // A null player stands for every player: updateCashedPlayerLimit replaces all cached
            // amounts and, on MySQL, the database call without a player is used.
            this.setPlayerLimit(null, item, baseStock);
        } else if (mode == 1) {
            int baseStock = this.getGlobalSellLimit(item);
            this.setItemLimit(item, baseStock);
        }
    }

    /**
     * Starts timeframe timers for the item's mode. With a null player, one timer starts for each
     * player in the item's cached map. A missing cached map or a missing timeframe ends in the
     * empty NullPointerException catch, so nothing starts.
     */
    private void restockItems(ShopItem shopItem, UUID playerUUID) {
        try {
            if (shopItem.getLimitedSellMode() == 2) {
                if (playerUUID == null) {
                    for (UUID uuid : this.CASHED_PLAYER_LIMITS.get(shopItem.getItemPath()).keySet()) {
                        this.restockPlayerItem(uuid, shopItem.getItemPath());
                    }
                } else {
                    this.restockPlayerItem(playerUUID, shopItem.getItemPath());
                }
            } else if (shopItem.getLimitedSellMode() == 1) {
                this.restockGlobalItem(shopItem.getItemPath());
            }
        } catch (ParseException e) {
            SendMessage.errorMessage("Could not get the restock time of item '" + shopItem.getItemPath() + "', you need to specify a format like '00:05:00'(HH:mm:ss)");
        } catch (NullPointerException e) { // getTime(): No time configured
        }
    }

    // When a player sells this item, subtract the sold amount from the limit
    public void sellItems(ShopItem shopItem, UUID playerUUID, int amount, boolean onlySell) {
        // Subtracts without clamping, so the pool can go below zero. With onlySell, the
        // restock-aware getter runs afterwards and starts a restock timer once the pool is at or
        // below zero. Example: with 3 left and 5 sold, the pool becomes -2 and a timer begins.
        if (shopItem.getLimitedSellMode() == 2) {
            this.setPlayerLimit(playerUUID, shopItem.getItemPath(), getCashedPlayerLimit(shopItem.getItemPath(), playerUUID, false) - amount);
            if (onlySell) getPlayerLimit(playerUUID, shopItem.getItemPath());
        } else if (shopItem.getLimitedSellMode() == 1) {
            this.setItemLimit(shopItem.getItemPath(), getCashedGlobalLimit(shopItem.getItemPath(), false) - amount);
            if (onlySell) getSellLimit(shopItem.getItemPath());
        }
    }

    /**
     * Works like sellItems but clamps the amount to what is left, and returns the amount left
     * before the sale, or -5 when the item has no mode. Example: with 10 left and 15 offered, 10
     * are taken, the pool becomes 0 and 10 is returned. A negative pool is set to 0, because the
     * amount is clamped down to it.
     */
    public int sellItemsSafe(ShopItem shopItem, UUID playerUUID, int amount, boolean onlySell) {
        int limit = -5;
        if (shopItem.getLimitedSellMode() == 2) {
            limit = getCashedPlayerLimit(shopItem.getItemPath(), playerUUID, false);
            if (limit < amount)
                amount = limit;
            this.setPlayerLimit(playerUUID, shopItem.getItemPath(), limit - amount);
            if (onlySell) getPlayerLimit(playerUUID, shopItem.getItemPath());
        } else if (shopItem.getLimitedSellMode() == 1) {
            limit = getCashedGlobalLimit(shopItem.getItemPath(), false);
            if (limit < amount)
                amount = limit;
            this.setItemLimit(shopItem.getItemPath(), limit - amount);
            if (onlySell) getSellLimit(shopItem.getItemPath());
        }
        return limit;
    }

    /**
     * Resets pools at a scope chosen by which arguments are null: one item (section and itemLoc
     * set), every item of one section (itemLoc null) or every shop (section null). A null
     * playerUUID means all players for player-mode items. The single-item scope writes the
     * configured value back, while the two bulk scopes remove cached entries and timers, run a
     * clearing query and flush the batch at the end.
     */
    public void resetItemLinit(String section, String itemLoc, UUID playerUUID, int itemStockMode) { // Use sparingly, this may touch many database entries
        if (section != null && itemLoc != null) {
            if (itemStockMode == 2) {
                this.setPlayerLimit(playerUUID, section + "." + itemLoc, getPlayerSellLimit(section + "." + itemLoc));
                if (PLAYER_RESTOCK_TIMER.containsKey(section + "." + itemLoc)) {
                    // Without a player the item's whole timer map is removed; otherwise only that
                    // player's timer is.
                    if (playerUUID == null) PLAYER_RESTOCK_TIMER.remove(section + "." + itemLoc);
                    else PLAYER_RESTOCK_TIMER.get(section + "." + itemLoc).remove(playerUUID);
                }
            } else if (itemStockMode == 1) {
                this.setItemLimit(section + "." + itemLoc, getGlobalSellLimit(section + "." + itemLoc));
                GLOBAL_RESTOCK_TIMER.remove(section + "." + itemLoc);
            }
        } else {
            if (section == null) { // We need to reset EVERY shops
                if (itemStockMode == 2) {
                    if (playerUUID != null) { // Need to remove everything from the database with that playerUUID
                        Query query = new RemovePlayerStockQuery(playerUUID.toString(), null);
                        if (this.cache)
                            this.sqlBatch.addQuery(query);
                        else this.database.executeQuery(SQLBatch.Type.SELL_LIMIT, query);

                        if (cache || plugin.displayCache) {
                            // Only the inner maps change while iterating, so the key set needs no
                            // copy.
                            for (String item : CASHED_PLAYER_LIMITS.keySet())
                                CASHED_PLAYER_LIMITS.get(item).remove(playerUUID);
                        }
                        for (String item : PLAYER_RESTOCK_TIMER.keySet())
                            PLAYER_RESTOCK_TIMER.get(item).remove(playerUUID);
                    } else {
                        Query query = new ClearPlayerStockQuery();
                        if (this.cache)
                            this.sqlBatch.addQuery(query);
                        else this.database.executeQuery(SQLBatch.Type.SELL_LIMIT, query);

                        if (cache || plugin.displayCache) CASHED_PLAYER_LIMITS.clear();
                        PLAYER_RESTOCK_TIMER.clear();
                    }
                } else if (itemStockMode == 1) {
                    Query query = new ClearStockQuery();
                    if (this.cache)
                        this.sqlBatch.addQuery(query);
                    else this.database.executeQuery(SQLBatch.Type.SELL_LIMIT, query);

                    if (cache || plugin.displayCache) CASHED_GLOBAL_LIMITS.clear();
                    GLOBAL_RESTOCK_TIMER.clear();
                }
            } else if (itemLoc == null) {
                if (itemStockMode == 2) {
                    if (playerUUID != null) {
                        Query query = new RemovePlayerStockQuery(playerUUID.toString(), section);
                        if (this.cache)
                            this.sqlBatch.addQuery(query);
                        else this.database.executeQuery(SQLBatch.Type.SELL_LIMIT, query);

                        if (cache || plugin.displayCache) {
                            for (String item : CASHED_PLAYER_LIMITS.keySet()) {
                                if (!item.split("\\.")[0].equals(section)) continue;
                                CASHED_PLAYER_LIMITS.get(item).remove(playerUUID);
                            }
                        }
                        for (String item : PLAYER_RESTOCK_TIMER.keySet()) {
                            if (!item.split("\\.")[0].equals(section)) continue;
                            PLAYER_RESTOCK_TIMER.get(item).remove(playerUUID);
                        }
                    } else {
                        Query query = new RemovePlayerStocksQuery(section);
                        if (this.cache)
                            this.sqlBatch.addQuery(query);
                        else this.database.executeQuery(SQLBatch.Type.SELL_LIMIT, query);

                        if (cache || plugin.displayCache) {
                            for (String item : CASHED_PLAYER_LIMITS.keySet()) {
                                if (!item.split("\\.")[0].equals(section)) continue;
                                CASHED_PLAYER_LIMITS.get(item).clear();
                            }
                        }
                        for (String item : PLAYER_RESTOCK_TIMER.keySet()) {
                            if (!item.split("\\.")[0].equals(section)) continue;
                            PLAYER_RESTOCK_TIMER.get(item).clear();
                        }
                    }
                } else if (itemStockMode == 1) {
                    Query query = new RemoveStockQuery(section);
                    if (this.cache)
                        this.sqlBatch.addQuery(query);
                    else this.database.executeQuery(SQLBatch.Type.SELL_LIMIT, query);

                    if (cache || plugin.displayCache) {
                        // The keys are copied because entries are removed from the map being
                        // iterated; a direct loop over keySet would throw
                        // ConcurrentModificationException.
                        for (String item : new ArrayList<>(CASHED_GLOBAL_LIMITS.keySet())) {
                            if (!item.split("\\.")[0].equals(section)) continue;
                            CASHED_GLOBAL_LIMITS.remove(item);
                        }
                    }
                    for (String item : new ArrayList<>(GLOBAL_RESTOCK_TIMER.keySet())) {
                        if (!item.split("\\.")[0].equals(section)) continue;
                        GLOBAL_RESTOCK_TIMER.remove(item);
                    }
                }
            }
            // Bulk resets flush the batch at once instead of waiting for stop.
            if (this.cache) this.sqlBatch.saveLast();
        }
    }

    /**
     * A null player sets every cached player of the item to newStock; this is skipped when the
     * item has no cached map. A named player is set, and the item map is created on first use.
     * Under SQLite the matching query is also queued.
     */
    private void updateCashedPlayerLimit(String itemPath, UUID playerUUID, int newStock) {
        if (playerUUID == null) {
            if (this.cache)
                this.sqlBatch.addQuery(new UpdatePlayerStockQuery(itemPath, newStock));

            try {
                CASHED_PLAYER_LIMITS.get(itemPath).replaceAll((uuid, stock) -> newStock);
            } catch (NullPointerException ignored) { }
        } else {
            if (this.cache)
                this.sqlBatch.addQuery(new PlayerStockQuery(itemPath, playerUUID.toString(), newStock));

            try {
                CASHED_PLAYER_LIMITS.get(itemPath).put(playerUUID, newStock);
            } catch (NullPointerException e) {
                Map<UUID, Integer> stock = new HashMap<>();
                stock.put(playerUUID, newStock);
                CASHED_PLAYER_LIMITS.put(itemPath, stock);
            }
        }
    }

    /**
     * Memory is read under SQLite, or for display reads when displayCache is on; a missing item
     * map or a missing player falls through to the database. If the database read fails, the
     * player is reset to the configured limit, and that limit is returned.
     */
    private int getCashedPlayerLimit(String itemPath, UUID playerUUID, boolean display) {
        if (this.cache || (display && plugin.displayCache)) {
            try {
                if (CASHED_PLAYER_LIMITS.get(itemPath).containsKey(playerUUID)) {
                    return CASHED_PLAYER_LIMITS.get(itemPath).get(playerUUID);
                }
            } catch (NullPointerException ignored) {
            }
        }
        // We need to load the stock from database
        try {
            return database.getPlayerSellLimit(playerUUID, itemPath);
        } catch (SQLException e) {
            int baseStock = this.getPlayerSellLimit(itemPath);
            this.setPlayerLimit(playerUUID, itemPath, baseStock);
            return baseStock;
        }
    }

    /**
     * Global counterpart of getCashedPlayerLimit: a cache miss reads the database, and a failed
     * read resets the item to its configured limit.
     */
    private int getCashedGlobalLimit(String itemPath, boolean display) {
        if (this.cache || (display && plugin.displayCache)) {
            Integer CACHE = CASHED_GLOBAL_LIMITS.get(itemPath);
            if (CACHE != null) return CACHE;
        }
        // We need to load the stock from database
        try {
            return database.getSellLimit(itemPath);
        } catch (SQLException e) {
            int baseStock = this.getGlobalSellLimit(itemPath);
            this.setItemLimit(itemPath, baseStock);
            return baseStock;
        }
    }

    // Return if the displayed stock is greater than zero, or what the lore needs to be displayed
    public String getStockLore(ShopItem shopItem, Player p, int displayStock) {
        // The displayed amount cannot exceed the remaining sell limit
        int stock = Math.min(displayStock, this.getItemLimit(shopItem, p.getUniqueId(), true));

        // Example: with displayStock 64 and 10 left, the lore shows 10. With 0 left and a global
        // timer running, the getter returns -1 and the countdown is shown. Values below -4 that
        // are not handled above show the infinity sign.
        if (stock >= 0) return Lang.CURRENT_SELL_LIMIT.get().replace("%limit%", String.valueOf(stock));
        else if (stock == -1) return Lang.RESTOCKING_SELL_LIMIT.get().replace("%time%", this.getTimeLeftToRestock(shopItem.getItemPath()));
        else if (stock == -2) return Lang.RESTOCKING_SELL_LIMIT.get().replace("%time%", this.getTimeLeftToRestock(p.getUniqueId(), shopItem.getItemPath()));
        else if (stock == -3 || stock == -4) return Lang.REACHED_SELL_LIMIT.get();
        else return "\u221e";
    }

    /**
     * Non-display read, so the in-memory pools are used only under SQLite.
     */
    public int getItemLimit(ShopItem shopItem, UUID playerUUID, boolean withRestock) {
        return getItemLimit(shopItem, playerUUID, withRestock, false);
    }

    /**
     * withRestock selects the getters that may reset pools or start restock timers; without it the
     * raw amount is returned, and that amount can be zero or negative.
     */
    public int getItemLimit(ShopItem shopItem, UUID playerUUID, boolean withRestock, boolean display) {
        if (shopItem.getLimitedSellMode() == 2) return withRestock ? this.getPlayerLimit(playerUUID, shopItem.getItemPath(), display) : this.getCashedPlayerLimit(shopItem.getItemPath(), playerUUID, display);
        else if (shopItem.getLimitedSellMode() == 1) return withRestock ? this.getSellLimit(shopItem.getItemPath(), display) : this.getCashedGlobalLimit(shopItem.getItemPath(), display);
        // Returned for items with neither mode; getStockLore's minimum then keeps displayStock
        // whenever displayStock is smaller.
        return 123456789;
    }

    /**
     * Memory is updated when SQLite or displayCache is in use. The database is written directly
     * only for MySQL; SQLite writes reach it through the queries that updateCashedPlayerLimit
     * queues.
     */
    private void setPlayerLimit(UUID playerUUID, String itemPath, int amount) {
        if (this.cache || plugin.displayCache)
            this.updateCashedPlayerLimit(itemPath, playerUUID, amount);
        if (this.database instanceof MySQL) {
            if (playerUUID == null) this.database.setPlayerSellLimit(itemPath, amount);
            else this.database.setPlayerSellLimit(playerUUID, itemPath, amount);
        }
    }

    public int getPlayerLimit(UUID playerUUID, String itemPath) {
        return getPlayerLimit(playerUUID, itemPath, false);
    }

    /**
     * Player counterpart of getSellLimit, returning -2 instead of -1 while a refill is pending.
     */
    public int getPlayerLimit(UUID playerUUID, String itemPath, boolean display) {
        int limit = this.getCashedPlayerLimit(itemPath, playerUUID, display);
        if (limit <= 0) { // Player reached his sell limit of this item, so check if the player has to wait for it to restock for him
            try {
                if (this.getLongLeftToRestock(playerUUID, itemPath) > 0) return -2;
                else {
                    // Drops only this player's timer, so the player's next exhaustion starts a new
                    // one.
                    PLAYER_RESTOCK_TIMER.get(itemPath).remove(playerUUID);
                    int baseLimit = this.getPlayerSellLimit(itemPath);
                    this.setPlayerLimit(playerUUID, itemPath, baseLimit);
                    SendMessage.logDebugMessage(Lang.RESTOCKED_PLAYER_SELL_LIMIT.get().replace("%path%", itemPath).replace("%playerUUID%", String.valueOf(playerUUID)));
                    return baseLimit;
                }
            } catch (NullPointerException npe) {
                try {
                    this.restockPlayerItem(playerUUID, itemPath);
                    SendMessage.logDebugMessage(Lang.RESTOCKING_PLAYER_SELL_LIMIT.get().replace("%path%", itemPath).replace("%playerUUID%", String.valueOf(playerUUID)));
                    return -2;
                } catch (ParseException e) {
                    SendMessage.errorMessage("Invalid time format for player sell restock time of item '" + itemPath + "', you need to specify a format like '00:05:00'(HH:mm:ss)");
                    return -3;
                } catch (NullPointerException e) { //  No time configured
                    return -4;
                }
            }
        }
        else return limit;
    }

    /**
     * Splits only at the first dot, so the item part may contain further dots; category shops keep
     * their items under "pages.". Example: "tools.page1.items.2" gives "pages.page1.items.2" in a
     * category shop and "page1.items.2" otherwise. A path without a dot makes path[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private String getItemLoc(String itemPath) {
        String[] path = itemPath.split("\\.", 2);
        return (plugin.getShopType(path[0]) == ShopType.CATEGORY ? "pages." : "") + path[1];
    }
}
