package me.dramerio.economyshopgui.providers;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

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
 * The stock limits of the shop items: how many units of an item can still be bought, by everyone
 * together (mode 1, the item's "stock-limit-global") or by each player (mode 2,
 * "stock-limit-player", which wins when both are set). A used-up stock is restocked to its limit
 * once the item's "auto-restock-global" or "auto-restock-player" time (HH:mm:ss) has passed, or
 * when its cron schedule "auto-restock-global-frequency" or "auto-restock-player-frequency" fires.
 * As with the sell limits, SQLite keeps the stock in memory and writes it through a batch, and
 * MySQL is written at once.
 */
public class LimitedStockProvider {

    /** The Quartz group of the stock's cron restock jobs. */
    public static final String JOB_GROUP = "ESGUI_RESTOCK_ITEM_STOCK";

    /** Maps an item path to its mode: 1 for global, 2 for player. */
    private final Map<String, Integer> itemModes = new HashMap<>();
    /** With SQLite, the global stock of the items read or changed so far. */
    private final Map<String, Integer> globalStock = new HashMap<>();
    /** With SQLite, each player's stock of the items read or changed so far. */
    private final Map<String, Map<UUID, Integer>> playerStock = new HashMap<>();
    /** When a used-up global stock is restocked, in epoch milliseconds. */
    private Map<String, Long> globalRestockTimer = new HashMap<>();
    /** When a player's used-up stock of an item is restocked, in epoch milliseconds. */
    private Map<String, Map<UUID, Long>> playerRestockTimer = new HashMap<>();
    /** The next fire time of each cron restock schedule. */
    private final Map<ScheduleManager.Item, Long> restockSchedulers = new HashMap<>();

    private final EconomyShopGUI plugin;
    private final Database database;
    private final boolean cache;
    private SQLBatch sqlBatch;

    public LimitedStockProvider(EconomyShopGUI plugin, Database database) {
        this.plugin = plugin;
        this.database = database;
        this.cache = database instanceof SQLite;

        SendMessage.infoMessage(Lang.LOADING_LIMITED_STOCK.get());
        loadItemStockModes();
        loadRestockTimes();
        if (this.cache)
            this.sqlBatch = new SQLBatch(plugin, database, SQLBatch.Type.STOCK);
        loadRestockSchedulers(getCachedSchedulers());
        reloadOriginals();
        this.plugin.itemStockLore = true;
    }

    /**
     * Reads the items' modes and limits again; cron schedules of new items start, those already
     * running stay as they are.
     */
    public void reload() {
        SendMessage.infoMessage(Lang.RELOADING_LIMITED_STOCK.get());
        this.itemModes.clear();
        loadItemStockModes();
        reloadOriginals();
        loadRestockSchedulers(Collections.emptyMap());
    }

    /**
     * Writes what is not stored yet: the batch with SQLite, the restock times with MySQL, and the
     * next fire times of the cron schedules.
     */
    public void stop() {
        try {
            if (this.cache) this.sqlBatch.saveLast();
            else {
                this.database.setItemRestockTimes(this.globalRestockTimer);
                this.database.setPlayerRestockTimes(this.playerRestockTimer);
            }
            this.database.setItemStockSchedulers(this.restockSchedulers);
        } catch (SQLException e) {
            SendMessage.errorMessage("Error occurred while saving the item stock restock times");
            e.printStackTrace();
        }
    }

    /**
     * Forgets the stock and restock times held in memory.
     */
    public void emptyCache() {
        this.globalStock.clear();
        this.playerStock.clear();
        this.globalRestockTimer.clear();
        this.playerRestockTimer.clear();
    }

    /**
     * 0 means the item has no stock limit.
     */
    public int getItemStockMode(String itemPath) {
        return this.itemModes.getOrDefault(itemPath, 0);
    }

    /**
     * The global stock of the item as it is stored; its configured limit when none is stored.
     */
    public int getItemStock(String itemPath) {
        return getStored(itemPath, 1, null);
    }

