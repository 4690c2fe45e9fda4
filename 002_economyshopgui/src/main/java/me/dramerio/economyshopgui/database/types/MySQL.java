/*
 * Stores the plugin's stock, sell-limit, restock-time, schedule and dynamic-pricing data in MySQL
 * tables whose names all begin with a configured prefix. connect must run first: it builds the
 * Connection held in conn from a Hikari configuration, creates any missing tables and drops one
 * column, and every query method then reaches the database through conn.get(). Most writes use
 * REPLACE INTO against each table's UNIQUE key, so writing an existing item, item and player, or
 * item and mode replaces that row. executeQuery and executeBatch run Query objects, and getTable
 * picks their table from the batch type and the query's class. migrateV4toV5 reads every stock and
 * sell-limit table into memory, drops and recreates the tables, and writes the rows back under
 * keys rebuilt by getNewItem.
 */
package me.dramerio.economyshopgui.database.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.zaxxer.hikari.HikariConfig;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.database.Connection;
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
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.providers.ScheduleManager;
import me.dramerio.economyshopgui.util.SimplePair;

/**
 * One instance owns one connection and one set of table names. The names are fixed in the
 * constructor, so a prefix changed in the config only applies to a new instance.
 */
public class MySQL implements Database {
    /**
     * Null until connect assigns it. Every query method dereferences it, so none of them may run
     * before connect has succeeded.
     */
    private Connection conn;
    private final String tablePrefix;
    /**
     * Full table names: the prefix followed by a fixed suffix. For the prefix shop_, the player
     * stock table is shop_playerstock. They are joined straight into the SQL text because table
     * names cannot be bound as statement parameters.
     */
    private final String dynamicStock, maxStocks, originalStock, playerstock, itemstock, item_stock_schedules,
            originalLimits, sellLimits, playerSellLimits, sell_limit_schedules;


    public MySQL() {
        // The prefix is read once, and all ten names below derive from it.
        this.tablePrefix = ConfigManager.getConfig().getString("mysql.table-prefix");
        this.dynamicStock = tablePrefix+"dynamicStock";
        this.maxStocks = tablePrefix+"maxStocks";
        this.originalStock = tablePrefix+"original_stocks";
        this.playerstock = tablePrefix+"playerstock";
        this.itemstock = tablePrefix+"itemstock";
        this.item_stock_schedules = tablePrefix+"item_stock_schedules";

        this.originalLimits = tablePrefix+"original_limits";
        this.sellLimits = tablePrefix+"sellLimits";
        this.playerSellLimits = tablePrefix+"playerSellLimits";
        this.sell_limit_schedules = tablePrefix+"sell_limit_schedules";
    }

