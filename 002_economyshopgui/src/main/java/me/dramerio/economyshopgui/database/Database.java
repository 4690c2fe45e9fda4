package me.dramerio.economyshopgui.database;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.dramerio.economyshopgui.database.queries.Query;
import me.dramerio.economyshopgui.providers.ScheduleManager;

/**
 * Where the plugin keeps what changes while it runs: the stock of the items with dynamic pricing,
 * the stock limits and the sell limits of items (global, and per player), the times they are
 * restocked, and when their cron restock schedules fire next. Items are named by their path
 * ("section.itemLoc"); times are milliseconds since 1970.
 */
public interface Database {

    /**
     * Opens the database and creates the missing tables; false when it can't be used.
     */
    boolean connect();

    void closeConnection();

    /**
     * Runs the queries at once on the tables of the type.
     */
    void executeQuery(SQLBatch.Type type, Query... queries);

    /**
     * Runs the queries of a batch, in the set's order, on the tables of the type.
     */
    void executeBatch(SQLBatch.Type type, Set<Query> queries);

    /* Dynamic pricing: the stock of each item; resetDynamicPricing empties it */

    Map<String, Integer> loadDynamicPricingStock() throws SQLException;
    Integer getDynamicStock(String item);
    Map<String, Integer> loadDynamicMaxStocks() throws SQLException;
    void setDynamicMaxStock(String item, int maxStock);
    void saveDynamicStock(Map<String, Integer> stock);
    void setDynamicStock(String item, int stock);
    boolean resetDynamicPricing();

    /* Stock: the configured amount last seen (original), the global amount, the amount per player */

    Map<String, Integer> getOriginalStocks() throws SQLException;
    int getOriginalStock(String itemPath);
    void setOriginalStock(String itemPath, int amount);
    void setItemStock(String itemPath, int amount);
    void setItemStock(Map<String, Integer> stocks) throws SQLException;
    void setItemRestockTimes(Map<String, Long> restockTimes) throws SQLException;
    int getItemStock(String itemPath) throws SQLException;
    Map<String, Long> getItemRestockTime() throws SQLException;
    void setPlayerStockAmount(UUID playerUUID, String itemPath, Integer amount);
    void setPlayerStockAmount(String itemPath, Integer amount);
    void setPlayerStock(Map<String, Map<UUID, Integer>> stocks) throws SQLException;
    void setPlayerRestockTimes(Map<String, Map<UUID, Long>> playerRestockTimes) throws SQLException;
    int getPlayerStockAmount(UUID playerUUID, String itemPath) throws SQLException;
    Map<String, Map<UUID, Long>> getPlayerRestockTimes() throws SQLException;
    Map<String, Integer> getPlayersStock(String itemPath) throws SQLException;

    /* Sell limits, kept as the stock is */

    Map<String, Integer> getOriginalLimits() throws SQLException;
    int getOriginalLimit(String itemPath);
    void setOriginalLimit(String itemPath, int amount);
    void setSellLimit(String itemPath, int amount);
    void setSellLimit(Map<String, Integer> stocks) throws SQLException;
    void setSellLimitRestockTimes(Map<String, Long> restockTimes) throws SQLException;
    int getSellLimit(String itemPath) throws SQLException;
    Map<String, Long> getSellLimitRestockTimes() throws SQLException;
    void setPlayerSellLimit(UUID playerUUID, String itemPath, Integer amount);
    void setPlayerSellLimit(String itemPath, Integer amount);
    void setPlayerSellLimit(Map<String, Map<UUID, Integer>> stocks) throws SQLException;
    void setPlayerSellLimitRestockTimes(Map<String, Map<UUID, Long>> playerRestockTimes) throws SQLException;
    int getPlayerSellLimit(UUID playerUUID, String itemPath) throws SQLException;
    Map<String, Map<UUID, Long>> getPlayerSellLimitRestockTimes() throws SQLException;
    Map<String, Integer> getPlayerSellLimits(String itemPath) throws SQLException;

    /* Cron restock schedules, per item and mode (1 global, 2 per player) */

    void setItemStockSchedulers(Map<ScheduleManager.Item, Long> schedulers) throws SQLException;
    Map<ScheduleManager.Item, Long> getItemStockSchedulers() throws SQLException;
    void setSellLimitSchedulers(Map<ScheduleManager.Item, Long> schedulers) throws SQLException;
    Map<ScheduleManager.Item, Long> getSellLimitSchedulers() throws SQLException;
}