    /**
     * Sets the item's stock in the mode: its global stock (mode 1), or a player's (mode 2; a null
     * player sets every player who has a stock of the item). A pending restock is dropped.
     */
    public void setItemStock(String itemPath, UUID playerUUID, int mode, int amount) {
        if (mode == 1) {
            if (this.cache) {
                this.globalStock.put(itemPath, amount);
                this.sqlBatch.addQuery(new ItemStockQuery(itemPath, amount));
            } else this.database.setItemStock(itemPath, amount);
            this.globalRestockTimer.remove(itemPath);
        } else if (playerUUID == null) {
            if (this.cache) {
                if (this.playerStock.containsKey(itemPath)) this.playerStock.get(itemPath).replaceAll((uuid, stock) -> amount);
                this.sqlBatch.addQuery(new UpdatePlayerStockQuery(itemPath, amount));
            } else this.database.setPlayerStockAmount(itemPath, amount);
            this.playerRestockTimer.remove(itemPath);
        } else {
            if (this.cache) {
                this.playerStock.computeIfAbsent(itemPath, item -> new HashMap<>()).put(playerUUID, amount);
                this.sqlBatch.addQuery(new PlayerStockQuery(itemPath, playerUUID.toString(), amount));
            } else this.database.setPlayerStockAmount(playerUUID, itemPath, amount);
            if (this.playerRestockTimer.containsKey(itemPath)) this.playerRestockTimer.get(itemPath).remove(playerUUID);
        }
    }

    /**
     * How many units of the item the player can buy now, after restocking a used-up stock whose
     * restock time has passed; Integer.MAX_VALUE for an item without a stock limit.
     */
    public int getStock(ShopItem shopItem, UUID playerUUID) {
        int mode = getItemStockMode(shopItem.getItemPath());
        if (mode == 0) return Integer.MAX_VALUE;
        return getStock(shopItem.getItemPath(), mode, mode == 2 ? playerUUID : null);
    }

    /**
     * Takes the bought amount from the item's stock; a stock that is used up then starts its
     * restock time.
     */
    public void buyItems(ShopItem shopItem, UUID playerUUID, int amount) {
        String itemPath = shopItem.getItemPath();
        int mode = getItemStockMode(itemPath);
        if (mode == 0) return;
        UUID uuid = mode == 2 ? playerUUID : null;
        setItemStock(itemPath, uuid, mode, getStored(itemPath, mode, uuid) - amount);
        getStock(itemPath, mode, uuid);
    }

    /**
     * The item's stock line in the shop: the stock the player can buy, else when it restocks, else
     * that it is out of stock.
     */
    public String getStockLore(ShopItem shopItem, Player p) {
        int stock = getStock(shopItem, p.getUniqueId());
        if (stock > 0) return Lang.CURRENT_STOCK.get().replace("%stock%", String.valueOf(stock));
        long time = getTimeLeftToRestock(shopItem, p.getUniqueId());
        return time < 0 ? Lang.OUT_OF_STOCK.get() : Lang.RESTOCKING_STOCK.get().replace("%time%", TimeUtils.getReadableTime(time));
    }

    /**
     * Milliseconds until the player's used-up stock of the item is restocked, by its restock time
     * or else its cron schedule; -1 when nothing will restock it.
     */
    public long getTimeLeftToRestock(ShopItem shopItem, UUID playerUUID) {
        int mode = getItemStockMode(shopItem.getItemPath());
        Long time = getRestockTimer(shopItem.getItemPath(), mode == 2 ? playerUUID : null);
        if (time == null) time = this.restockSchedulers.get(new ScheduleManager.Item(shopItem.getItemPath(), mode));
        return time == null ? -1 : Math.max(0, time - System.currentTimeMillis());
    }

    /**
     * Restocks the item to its limit, for everyone in mode 2, when its cron schedule fires; next
     * is when the schedule fires again.
     */
    public void restockItem(String itemPath, int mode, long next) {
        ScheduleManager.Item item = new ScheduleManager.Item(itemPath, mode);
        this.restockSchedulers.put(item, next);
        if (this.cache) this.sqlBatch.addQuery(new RestockScheduleQuery(item, next));
        setItemStock(itemPath, null, mode, getLimit(itemPath, mode));
    }

    /**
     * A null section resets every shop, a null itemLoc one whole shop, and otherwise a single
     * item, to its configured limit. A null playerUUID covers all players. Mode 2 resets player
     * stock, mode 1 the global stock.
     */
    public void resetItemStock(String section, String itemLoc, UUID playerUUID, int mode) {
        if (section != null && itemLoc != null) {
            String itemPath = section + "." + itemLoc;
            setItemStock(itemPath, mode == 2 ? playerUUID : null, mode, getLimit(itemPath, mode));
            return;
        }
        Predicate<String> inScope = itemPath -> section == null || itemPath.startsWith(section + ".");
        Query query;
        if (mode == 1) {
            query = section == null ? new ClearStockQuery() : new RemoveStockQuery(section);
            this.globalStock.keySet().removeIf(inScope);
            this.globalRestockTimer.keySet().removeIf(inScope);
        } else {
            query = playerUUID != null ? new RemovePlayerStockQuery(playerUUID.toString(), section)
                    : section == null ? new ClearPlayerStockQuery() : new RemovePlayerStocksQuery(section);
            forget(this.playerStock, inScope, playerUUID);
            forget(this.playerRestockTimer, inScope, playerUUID);
        }
        if (this.cache) {
            this.sqlBatch.addQuery(query);
            this.sqlBatch.saveLast();
        } else this.database.executeQuery(SQLBatch.Type.STOCK, query);
    }