    @Override
    public boolean connect() {
        try {
            HikariConfig conf = new HikariConfig();
            conf.setJdbcUrl("jdbc:mysql://" + ConfigManager.getConfig().getString("mysql.host") + ":" + ConfigManager.getConfig().getString("mysql.port") + "/" + ConfigManager.getConfig().getString("mysql.database"));
            conf.setUsername(ConfigManager.getConfig().getString("mysql.username"));
            conf.setPassword(ConfigManager.getConfig().getString("mysql.password"));
            // These MySQL driver properties turn on server-side prepared statements and a
            // per-connection cache of them: 250 statements, each with SQL up to 2048 characters.
            conf.addDataSourceProperty( "useServerPrepStmts" , "true");
            conf.addDataSourceProperty( "cachePrepStmts" , "true" );
            conf.addDataSourceProperty( "prepStmtCacheSize" , "250" );
            conf.addDataSourceProperty( "prepStmtCacheSqlLimit" , "2048" );

            // The SSL settings are added only when their keys exist, so otherwise the driver's own
            // defaults apply.
            if (ConfigManager.getConfig().contains("mysql.pool.useSSL")) conf.addDataSourceProperty("useSSL", ConfigManager.getConfig().getBoolean("mysql.pool.useSSL"));
            if (ConfigManager.getConfig().contains("mysql.pool.verifyServerCertificate")) conf.addDataSourceProperty("verifyServerCertificate", ConfigManager.getConfig().getBoolean("mysql.pool.verifyServerCertificate"));

            // conn must be assigned before createTables and alterOriginalLimitColumn, because both
            // call this.conn.get().
            this.conn = new Connection(conf);

            // Setup database tables if non-existent
            createTables();

            // One time change columns
            alterOriginalLimitColumn();

            // Both setup calls handle their own SQLException, so true only means the Connection
            // object was built without throwing.
            return true;
        }catch (Exception e) {
            // Catches any exception, including config or pool-setup failures, and reports it as
            // false instead of throwing.
            SendMessage.warnMessage("Failed to create a connection to the MySQL database");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates each of the ten tables only if it is absent, so it can run at every connect and
     * after tables are dropped. Existing tables and their rows are left as they are.
     */
    private void createTables() {
        try {
            Statement stmt = this.conn.get().createStatement();
            // UNIQUE(item) is the key that makes REPLACE INTO on this table overwrite an item's
            // row instead of adding a second one.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + this.dynamicStock + " (item VARCHAR(50) NOT NULL, stock INT NOT NULL, UNIQUE(item));");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + this.maxStocks + " (item VARCHAR(50) NOT NULL, maxStock INT NOT NULL, UNIQUE(item));");
            // Player rows are keyed by item and uuid together, so one item holds one row per
            // player.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + this.playerstock + " (item VARCHAR(50) NOT NULL, uuid VARCHAR(50) NOT NULL, amount INTEGER NOT NULL, restock TEXT, UNIQUE(item,uuid));");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + this.itemstock + " (item VARCHAR(50) NOT NULL, amount INT NOT NULL, restock VARCHAR(50), UNIQUE(item));");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + this.originalStock + " (item VARCHAR(50) NOT NULL,amount INT NOT NULL, UNIQUE(item));");
            // Schedule rows are keyed by item and mode, so one item can hold a separate restock
            // time for each mode.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + this.item_stock_schedules + "(item VARCHAR(50) NOT NULL,mode INT NOT NULL,restock TEXT NOT NULL,UNIQUE(item,mode));");

            // The four sell-limit tables mirror the layout of the four stock tables above.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + this.playerSellLimits + " (item VARCHAR(50) NOT NULL, uuid VARCHAR(50) NOT NULL, amount INTEGER NOT NULL, restock TEXT, UNIQUE(item,uuid));");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + this.sellLimits + " (item VARCHAR(50) NOT NULL, amount INT NOT NULL, restock VARCHAR(50), UNIQUE(item));");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + this.originalLimits + " (item VARCHAR(50) NOT NULL,amount INT NOT NULL, UNIQUE(item));");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + this.sell_limit_schedules + "(item VARCHAR(50) NOT NULL,mode INT NOT NULL,restock TEXT NOT NULL,UNIQUE(item,mode));");
            stmt.close();
        }catch (SQLException e) {
            // An error stops the remaining CREATE statements, because they share one try block.
            e.printStackTrace();
        }
    }

    /**
     * Drops the restock column from the original-limits table. setOriginalLimit writes VALUES(?,?)
     * with no column list, and that only fits a table with exactly item and amount. Once the
     * column is gone, the statement fails on each later call; the error is ignored, so connect
     * continues.
     */
    public void alterOriginalLimitColumn() {
        try (Statement stmt = this.conn.get().createStatement()) {
            stmt.executeUpdate("ALTER TABLE " + this.originalLimits + " DROP COLUMN restock;");
        }catch (SQLException ignored) {}
    }

    /**
     * Loads all six stock and limit tables fully into memory before dropping anything, because the
     * drops below delete the rows being migrated. Any SQLException propagates to the caller,
     * including one from a DROP of a missing table. Dynamic-pricing data is dropped and not
     * restored. The schedule tables are not touched.
     */
    public void migrateV4toV5() throws Exception {
        long start = System.currentTimeMillis();
        EconomyShopGUI plugin = EconomyShopGUI.getInstance();
        Map<String, String> cache = new HashMap<>();

        SendMessage.infoMessage("Loading original stocks from database...");
        // Each loader reads a whole table and keeps its raw item keys, which getNewItem converts
        // later.
        Map<String, Integer> originalStock = getOriginalStocks();
        SendMessage.infoMessage("Loading global stock from database...");
        Map<String, SimplePair<Integer, Long>> globalStock = getGlobalStock();
        SendMessage.infoMessage("Loading player stock from database...");
        Map<String, Map<String, SimplePair<Integer, Long>>> playerStock = getPlayerStock();
        SendMessage.infoMessage("Loading original sell limits from database...");
        Map<String, Integer> originalLimits = getOriginalLimits();
        SendMessage.infoMessage("Loading global sell limits from database...");
        Map<String, SimplePair<Integer, Long>> globalLimits = getGlobalSellLimits();
        SendMessage.infoMessage("Loading player sell limits from database...");
        Map<String, Map<String, SimplePair<Integer, Long>>> playerLimits = getPlayerSellLimits();

        SendMessage.infoMessage("Started migration of loaded data...");
        Statement stmt = this.conn.get().createStatement();
        // Reset dynamic pricing
        stmt.executeUpdate("DROP TABLE " + this.dynamicStock + ";");
        stmt.executeUpdate("DROP TABLE " + this.maxStocks + ";");
        plugin.getLimitedStockProvider().emptyCache();

        // Migrate stock
        stmt.executeUpdate("DROP TABLE " + this.originalStock + ";");
        stmt.executeUpdate("DROP TABLE " + this.playerstock + ";");
        stmt.executeUpdate("DROP TABLE " + this.itemstock + ";");
        plugin.getLimitedSellProvider().emptyCache();

        // Migrate sell limits
        stmt.executeUpdate("DROP TABLE " + this.originalLimits + ";");
        stmt.executeUpdate("DROP TABLE " + this.playerSellLimits + ";");
        stmt.executeUpdate("DROP TABLE " + this.sellLimits + ";");
        stmt.close();

        // Recreates the dropped tables empty. Tables that were not dropped still exist, so the IF
        // NOT EXISTS clause skips them.
        createTables();

        // Migrate stock
        for (Map.Entry<String, Integer> stock : originalStock.entrySet()) {
            String item = getNewItem(cache, plugin, stock.getKey());
            if (item == null) continue;
            setOriginalStock(item, stock.getValue());
        }
        for (Map.Entry<String, SimplePair<Integer, Long>> stock : globalStock.entrySet()) {
            String item = getNewItem(cache, plugin, stock.getKey());
            if (item == null) continue;
            setGlobalStock(item, stock.getValue());
        }
        for (Map.Entry<String, Map<String, SimplePair<Integer, Long>>> stock : playerStock.entrySet()) {
            String item = getNewItem(cache, plugin, stock.getKey());
            if (item == null) continue;
            // Writes every player entry for the item under the new key, keeping each amount and
            // restock time.
            setPlayerStock(item, stock.getValue());
        }

        // Migrate sell limits
        for (Map.Entry<String, Integer> limit : originalLimits.entrySet()) {
            String item = getNewItem(cache, plugin, limit.getKey());
            if (item == null) continue;
            setOriginalLimit(item, limit.getValue());
        }
        for (Map.Entry<String, SimplePair<Integer, Long>> limit : globalLimits.entrySet()) {
            String item = getNewItem(cache, plugin, limit.getKey());
            if (item == null) continue;
            setGlobalLimit(item, limit.getValue());
        }
        for (Map.Entry<String, Map<String, SimplePair<Integer, Long>>> limit : playerLimits.entrySet()) {
            String item = getNewItem(cache, plugin, limit.getKey());
            if (item == null) continue;
            setPlayerLimit(item, limit.getValue());
        }
        // The elapsed time covers loading, dropping and rewriting.
        SendMessage.infoMessage("Successfully migrated loaded data into the database in " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Maps an old key of the form section.item to section plus a configured item path. Results are
     * memoised in cache, which is shared across one migration, so a key that appears in several
     * tables is resolved once. Failed lookups are not cached and are retried each time.
     */
    private String getNewItem(Map<String, String> cache, EconomyShopGUI plugin, String old) {
        String cached = cache.get(old);
        if (cached != null) return cached;

        // A key must split on dots into exactly two parts. Keys with four parts are skipped
        // without a log line. Any other count is skipped and logged at debug level.
        String[] data = old.split("\\.");
        if (data.length != 2) {
            if (data.length == 4) return null;
            SendMessage.logDebugMessage("Invalid item format '" + old + "', skipping...");
            return null;
        }

        String section = data[0];
        String item = data[1];
        // Searches the section's raw item paths for the first whose third dot-separated segment
        // equals the old item name, ignoring case. For example, old key blocks.stone matches a raw
        // path a.b.Stone.
        cached = plugin.getConfigManager().getItemsRaw(section).stream().filter(s -> s.split("\\.")[2].equalsIgnoreCase(item)).findFirst().orElse(null);
        if (cached == null) {
            SendMessage.logDebugMessage("Failed to migrate item '" + old + "' to new format because it does not exist, skipping...");
            return null;
        }

        // Prefixes the section again. In the example above, the new key becomes blocks.a.b.Stone.
        cached = section + "." + cached;
        cache.put(old, cached);
        return cached;
    }

    @Override
    public void closeConnection() {
        // Errors while closing are logged, not thrown, so shutdown continues.
        try {
            conn.close();
        }catch (SQLException e) {
            SendMessage.errorMessage("A error occurred while closing the connection with the database");
            e.printStackTrace();
        }
    }

    /*
        #######################
        ####### QUERIES #######
        #######################
    */

    @Override
    public void executeQuery(SQLBatch.Type type, Query... queries) {
        // Formats each query with the table getTable chose and runs it on one shared Statement, in
        // argument order. An SQLException ends the loop, so any later queries are not run.
        try {
            Statement stmt = this.conn.get().createStatement();
            for (Query query : queries) {
                stmt.executeUpdate(query.format(getTable(type, query)));
            }
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void executeBatch(SQLBatch.Type type, Set<Query> queries) {
        try {
            Statement stmt = this.conn.get().createStatement();
            for (Query query : queries) {
                stmt.executeUpdate(query.format(getTable(type, query)));
            }
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both types map the same query classes onto parallel tables. Item-wide queries go to the item
     * table, player queries to the player table, and schedule queries to the schedule table. For
     * example, SELL_LIMIT with a RemovePlayerStockQuery gives playerSellLimits. Any other type or
     * query class falls through to null.
     */
    private String getTable(SQLBatch.Type type, Query query) {
        switch (type) {
            case STOCK:
                if (query instanceof ItemStockQuery || query instanceof GlobalRestockTimerQuery ||
                        query instanceof RemoveStockQuery || query instanceof ClearStockQuery) {
                    return this.itemstock;
                }
                if (query instanceof PlayerStockQuery || query instanceof UpdatePlayerStockQuery ||
                        query instanceof PlayerRestockTimerQuery || query instanceof RemovePlayerStockQuery
                        || query instanceof RemovePlayerStocksQuery || query instanceof ClearPlayerStockQuery) {
                    return this.playerstock;
                }
                if (query instanceof RestockScheduleQuery) {
                    return this.item_stock_schedules;
                }
                break;
            case SELL_LIMIT:
                if (query instanceof ItemStockQuery || query instanceof GlobalRestockTimerQuery ||
                        query instanceof RemoveStockQuery || query instanceof ClearStockQuery) {
                    return this.sellLimits;
                }
                if (query instanceof PlayerStockQuery || query instanceof UpdatePlayerStockQuery ||
                        query instanceof PlayerRestockTimerQuery || query instanceof RemovePlayerStockQuery
                        || query instanceof RemovePlayerStocksQuery || query instanceof ClearPlayerStockQuery) {
                    return this.playerSellLimits;
                }
                if (query instanceof RestockScheduleQuery) {
                    return this.sell_limit_schedules;
                }
                break;
        }
        // Null here is passed on to Query.format as the table name.
        return null;
    }

    /*
        ###########################
        ##### DYNAMIC PRICING #####
        ###########################
    */

    @Override
    public Map<String, Integer> loadDynamicPricingStock() throws SQLException {
        // Reads every row into a map from item to stock. An empty table gives an empty map.
        // SQLExceptions reach the caller.
        Map<String, Integer> stocks = new HashMap<>();
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM " + this.dynamicStock + ";");
        while (rs.next()) {
            stocks.put(rs.getString("item"), rs.getInt("stock"));
        }
        rs.close();
        stmt.close();
        return stocks;
    }

    @Override
    public Integer getDynamicStock(String item) {
        try {
            // The item is bound as a parameter. Only the stock column is selected.
            PreparedStatement stmt = this.conn.get().prepareStatement("SELECT stock FROM " + this.dynamicStock + " WHERE item = ?;");
            stmt.setString(1, item);
            ResultSet rs = stmt.executeQuery();
            // A missing item returns null instead of a number, as does the catch.
            if (!rs.next()) { rs.close(); stmt.close(); return null; }
            int amount = rs.getInt("stock");
            rs.close();
            stmt.close();
            return amount;
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public Map<String, Integer> loadDynamicMaxStocks() throws SQLException {
        Map<String, Integer> maxStock = new HashMap<>();
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM " + this.maxStocks + ";");
        while (rs.next()) {
            maxStock.put(rs.getString("item"), rs.getInt("maxStock"));
        }
        rs.close();
        stmt.close();
        return maxStock;
    }

    @Override
    public void setDynamicMaxStock(String item, int maxStock) {
        try {
            PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.maxStocks + " VALUES(?,?);");
            stmt.setString(1, item);
            stmt.setInt(2, maxStock);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveDynamicStock(Map<String, Integer> stock) {
        try (PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.dynamicStock + " VALUES(?,?);")) {
            for (Map.Entry<String, Integer> entry : stock.entrySet()) {
                stmt.setString(1, entry.getKey());
                stmt.setInt(2, entry.getValue());
                stmt.execute();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDynamicStock(String item, int stock) {
        try {
            PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.dynamicStock + " VALUES(?,?);");
            stmt.setString(1, item);
            stmt.setInt(2, stock);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*
        ##################
        ##### STOCKS #####
        ##################
    */

    @Override
    public Map<String, Integer> getOriginalStocks() throws SQLException{
        // Reads the whole original-stock table into a map from item to amount.
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM " + this.originalStock + ";");
        Map<String, Integer> stocks = new HashMap<>();
        while (rs.next()) {
            stocks.put(rs.getString("item"), rs.getInt("amount"));
        }
        rs.close();
        stmt.close();
        return stocks;
    }

    @Override
    public int getOriginalStock(String itemPath) {
        try {
            PreparedStatement stmt = this.conn.get().prepareStatement("SELECT * FROM " + this.originalStock + " WHERE item = ?;");
            stmt.setString(1, itemPath);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) { rs.close(); stmt.close(); return 0; }
            int original = rs.getInt("amount");
            rs.close();
            stmt.close();
            return original;
        } catch (SQLException e) {
            return 0;
        }
    }

    @Override
    public void setOriginalStock(String itemPath, int amount) {
        try {
            PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.originalStock + " VALUES(?,?);");
            stmt.setString(1, itemPath);
            stmt.setInt(2, amount);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setItemStock(String itemPath, int amount) {
        try {
            PreparedStatement stmt2 = this.conn.get().prepareStatement("REPLACE INTO " + this.itemstock + "(item, amount) VALUES(?, ?);");
            stmt2.setString(1, itemPath);
            stmt2.setInt(2, amount);
            stmt2.executeUpdate();
            stmt2.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setItemStock(Map<String, Integer> stocks) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.itemstock + "(item, amount) VALUES(?, ?);");
        for (String itemPath : stocks.keySet()) {
            stmt.setString(1, itemPath);
            stmt.setObject(2, stocks.get(itemPath));
            stmt.executeUpdate();
        }
        stmt.close();
    }

    @Override
    public void setItemRestockTimes(Map<String, Long> restockTimes) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.itemstock + " VALUES(?, 0, ?);");
        for (String itemPath : restockTimes.keySet()) {
            stmt.setString(1, itemPath);
            stmt.setString(2, String.valueOf(restockTimes.get(itemPath)));
            stmt.executeUpdate();
        }
        stmt.close();
    }

    /**
     * A missing row throws an SQLException. Unlike the getters that catch, it reaches the
     * caller.
     */
    @Override
    public int getItemStock(String itemPath) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("SELECT amount FROM " + this.itemstock + " WHERE item = ?;");
        stmt.setString(1, itemPath);
        ResultSet rs = stmt.executeQuery();
        if (!rs.next()) { rs.close(); stmt.close(); throw new SQLException(); }
        int amount = rs.getInt("amount");
        rs.close();
        stmt.close();
        return amount;
    }

    private void setOriginalStocks(Map<String, Integer> originalStocks) throws SQLException {
        // Writes each original amount by replacing its row, reusing one statement for all entries.
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.originalStock + " VALUES(?, ?);");
        for (Map.Entry<String, Integer> stock : originalStocks.entrySet()) {
            stmt.setString(1, stock.getKey());
            stmt.setObject(2, stock.getValue());
            stmt.executeUpdate();
        }
        stmt.close();
    }

    /**
     * Only used by the migration. Rows without a restock time come back with a null restock.
     */
    private Map<String, SimplePair<Integer, Long>> getGlobalStock() throws SQLException {
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM " + this.itemstock + ";");
        Map<String, SimplePair<Integer, Long>> stock = new HashMap<>();
        while (rs.next()) {
            // The restock text is checked with getString first because getLong returns 0 for SQL
            // NULL. That would make a missing time look like time 0.
            stock.put(rs.getString("item"), new SimplePair<>(rs.getInt("amount"), rs.getString("restock") == null ? null : rs.getLong("restock")));
        }
        rs.close();
        stmt.close();
        return stock;
    }

    private void setGlobalStock(String item, SimplePair<Integer, Long> stock) throws SQLException {
        // Writes all three columns, item, amount and restock, in table order, keeping the restock
        // value read earlier.
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.itemstock + " VALUES(?, ?, ?);");
        stmt.setString(1, item);
        stmt.setObject(2, stock.key);
        stmt.setObject(3, stock.value);
        stmt.executeUpdate();
        stmt.close();
    }

    /**
     * Groups player rows by item into a map from item to uuid to a pair of amount and restock. The
     * inner map is fetched or created and put back for each row.
     */
    private Map<String, Map<String, SimplePair<Integer, Long>>> getPlayerStock() throws SQLException {
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM " + this.playerstock + ";");
        Map<String, Map<String, SimplePair<Integer, Long>>> stock = new HashMap<>();
        while (rs.next()) {
            String item = rs.getString("item");
            Map<String, SimplePair<Integer, Long>> pStock = stock.getOrDefault(item, new HashMap<>());
            pStock.put(rs.getString("uuid"), new SimplePair<>(rs.getInt("amount"), rs.getString("restock") == null ? null : rs.getLong("restock")));
            stock.put(item, pStock);
        }
        rs.close();
        stmt.close();
        return stock;
    }

    /**
     * Writes one row for each player of the item, with the player's amount and restock in column
     * order.
     */
    private void setPlayerStock(String item, Map<String, SimplePair<Integer, Long>> stock) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.playerstock + " VALUES(?, ?, ?, ?);");
        for (Map.Entry<String, SimplePair<Integer, Long>> pStock : stock.entrySet()) {
            stmt.setString(1, item);
            stmt.setString(2, pStock.getKey());
            stmt.setObject(3, pStock.getValue().key);
            stmt.setObject(4, pStock.getValue().value);
            stmt.executeUpdate();
        }
        stmt.close();
    }

    @Override
    public Map<String, Long> getItemRestockTime() throws SQLException {
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT item,restock FROM " + this.itemstock + " WHERE restock IS NOT NULL;");
        Map<String, Long> times = new HashMap<>();
        while (rs.next()) {
            times.put(rs.getString("item"), rs.getLong("restock"));
        }
        rs.close();
        stmt.close();
        return times;
    }

    @Override
    public void setPlayerStockAmount(UUID playerUUID, String itemPath, Integer amount) {
        try {
            PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.playerstock + "(item,uuid,amount) VALUES(?, ?, ?);");
            stmt.setString(1, itemPath);
            stmt.setString(2, String.valueOf(playerUUID));
            stmt.setObject(3, amount);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPlayerStockAmount(String itemPath, Integer amount) {
        try {
            PreparedStatement stmt = this.conn.get().prepareStatement("UPDATE " + this.playerstock + " SET amount = ? WHERE item = ?;");
            stmt.setObject(1, amount);
            stmt.setString(2, itemPath);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPlayerStock(Map<String, Map<UUID, Integer>> stocks) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.playerstock + "(item,uuid,amount) VALUES(?, ?, ?);");
        for (String itemPath : stocks.keySet()) {
            Map<UUID, Integer> playerStock = stocks.get(itemPath);
            for (UUID playerUUID : playerStock.keySet()) {
                stmt.setString(1, itemPath);
                stmt.setString(2, String.valueOf(playerUUID));
                stmt.setObject(3, playerStock.get(playerUUID));
                stmt.executeUpdate();
            }
        }
        stmt.close();
    }

    @Override
    public void setPlayerRestockTimes(Map<String, Map<UUID, Long>> playerRestockTimes) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.playerstock + " VALUES(?, ?, 0, ?);");
        for (String itemPath : playerRestockTimes.keySet()) {
            Map<UUID, Long> playerTimes = playerRestockTimes.get(itemPath);
            for (UUID playerUUID : playerTimes.keySet()) {
                stmt.setString(1, itemPath);
                stmt.setString(2, String.valueOf(playerUUID));
                stmt.setString(3, String.valueOf(playerTimes.get(playerUUID)));
                stmt.executeUpdate();
            }
        }
        stmt.close();
    }

    @Override
    public int getPlayerStockAmount(UUID playerUUID, String itemPath) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("SELECT amount FROM " + this.playerstock + " WHERE item = ? AND uuid = ?;");
        stmt.setString(1, itemPath);
        stmt.setString(2, String.valueOf(playerUUID));
        ResultSet rs = stmt.executeQuery();
        if (!rs.next()) { rs.close(); stmt.close(); throw new SQLException(); }
        int amount = rs.getInt("amount");
        rs.close();
        stmt.close();
        return amount;
    }

    @Override
    public Map<String, Map<UUID, Long>> getPlayerRestockTimes() throws SQLException {
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT item,restock FROM " + this.playerstock + " WHERE restock IS NOT NULL;");
        Map<String, Map<UUID, Long>> restockTimes = new HashMap<>();
        while (rs.next()) {
            PreparedStatement stmt2 = this.conn.get().prepareStatement("SELECT item,uuid,restock FROM " + this.playerstock + " WHERE restock IS NOT NULL AND item = ?;");
            stmt2.setString(1, rs.getString("item"));
            ResultSet rs2 = stmt2.executeQuery();
            Map<UUID, Long> playerTimes = new HashMap<>();
            while (rs2.next()) {
                // UUID.fromString throws IllegalArgumentException when the stored uuid is not
                // valid UUID text.
                playerTimes.put(UUID.fromString(rs2.getString("uuid")), rs2.getLong("restock"));
            }
            rs2.close();
            stmt2.close();
            restockTimes.put(rs.getString("item"), playerTimes);
        }
        rs.close();
        stmt.close();
        return restockTimes;
    }

    @Override
    public Map<String, Integer> getPlayersStock(String itemPath) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("SELECT uuid,amount FROM " + this.playerstock + " WHERE item = ?;");
        stmt.setString(1, itemPath);
        ResultSet rs = stmt.executeQuery();
        Map<String, Integer> playersStock = new HashMap<>();
        while (rs.next()) {
            String playerUUID = rs.getString("uuid");
            playersStock.put(playerUUID, rs.getInt("amount"));
        }
        rs.close();
        stmt.close();
        return playersStock;
    }

    @Override
    public boolean resetDynamicPricing() {
        try {
            Statement stmt = this.conn.get().createStatement();
            stmt.executeUpdate("DROP TABLE " + this.dynamicStock + ";");
            stmt.executeUpdate("DROP TABLE " + this.maxStocks + ";");
            stmt.close();

            createTables();
            return true;
        } catch (SQLException e) {
            SendMessage.warnMessage("Failed to delete DynamicPricing tables from database");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getOriginalLimit(String itemPath) {
        try {
            PreparedStatement stmt = this.conn.get().prepareStatement("SELECT * FROM " + this.originalLimits + " WHERE item = ?;");
            stmt.setString(1, itemPath);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) { rs.close(); stmt.close(); return 0; }
            int original = rs.getInt("amount");
            rs.close();
            stmt.close();
            return original;
        } catch (SQLException e) {
            return 0;
        }
    }

    @Override
    public void setOriginalLimit(String itemPath, int amount) {
        try {
            PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.originalLimits + " VALUES(?,?);");
            stmt.setString(1, itemPath);
            stmt.setInt(2, amount);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSellLimit(String itemPath, int amount) {
        try {
            PreparedStatement stmt2 = this.conn.get().prepareStatement("REPLACE INTO " + this.sellLimits + "(item, amount) VALUES(?, ?);");
            stmt2.setString(1, itemPath);
            stmt2.setInt(2, amount);
            stmt2.executeUpdate();
            stmt2.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSellLimit(Map<String, Integer> stocks) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.sellLimits + "(item, amount) VALUES(?, ?);");
        for (String itemPath : stocks.keySet()) {
            stmt.setString(1, itemPath);
            stmt.setObject(2, stocks.get(itemPath));
            stmt.executeUpdate();
        }
        stmt.close();
    }

    @Override
    public void setSellLimitRestockTimes(Map<String, Long> restockTimes) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.sellLimits + " VALUES(?, 0, ?);");
        for (String itemPath : restockTimes.keySet()) {
            stmt.setString(1, itemPath);
            stmt.setString(2, String.valueOf(restockTimes.get(itemPath)));
            stmt.executeUpdate();
        }
        stmt.close();
    }

    @Override
    public int getSellLimit(String itemPath) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("SELECT amount FROM " + this.sellLimits + " WHERE item = ?;");
        stmt.setString(1, itemPath);
        ResultSet rs = stmt.executeQuery();
        if (!rs.next()) { rs.close(); stmt.close(); throw new SQLException(); }
        int amount = rs.getInt("amount");
        rs.close();
        stmt.close();
        return amount;
    }

    @Override
    public Map<String, Long> getSellLimitRestockTimes() throws SQLException {
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT item,restock FROM " + this.sellLimits + " WHERE restock IS NOT NULL;");
        Map<String, Long> times = new HashMap<>();
        while (rs.next()) {
            times.put(rs.getString("item"), rs.getLong("restock"));
        }
        rs.close();
        stmt.close();
        return times;
    }

    @Override
    public void setPlayerSellLimit(UUID playerUUID, String itemPath, Integer amount) {
        try {
            PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.playerSellLimits + "(item,uuid,amount) VALUES(?, ?, ?);");
            stmt.setString(1, itemPath);
            stmt.setString(2, String.valueOf(playerUUID));
            stmt.setObject(3, amount);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPlayerSellLimit(String itemPath, Integer amount) {
        try {
            PreparedStatement stmt = this.conn.get().prepareStatement("UPDATE " + this.playerSellLimits + " SET amount = ? WHERE item = ?;");
            stmt.setObject(1, amount);
            stmt.setString(2, itemPath);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPlayerSellLimit(Map<String, Map<UUID, Integer>> stocks) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.playerSellLimits + "(item,uuid,amount) VALUES(?, ?, ?);");
        for (String itemPath : stocks.keySet()) {
            Map<UUID, Integer> playerLimits = stocks.get(itemPath);
            for (UUID playerUUID : playerLimits.keySet()) {
                stmt.setString(1, itemPath);
                stmt.setString(2, String.valueOf(playerUUID));
                stmt.setObject(3, playerLimits.get(playerUUID));
                stmt.executeUpdate();
            }
        }
        stmt.close();
    }

    @Override
    public void setPlayerSellLimitRestockTimes(Map<String, Map<UUID, Long>> playerRestockTimes) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.playerSellLimits + " VALUES(?, ?, 0, ?);");
        for (String itemPath : playerRestockTimes.keySet()) {
            Map<UUID, Long> playerTimes = playerRestockTimes.get(itemPath);
            for (UUID playerUUID : playerTimes.keySet()) {
                stmt.setString(1, itemPath);
                stmt.setString(2, String.valueOf(playerUUID));
                stmt.setString(3, String.valueOf(playerTimes.get(playerUUID)));
                stmt.executeUpdate();
            }
        }
        stmt.close();
    }

    @Override
    public int getPlayerSellLimit(UUID playerUUID, String itemPath) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("SELECT amount FROM " + this.playerSellLimits + " WHERE item = ? AND uuid = ?;");
        stmt.setString(1, itemPath);
        stmt.setString(2, String.valueOf(playerUUID));
        ResultSet rs = stmt.executeQuery();
        if (!rs.next()) { rs.close(); stmt.close(); throw new SQLException(); }
        int amount = rs.getInt("amount");
        rs.close();
        stmt.close();
        return amount;
    }

    @Override
    public Map<String, Map<UUID, Long>> getPlayerSellLimitRestockTimes() throws SQLException {
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT item,restock FROM " + this.playerSellLimits + " WHERE restock IS NOT NULL;");
        Map<String, Map<UUID, Long>> restockTimes = new HashMap<>();
        while (rs.next()) {
            PreparedStatement stmt2 = this.conn.get().prepareStatement("SELECT item,uuid,restock FROM " + this.playerSellLimits + " WHERE restock IS NOT NULL AND item = ?;");
            stmt2.setString(1, rs.getString("item"));
            ResultSet rs2 = stmt2.executeQuery();
            Map<UUID, Long> playerTimes = new HashMap<>();
            while (rs2.next()) {
                playerTimes.put(UUID.fromString(rs2.getString("uuid")), rs2.getLong("restock"));
            }
            rs2.close();
            stmt2.close();
            restockTimes.put(rs.getString("item"), playerTimes);
        }
        rs.close();
        stmt.close();
        return restockTimes;
    }

    @Override
    public Map<String, Integer> getPlayerSellLimits(String itemPath) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("SELECT uuid,amount FROM " + this.playerSellLimits + " WHERE item = ?;");
        stmt.setString(1, itemPath);
        ResultSet rs = stmt.executeQuery();
        Map<String, Integer> playersStock = new HashMap<>();
        while (rs.next()) {
            String playerUUID = rs.getString("uuid");
            playersStock.put(playerUUID, rs.getInt("amount"));
        }
        rs.close();
        stmt.close();
        return playersStock;
    }