    private static <V> void forget(Map<String, Map<UUID, V>> map, Predicate<String> items, UUID playerUUID) {
        map.forEach((itemPath, players) -> {
            if (!items.test(itemPath)) return;
            if (playerUUID == null) players.clear();
            else players.remove(playerUUID);
        });
    }

    /**
     * The stock of the item, a player's (mode 2) or the global one (a null player): a used-up stock
     * is restocked when its restock time has passed, or starts that time when it has none yet.
     */
    private int getStock(String itemPath, int mode, UUID playerUUID) {
        int stock = getStored(itemPath, mode, playerUUID);
        if (stock > 0) return stock;
        Long timer = getRestockTimer(itemPath, playerUUID);
        if (timer == null) {
            startRestockTimer(itemPath, mode, playerUUID);
            return stock;
        }
        if (timer > System.currentTimeMillis()) return stock;
        int limit = getLimit(itemPath, mode);
        setItemStock(itemPath, playerUUID, mode, limit);
        return limit;
    }

    /**
     * The stock as it is stored. With SQLite the memory holds it once read; the database is read
     * after the batch is written. A stock that isn't stored yet starts at the configured limit.
     */
    private int getStored(String itemPath, int mode, UUID playerUUID) {
        if (this.cache) {
            Integer stock = playerUUID == null ? this.globalStock.get(itemPath)
                    : this.playerStock.getOrDefault(itemPath, Collections.emptyMap()).get(playerUUID);
            if (stock != null) return stock;
            this.sqlBatch.saveLast();
        }
        try {
            int stock = playerUUID == null ? this.database.getItemStock(itemPath) : this.database.getPlayerStockAmount(playerUUID, itemPath);
            if (this.cache) {
                if (playerUUID == null) this.globalStock.put(itemPath, stock);
                else this.playerStock.computeIfAbsent(itemPath, item -> new HashMap<>()).put(playerUUID, stock);
            }
            return stock;
        } catch (SQLException e) {
            int limit = getLimit(itemPath, mode);
            setItemStock(itemPath, playerUUID, mode, limit);
            return limit;
        }
    }

    private Long getRestockTimer(String itemPath, UUID playerUUID) {
        return playerUUID == null ? this.globalRestockTimer.get(itemPath)
                : this.playerRestockTimer.getOrDefault(itemPath, Collections.emptyMap()).get(playerUUID);
    }

    /**
     * Starts the item's restock time, unless it has none or a cron schedule restocks it.
     */
    private void startRestockTimer(String itemPath, int mode, UUID playerUUID) {
        String time = getKey(itemPath, "auto-restock-" + who(mode));
        if (time == null || this.restockSchedulers.containsKey(new ScheduleManager.Item(itemPath, mode))) return;
        long timer;
        try {
            timer = TimeUtils.getTime(time) + System.currentTimeMillis();
        } catch (ParseException e) {
            SendMessage.errorMessage("Invalid time format for the stock restock time of item '" + itemPath + "', you need to specify a format like '00:05:00'(HH:mm:ss)");
            return;
        }
        if (playerUUID == null) {
            this.globalRestockTimer.put(itemPath, timer);
            if (this.cache) this.sqlBatch.addQuery(new GlobalRestockTimerQuery(itemPath, timer));
        } else {
            this.playerRestockTimer.computeIfAbsent(itemPath, item -> new HashMap<>()).put(playerUUID, timer);
            if (this.cache) this.sqlBatch.addQuery(new PlayerRestockTimerQuery(itemPath, playerUUID.toString(), timer));
        }
    }

    private void loadItemStockModes() {
        for (String section : ConfigManager.getShops()) {
            for (String itemLoc : this.plugin.getConfigManager().getItemsRaw(section)) {
                String itemPath = section + "." + itemLoc;
                if (getKey(itemPath, "stock-limit-player") != null) this.itemModes.put(itemPath, 2);
                else if (getKey(itemPath, "stock-limit-global") != null) this.itemModes.put(itemPath, 1);
            }
        }
    }

    private void loadRestockTimes() {
        try {
            this.globalRestockTimer = this.database.getItemRestockTime();
            this.playerRestockTimer = this.database.getPlayerRestockTimes();
        } catch (SQLException e) {
            SendMessage.errorMessage("Error occurred while loading the restock times of the item stock");
            e.printStackTrace();
        }
    }

    private Map<ScheduleManager.Item, Long> getCachedSchedulers() {
        try {
            return this.database.getItemStockSchedulers();
        } catch (SQLException e) {
            SendMessage.errorMessage("Error occurred while getting item stock schedules from database");
            e.printStackTrace();
            return Collections.emptyMap();
        }
    }

    /**
     * Starts the cron restock schedules of the items that have none running. A schedule whose
     * stored fire time passed while the server was off restocks its item at once.
     */
    private void loadRestockSchedulers(Map<ScheduleManager.Item, Long> cached) {
        int jobs = 0;
        for (Map.Entry<String, Integer> entry : this.itemModes.entrySet()) {
            String itemPath = entry.getKey();
            ScheduleManager.Item item = new ScheduleManager.Item(itemPath, entry.getValue());
            String cron = getKey(itemPath, "auto-restock-" + who(item.mode) + "-frequency");
            if (cron == null || this.restockSchedulers.containsKey(item)) continue;
            try {
                JobDetail job = JobBuilder.newJob(RestockItemLimit.class)
                        .setJobData(new JobDataMap(Map.of("item", itemPath, "mode", item.mode)))
                        .withIdentity(itemPath + "_JOB", JOB_GROUP)
                        .build();
                Trigger trigger = TriggerBuilder.newTrigger()
                        .withIdentity(itemPath + "_TRIGGER", JOB_GROUP)
                        .withSchedule(CronScheduleBuilder.cronSchedule(cron))
                        .build();
                this.plugin.getScheduleManager().schedule(job, trigger);
                long next = trigger.getNextFireTime().getTime();
                Long last = cached.get(item);
                if (last != null && last <= System.currentTimeMillis()) {
                    restockItem(itemPath, item.mode, next);
                    SendMessage.infoMessage("Successfully restocked item '" + itemPath + "' for " + who(item.mode) + " stock while its cron schedule fired when the server was offline");
                } else this.restockSchedulers.put(item, next);
                if (this.cache) this.sqlBatch.addQuery(new RestockScheduleQuery(item, next));
                jobs++;
            } catch (RuntimeException e) {
                SendMessage.warnMessage("Invalid cron expression '" + cron + "': " + e.getMessage());
                SendMessage.errorItemShops(itemPath);
            } catch (SchedulerException e) {
                SendMessage.warnMessage("Could not schedule the stock restock of item " + item + ": " + e.getMessage());
                SendMessage.errorItemShops(itemPath);
            }
        }
        if (jobs != 0) SendMessage.infoMessage("Completed loading " + jobs + " stock restock cron schedulers");
    }

    /**
     * The database keeps the last configured limit it saw for each item. When the configured
     * limit changed, the stock starts again from the new limit for everyone.
     */
    private void reloadOriginals() {
        try {
            Map<String, Integer> originals = this.database.getOriginalStocks();
            this.itemModes.forEach((itemPath, mode) -> {
                int limit = getLimit(itemPath, mode);
                Integer previous = originals.get(itemPath);
                if (previous != null && previous == limit) return;
                if (previous != null) setItemStock(itemPath, null, mode, limit);
                this.database.setOriginalStock(itemPath, limit);
            });
        } catch (SQLException e) {
            SendMessage.warnMessage("Failed to check for stock limit updates:");
            e.printStackTrace();
        }
    }

    private int getLimit(String itemPath, int mode) {
        return ConfigManager.getShop(itemPath.split("\\.")[0]).getInt(getItemLoc(itemPath) + ".stock-limit-" + who(mode), 0);
    }

    private String getKey(String itemPath, String key) {
        return ConfigManager.getShop(itemPath.split("\\.")[0]).getString(getItemLoc(itemPath) + "." + key);
    }

    private static String who(int mode) {
        return mode == 2 ? "player" : "global";
    }

    /**
     * The item's key in its shop file: "pages." and the item location in a category shop.
     */
    private String getItemLoc(String itemPath) {
        String[] path = itemPath.split("\\.", 2);
        return (this.plugin.getShopType(path[0]) == ShopType.CATEGORY ? "pages." : "") + path[1];
    }
}