    @Override
    public void setItemStockSchedulers(Map<ScheduleManager.Item, Long> schedulers) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.item_stock_schedules + " VALUES(?,?,?);");
        for (Map.Entry<ScheduleManager.Item, Long> entry : schedulers.entrySet()) {
            stmt.setString(1, entry.getKey().getItemPath());
            stmt.setInt(2, entry.getKey().mode);
            stmt.setString(3, entry.getValue().toString());
            stmt.execute();
        }
        stmt.close();
    }

    @Override
    public Map<ScheduleManager.Item, Long> getItemStockSchedulers() throws SQLException {
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM " + this.item_stock_schedules + ";");
        Map<ScheduleManager.Item, Long> schedulers = new HashMap<>();
        while (rs.next()) {
            // Long.parseLong throws NumberFormatException when the stored restock text is not a
            // whole number.
            schedulers.put(new ScheduleManager.Item(rs.getString("item"), rs.getInt("mode")), Long.parseLong(rs.getString("restock")));
        }
        rs.close();
        stmt.close();
        return schedulers;
    }

    @Override
    public void setSellLimitSchedulers(Map<ScheduleManager.Item, Long> schedulers) throws SQLException {
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.sell_limit_schedules + " VALUES(?,?,?);");
        for (Map.Entry<ScheduleManager.Item, Long> entry : schedulers.entrySet()) {
            stmt.setString(1, entry.getKey().getItemPath());
            stmt.setInt(2, entry.getKey().mode);
            stmt.setString(3, entry.getValue().toString());
            stmt.execute();
        }
        stmt.close();
    }

    @Override
    public Map<ScheduleManager.Item, Long> getSellLimitSchedulers() throws SQLException {
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM " + this.sell_limit_schedules + ";");
        Map<ScheduleManager.Item, Long> schedulers = new HashMap<>();
        while (rs.next()) {
            schedulers.put(new ScheduleManager.Item(rs.getString("item"), rs.getInt("mode")), Long.parseLong(rs.getString("restock")));
        }
        rs.close();
        stmt.close();
        return schedulers;
    }

    @Override
    public Map<String, Integer> getOriginalLimits() throws SQLException{
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM " + this.originalLimits + ";");
        Map<String, Integer> limits = new HashMap<>();
        while (rs.next()) {
            limits.put(rs.getString("item"), rs.getInt("amount"));
        }
        rs.close();
        stmt.close();
        return limits;
    }

    /**
     * Only used by the migration. A NULL restock is read as null.
     */
    private Map<String, SimplePair<Integer, Long>> getGlobalSellLimits() throws SQLException {
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM " + this.sellLimits + ";");
        Map<String, SimplePair<Integer, Long>> stock = new HashMap<>();
        while (rs.next()) {
            // As in getGlobalStock, getString is checked first because getLong alone would turn a
            // NULL restock into 0.
            stock.put(rs.getString("item"), new SimplePair<>(rs.getInt("amount"), rs.getString("restock") == null ? null : rs.getLong("restock")));
        }
        rs.close();
        stmt.close();
        return stock;
    }

    private void setGlobalLimit(String item, SimplePair<Integer, Long> limit) throws SQLException {
        // Writes item, amount and restock in column order, keeping the restock value from the old
        // row.
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.sellLimits + " VALUES(?, ?, ?);");
        stmt.setString(1, item);
        stmt.setObject(2, limit.key);
        stmt.setObject(3, limit.value);
        stmt.executeUpdate();
        stmt.close();
    }

    /**
     * Takes no arguments, which sets it apart from the public getPlayerSellLimits(String). It
     * groups every player sell-limit row into a map from item to uuid to a pair of amount and
     * restock.
     */
    private Map<String, Map<String, SimplePair<Integer, Long>>> getPlayerSellLimits() throws SQLException {
        Statement stmt = this.conn.get().createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM " + this.playerSellLimits + ";");
        Map<String, Map<String, SimplePair<Integer, Long>>> stock = new HashMap<>();
        while (rs.next()) {
            String item = rs.getString("item");
            Map<String, SimplePair<Integer, Long>> pStock = stock.getOrDefault(item, new HashMap<>());
            pStock.put(rs.getString("uuid"), new SimplePair<>(rs.getInt("amount"), rs.getString("restock") == null ? null : rs.getLong("restock")));
            stock.put(item, pStock);
        }
        rs.close();
        stmt.close();
        return stock;
    }

    private void setPlayerLimit(String item, Map<String, SimplePair<Integer, Long>> limit) throws SQLException {
        // Writes one full row per player for the given item, reusing one statement for all of
        // them.
        PreparedStatement stmt = this.conn.get().prepareStatement("REPLACE INTO " + this.playerSellLimits + " VALUES(?, ?, ?, ?);");
        for (Map.Entry<String, SimplePair<Integer, Long>> pLimit : limit.entrySet()) {
            stmt.setString(1, item);
            stmt.setString(2, pLimit.getKey());
            stmt.setObject(3, pLimit.getValue().key);
            stmt.setObject(4, pLimit.getValue().value);
            stmt.executeUpdate();
        }
        stmt.close();
    }
}
