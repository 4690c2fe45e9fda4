/*
 * Stores the shop's dynamic pricing stock, limited stock, sell limits and restock schedules in a
 * SQLite file through one JDBC connection, which connect must open before any other method is
 * called. Stock and sell limits each have three tables: original amounts keyed by item, a global
 * table keyed by item, and a per-player table keyed by item and uuid. Each also has a schedule
 * table keyed by item and mode. Most writes use REPLACE INTO on those unique keys as upserts, and
 * reads return plain maps. executeQuery and executeBatch run Query objects against a table that
 * getTable picks from the batch type. migrateV4toV5 reads all stock and limit data, drops and
 * recreates the tables, and writes the rows back under converted item keys.
 */
package me.dramerio.economyshopgui.database.types;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.providers.ScheduleManager;
import me.dramerio.economyshopgui.util.SimplePair;

public class SQLite implements Database {

    /**
     * The one connection every method works on. connect sets it and closeConnection closes it.
     * Statements are created on it per call and none are kept between calls.
     */
    private Connection conn;

    @Override
    public boolean connect() {
        try {
            // Loads the SQLite JDBC driver class by name so DriverManager can resolve the
            // jdbc:sqlite: URL. If the driver is absent, the ClassNotFoundException lands in the
            // catch below.
            Class.forName("org.sqlite.JDBC");
            // The file is database.db in the plugin data folder, and SQLite creates it when it
            // does not exist yet.
            this.conn = DriverManager.getConnection("jdbc:sqlite:" + EconomyShopGUI.getInstance().getDataFolder() + File.separator + "database.db");

            // Runs on every connect; IF NOT EXISTS leaves existing tables alone. createTables
            // prints and swallows its own SQLException, so connect can still return true when
            // table creation failed.
            createTables();
            return true;
        } catch (Exception e) {
            // Any failure, whether from the driver, the file or the connection, is reported with
            // the localized message, and the caller receives false.
            SendMessage.errorMessage(Lang.ERROR_OCCURRED_WHILE_CONNECTING_TO_DATABASE.get());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds the nullable restock column to playerstock and itemstock. SQLite rejects ADD COLUMN for
     * a column that already exists, so when playerstock already has it the exception is printed
     * and the itemstock ALTER is never attempted.
     */
    public void alterRestockColumn() {
        try {
            Statement stmt = this.conn.createStatement();
            stmt.executeUpdate("ALTER TABLE playerstock \n" +
                    "ADD COLUMN restock TEXT;");
            stmt.executeUpdate("ALTER TABLE itemstock \n" +
                    "ADD COLUMN restock TEXT;");
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void setDatabaseVersion(int version) {
        try {
            PreparedStatement stmt = this.conn.prepareStatement("PRAGMA user_version = " + version + ";");
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads user_version back. A fresh SQLite file reports 0, and 0 is also returned when the
     * query throws, so a caller sees the same value for both cases.
     */
    private int getDatabaseVersion() {
        try {
            PreparedStatement stmt = this.conn.prepareStatement("PRAGMA user_version;");
            ResultSet rs = stmt.executeQuery();

            int version = rs.getInt("user_version");

            rs.close();
            stmt.close();

            return version;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Converts every stock and sell limit row from old 'section.item' keys to new item paths by
     * loading, dropping, recreating and rewriting. Loading and dropping exceptions propagate to
     * the caller, while the set methods called at the end also throw, so a failure stops migration
     * where it occurs.
     */
    public void migrateV4toV5() throws Exception {
        long start = System.currentTimeMillis();
        EconomyShopGUI plugin = EconomyShopGUI.getInstance();
        // Maps old keys to converted keys across all six data sets, so an item present in several
        // tables is resolved against the config only once.
        Map<String, String> cache = new HashMap<>();

        SendMessage.infoMessage("Loading original stocks from database...");
        // All six data sets are read fully into memory before anything is dropped, so an exception
        // while loading leaves every table as it was.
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

        Statement stmt = this.conn.createStatement();

        // dynamicStock and maxStocks are dropped and then recreated empty by createTables, but
        // their rows are never read beforehand, so dynamic pricing data does not carry over.
        stmt.executeUpdate("DROP TABLE dynamicStock;");
        stmt.executeUpdate("DROP TABLE maxStocks;");
        // The limited stock provider's cache is emptied right after the pricing tables are
        // dropped, and the limited sell provider's cache after the stock tables are dropped.
        plugin.getLimitedStockProvider().emptyCache();

        stmt.executeUpdate("DROP TABLE original_stocks;");
        stmt.executeUpdate("DROP TABLE playerstock;");
        stmt.executeUpdate("DROP TABLE itemstock;");
        plugin.getLimitedSellProvider().emptyCache();

        stmt.executeUpdate("DROP TABLE original_limits;");
        stmt.executeUpdate("DROP TABLE playerSellLimits;");
        stmt.executeUpdate("DROP TABLE sellLimits;");

        stmt.close();

        // Recreates every dropped table empty with the current schema, including the restock
        // columns. The REPLACE writes below need these tables to exist.
        this.createTables();

        // Each loop converts the old key through getNewItem and skips keys it returns null for, so
        // unconvertible rows are not written back. Rows are written one statement at a time with
        // no enclosing transaction.
        for (Map.Entry<String, Integer> stock : originalStock.entrySet()) {
            String item = this.getNewItem(cache, plugin, stock.getKey());
            if (item == null) continue;
            this.setOriginalStock(item, stock.getValue());
        }

        for (Map.Entry<String, SimplePair<Integer, Long>> stock : globalStock.entrySet()) {
            String item = this.getNewItem(cache, plugin, stock.getKey());
            if (item == null) continue;
            this.setGlobalStock(item, stock.getValue());
        }

        // Each old item's whole player map is written under its converted key in one call, so
        // every player's row moves together.
        for (Map.Entry<String, Map<String, SimplePair<Integer, Long>>> stock : playerStock.entrySet()) {
            String item = this.getNewItem(cache, plugin, stock.getKey());
            if (item == null) continue;
            this.setPlayerStock(item, stock.getValue());
        }

        for (Map.Entry<String, Integer> limit : originalLimits.entrySet()) {
            String item = this.getNewItem(cache, plugin, limit.getKey());
            if (item == null) continue;
            this.setOriginalLimit(item, limit.getValue());
        }

        for (Map.Entry<String, SimplePair<Integer, Long>> limit : globalLimits.entrySet()) {
            String item = this.getNewItem(cache, plugin, limit.getKey());
            if (item == null) continue;
            this.setGlobalLimit(item, limit.getValue());
        }

        for (Map.Entry<String, Map<String, SimplePair<Integer, Long>>> limit : playerLimits.entrySet()) {
            String item = this.getNewItem(cache, plugin, limit.getKey());
            if (item == null) continue;
            this.setPlayerLimit(item, limit.getValue());
        }

        SendMessage.infoMessage("Successfully migrated loaded data into the database in " + (System.currentTimeMillis() - start) + "ms");
    }

    // Converts an old 'section.item' key into the new item path format
    private String getNewItem(Map<String, String> cache, EconomyShopGUI plugin, String old) {
        // Only successful conversions are stored, so a failing key is recomputed, and logged
        // again, each time another data set contains it.
        String cached = cache.get(old);
        if (cached != null) return cached;

        // Splits on literal dots. Example: 'blocks.stone' gives section 'blocks' and item 'stone'.
        // A four-part key returns null without any message, and every other count except two is
        // logged as a failure.
        String[] data = old.split("\\.");
        if (data.length != 2) {
            if (data.length == 4) return null;
            SendMessage.logDebugMessage("Failed to migrate item " + old + " to new format, skipping...");
            return null;
        }

        String section = data[0];
        String item = data[1];
        // Takes the first raw item path of that section whose third dot-separated segment equals
        // the old item name, ignoring case. For 'stone', a raw path 'a.b.STONE' matches.
        cached = plugin.getConfigManager().getItemsRaw(section).stream().filter((s) -> s.split("\\.")[2].equalsIgnoreCase(item)).findFirst().orElse(null);
        if (cached == null) {
            SendMessage.logDebugMessage("Failed to migrate item " + old + " to new format because it does not exist, skipping...");
            return null;
        }

        // The section is put back in front of the matched raw path. Example: 'blocks' and
        // 'a.b.STONE' give 'blocks.a.b.STONE', which is cached for the old key.
        cached = section + "." + cached;
        cache.put(old, cached);
        return cached;
    }

    @Override
    public void closeConnection() {
        try {
            // A failure here is only reported; conn keeps its reference in either case.
            this.conn.close();
        } catch (SQLException e) {
            SendMessage.errorMessage("A error occurred while closing the connection with the database");
            e.printStackTrace();
        }
    }

    /**
     * Column order here is what the positional inserts depend on: itemstock and sellLimits are
     * (item, amount, restock), and playerstock and playerSellLimits are (item, uuid, amount,
     * restock). The UNIQUE constraints make REPLACE INTO an upsert, because a row with the same
     * item, item and uuid, or item and mode is deleted before the new row is inserted.
     */
    private void createTables() {
        try {
            Statement stmt = this.conn.createStatement();

            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS dynamicStock (item TEXT NOT NULL UNIQUE," +
                    "stock INTEGER NOT NULL);" );
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS maxStocks (item TEXT NOT NULL UNIQUE," +
                    "maxStock INTEGER NOT NULL);" );

            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS original_stocks (item TEXT NOT NULL UNIQUE," +
                    "amount INTEGER NOT NULL);" );
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS playerstock (item TEXT NOT NULL,uuid TEXT NOT NULL," +
                    "amount INTEGER NOT NULL,restock TEXT,UNIQUE(item,uuid));");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS itemstock (item TEXT NOT NULL UNIQUE," +
                    "amount INTEGER NOT NULL,restock TEXT);" );
            // One row per item and mode pair. restock is TEXT NOT NULL and is parsed back with
            // Long.parseLong by the schedule getters.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS item_stock_schedules(" +
                    "item TEXT NOT NULL," +
                    "mode INTEGER NOT NULL," +
                    "restock TEXT NOT NULL," +
                    "UNIQUE(item,mode));");

            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS original_limits (item TEXT NOT NULL UNIQUE," +
                    "amount INTEGER NOT NULL);" );
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS playerSellLimits (item TEXT NOT NULL," +
                    "uuid TEXT NOT NULL,amount INTEGER NOT NULL,restock TEXT,UNIQUE(item,uuid));");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS sellLimits (item TEXT NOT NULL UNIQUE," +
                    "amount INTEGER NOT NULL,restock TEXT);" );
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS sell_limit_schedules(" +
                    "item TEXT NOT NULL," +
                    "mode INTEGER NOT NULL," +
                    "restock TEXT NOT NULL," +
                    "UNIQUE(item,mode));");
            stmt.close();
        } catch (SQLException e) {
            // Errors are only printed. The first failing CREATE skips all the CREATEs after it.
            e.printStackTrace();
        }
    }

    /*PRICE*/
    public Map<String, Integer> loadDynamicPricingStock() throws SQLException {
        // Reads the whole dynamicStock table into a map from item to stock. Exceptions propagate
        // to the caller instead of being printed.
        Map<String, Integer> stocks = new HashMap<>();
        Statement stmt = this.conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM dynamicStock;");

        while (rs.next()) {
            stocks.put(rs.getString("item"), rs.getInt("stock"));
        }

        rs.close();
        stmt.close();
        return stocks;
    }

    /**
     * Returns null for a missing row and when the query throws, which callers see instead of a
     * stored stock.
     */
    public Integer getDynamicStock(String item) {
        try {
            PreparedStatement stmt = this.conn.prepareStatement("SELECT stock FROM dynamicStock WHERE item = ?;");
            stmt.setString(1, item);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) { rs.close(); stmt.close(); return null; }

            int amount = rs.getInt("stock");

            rs.close();
            stmt.close();
            return amount;
        } catch (SQLException e) {
            return null;
        }
    }

    public Map<String, Integer> loadDynamicMaxStocks() throws SQLException {
        // Reads the whole maxStocks table into a map from item to max stock, propagating
        // exceptions like loadDynamicPricingStock.
        Map<String, Integer> maxStock = new HashMap<>();
        Statement stmt = this.conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM maxStocks;");

        while (rs.next()) {
            maxStock.put(rs.getString("item"), rs.getInt("maxStock"));
        }

        rs.close();
        stmt.close();
        return maxStock;
    }

    public void setDynamicMaxStock(String item, int maxStock) {
        try {
            // The UNIQUE item column makes this replace any previous max stock for the item.
            PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO maxStocks VALUES(?,?);");
            stmt.setString(1, item);
            stmt.setInt(2, maxStock);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveDynamicStock(Map<String, Integer> stock) {
        // One prepared statement is reused for every entry and closed by try-with-resources. The
        // first failing entry ends the loop, and entries before it stay written.
        try (PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO dynamicStock VALUES(?,?);")) {
            for (Map.Entry<String, Integer> entry : stock.entrySet()) {
                stmt.setString(1, entry.getKey());
                stmt.setInt(2, entry.getValue());
                stmt.execute();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setDynamicStock(String item, int stock) {
        try {
            // Single-item form of saveDynamicStock; it overwrites the item's stored stock.
            PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO dynamicStock VALUES(?,?);");
            stmt.setString(1, item);
            stmt.setInt(2, stock);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*STOCK*/
    public int getOriginalStock(String itemPath) {
        try {
            // Returns 0 when the query throws, so a caller cannot tell a failure from a stored
            // amount of 0.
            PreparedStatement stmt = this.conn.prepareStatement("SELECT * FROM original_stocks WHERE item = ?;");
            stmt.setString(1, itemPath);
            ResultSet rs = stmt.executeQuery();

            int original = rs.getInt("amount");

            rs.close();
            stmt.close();
            return original;
        } catch (SQLException e) {
            return 0;
        }
    }

    public void setOriginalStock(String itemPath, int amount) {
        try {
            PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO original_stocks VALUES(?,?);");
            stmt.setString(1, itemPath);
            stmt.setInt(2, amount);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setItemStock(String itemPath, int amount) {
        try {
            // Lists only item and amount, and REPLACE deletes the old row before inserting, so the
            // item's restock becomes NULL. Example: (stone, 3, '12345') written with amount 5
            // becomes (stone, 5, NULL).
            PreparedStatement stmt2 = this.conn.prepareStatement("REPLACE INTO itemstock(item, amount) VALUES(?, ?);");

            stmt2.setString(1, itemPath);
            stmt2.setInt(2, amount);
            stmt2.executeUpdate();

            stmt2.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setItemStock(Map<String, Integer> stocks) throws SQLException {
        // Bulk form of setItemStock, with the same NULL reset of restock for every item. setObject
        // binds the boxed Integer from the map directly.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO itemstock(item, amount) VALUES(?, ?);");

        for (String itemPath : stocks.keySet()) {
            stmt.setString(1, itemPath);
            stmt.setObject(2, stocks.get(itemPath));
            stmt.executeUpdate();
        }

        stmt.close();
    }

    public void setItemRestockTimes(Map<String, Long> restockTimes) throws SQLException {
        // Each item is written with amount 0 beside its restock time stored as text. Because
        // REPLACE swaps the whole row, any amount already stored is overwritten. Example: (stone,
        // 7, NULL) with time 12345 becomes (stone, 0, '12345').
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO itemstock VALUES(?, 0, ?);");

        for (String itemPath : restockTimes.keySet()) {
            stmt.setString(1, itemPath);
            stmt.setString(2, String.valueOf(restockTimes.get(itemPath)));
            stmt.executeUpdate();
        }

        stmt.close();
    }

    public int getItemStock(String itemPath) throws SQLException {
        PreparedStatement stmt = this.conn.prepareStatement("SELECT amount FROM itemstock WHERE item = ?;");
        stmt.setString(1, itemPath);
        ResultSet rs = stmt.executeQuery();

        // A missing row throws a bare SQLException, so callers tell absence from a real amount by
        // catching it.
        if (!rs.next()) { rs.close(); stmt.close(); throw new SQLException(); }

        int amount = rs.getInt("amount");

        rs.close();
        stmt.close();

        return amount;
    }

    public Map<String, Integer> getOriginalStocks() throws SQLException {
        // Loads the whole original_stocks table keyed by item path. migrateV4toV5 uses it to
        // capture original stocks before dropping the table.
        Statement stmt = this.conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM original_stocks;");
        Map<String, Integer> stocks = new HashMap<>();

        while (rs.next()) {
            stocks.put(rs.getString("item"), rs.getInt("amount"));
        }

        rs.close();
        stmt.close();
        return stocks;
    }

    private void setOriginalStocks(Map<String, Integer> originalStocks) throws SQLException {
        // Bulk counterpart of setOriginalStock that lets exceptions propagate instead of printing
        // them.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO original_stocks VALUES(?, ?);");
        for (Map.Entry<String, Integer> stock : originalStocks.entrySet()) {
            stmt.setString(1, stock.getKey());
            stmt.setObject(2, stock.getValue());
            stmt.executeUpdate();
        }

        stmt.close();
    }


    /**
     * Items without a restock time are carried through migration with a NULL restock.
     */
    private Map<String, SimplePair<Integer, Long>> getGlobalStock() throws SQLException {
        Statement stmt = this.conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM itemstock;");
        Map<String, SimplePair<Integer, Long>> stock = new HashMap<>();

        while (rs.next()) {
            // getLong returns 0 for SQL NULL, so restock is checked through getString first. This
            // keeps a missing time as null rather than 0.
            stock.put(rs.getString("item"), new SimplePair<>(rs.getInt("amount"), rs.getString("restock") == null ? null : rs.getLong("restock")));
        }

        rs.close();
        stmt.close();
        return stock;
    }

    private void setGlobalStock(String item, SimplePair<Integer, Long> stock) throws SQLException {
        // Writes amount and restock from the pair positionally, so a row read by getGlobalStock is
        // written back unchanged except for its key.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO itemstock VALUES(?, ?, ?);");
        stmt.setString(1, item);
        stmt.setObject(2, stock.key);
        stmt.setObject(3, stock.value);
        stmt.executeUpdate();
        stmt.close();
    }


    private Map<String, Map<String, SimplePair<Integer, Long>>> getPlayerStock() throws SQLException {
        Statement stmt = this.conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM playerstock;");
        Map<String, Map<String, SimplePair<Integer, Long>>> stock = new HashMap<>();

        while (rs.next()) {
            String item = rs.getString("item");
            // getOrDefault returns a new map the first time an item is seen, and the put below
            // stores it. Later rows of that item get the same map back. Result shape: item to
            // (uuid string to (amount, restock)).
            Map<String, SimplePair<Integer, Long>> pStock = stock.getOrDefault(item, new HashMap<>());
            pStock.put(rs.getString("uuid"), new SimplePair<>(rs.getInt("amount"), rs.getString("restock") == null ? null : rs.getLong("restock")));
            stock.put(item, pStock);
        }

        rs.close();
        stmt.close();
        return stock;
    }

    private void setPlayerStock(String item, Map<String, SimplePair<Integer, Long>> stock) throws SQLException {
        // Unlike the public setPlayerStock(Map) overload, this writes the restock column as well,
        // so migrated player rows keep their timers.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO playerstock VALUES(?, ?, ?, ?);");
        for (Map.Entry<String, SimplePair<Integer, Long>> pStock : stock.entrySet()) {
            stmt.setString(1, item);
            stmt.setString(2, pStock.getKey());
            stmt.setObject(3, pStock.getValue().key);
            stmt.setObject(4, pStock.getValue().value);
            stmt.executeUpdate();
        }

        stmt.close();
    }

    /**
     * Each query is run as its own executeUpdate, with its SQL built by format from the table
     * getTable picks. The first failure is printed, and the queries after it are not run.
     */
    public void executeQuery(SQLBatch.Type type, Query... queries) {
        try {
            Statement stmt = this.conn.createStatement();
            for (Query query : queries) {
                stmt.executeUpdate(query.format(this.getTable(type, query)));
            }
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loop as executeQuery but over a Set, so the queries run in the set's iteration order.
     */
    public void executeBatch(SQLBatch.Type type, Set<Query> queries) {
        try {
            Statement stmt = this.conn.createStatement();

            for (Query query : queries) {
                stmt.executeUpdate(query.format(this.getTable(type, query)));
            }

            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same query classes serve both stock and sell limits, and only the table differs.
     * Example: an ItemStockQuery under STOCK targets itemstock, and under SELL_LIMIT targets
     * sellLimits. A query type matching no branch breaks out of the switch, and null is returned
     * as the table passed to format.
     */
    private String getTable(SQLBatch.Type type, Query query) {
        switch (type) {
            case STOCK:
                if (query instanceof ItemStockQuery || query instanceof GlobalRestockTimerQuery || query instanceof RemoveStockQuery ||
                        query instanceof ClearStockQuery) return "itemstock";
                else if (query instanceof PlayerStockQuery || query instanceof UpdatePlayerStockQuery ||
                        query instanceof PlayerRestockTimerQuery || query instanceof RemovePlayerStockQuery ||
                        query instanceof RemovePlayerStocksQuery || query instanceof ClearPlayerStockQuery) return "playerstock";
                else if (query instanceof RestockScheduleQuery) return "item_stock_schedules";
                break;
            case SELL_LIMIT:
                if (query instanceof ItemStockQuery || query instanceof GlobalRestockTimerQuery || query instanceof RemoveStockQuery ||
                        query instanceof ClearStockQuery) return "sellLimits";
                else if (query instanceof PlayerStockQuery || query instanceof UpdatePlayerStockQuery ||
                        query instanceof PlayerRestockTimerQuery || query instanceof RemovePlayerStockQuery ||
                        query instanceof RemovePlayerStocksQuery || query instanceof ClearPlayerStockQuery)
                    return "playerSellLimits";
                else if (query instanceof RestockScheduleQuery) return "sell_limit_schedules";
                break;
        }
        return null;
    }

    public Map<String, Long> getItemRestockTime() throws SQLException {
        Statement stmt = this.conn.createStatement();

        // Only rows with a restock time are returned. The TEXT value is converted by getLong.
        ResultSet rs = stmt.executeQuery("SELECT item,restock FROM itemstock WHERE restock IS NOT NULL;");

        Map<String, Long> times = new HashMap<>();
        while (rs.next()) {
            times.put(rs.getString("item"), rs.getLong("restock"));
        }

        rs.close();
        stmt.close();
        return times;
    }

    public void setPlayerStockAmount(UUID playerUUID, String itemPath, Integer amount) {
        try {
            // Single-player upsert. restock is not listed, so the REPLACE leaves that player's
            // restock NULL for the item.
            PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO playerstock(item,uuid,amount) VALUES(?, ?, ?);");
            stmt.setString(1, itemPath);
            stmt.setString(2, String.valueOf(playerUUID));
            stmt.setObject(3, amount);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setPlayerStockAmount(String itemPath, Integer amount) {
        try {
            // Sets the same amount on every existing player row of the item and keeps their
            // restock values. It inserts no rows, so players without a row still have none.
            PreparedStatement stmt = this.conn.prepareStatement("UPDATE playerstock SET amount = ? WHERE item = ?;");
            stmt.setObject(1, amount);
            stmt.setString(2, itemPath);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setPlayerStock(Map<String, Map<UUID, Integer>> stocks) throws SQLException {
        // Bulk form of the single-player REPLACE. Each written player also has their restock
        // cleared for that item.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO playerstock(item,uuid,amount) VALUES(?, ?, ?);");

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

    public void setPlayerRestockTimes(Map<String, Map<UUID, Long>> playerRestockTimes) throws SQLException {
        // Stores each player's restock time as text with amount 0, which replaces any amount
        // already stored for that player and item.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO playerstock VALUES(?, ?, 0, ?);");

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

    public int getPlayerStockAmount(UUID playerUUID, String itemPath) throws SQLException {
        PreparedStatement stmt = this.conn.prepareStatement("SELECT amount FROM playerstock WHERE item = ? AND uuid = ?;");
        stmt.setString(1, itemPath);
        stmt.setString(2, String.valueOf(playerUUID));
        ResultSet rs = stmt.executeQuery();

        // A missing row throws a bare SQLException, as in getItemStock.
        if (!rs.next()) { rs.close(); stmt.close(); throw new SQLException(); }

        int amount = rs.getInt("amount");

        rs.close();
        stmt.close();
        return amount;
    }

    public Map<String, Map<UUID, Long>> getPlayerRestockTimes() throws SQLException {
        Statement stmt = this.conn.createStatement();

        // Yields one row per timed player. For each row, the inner query collects every timed
        // player of that item, and the result replaces the item's map with an equal one. Example:
        // an item with three timed players is queried three times with the same outcome.
        ResultSet rs = stmt.executeQuery("SELECT item,restock FROM playerstock WHERE restock IS NOT NULL;");

        Map<String, Map<UUID, Long>> restockTimes = new HashMap<>();
        while (rs.next()) {
            PreparedStatement stmt2 = this.conn.prepareStatement("SELECT item,uuid,restock FROM playerstock WHERE restock IS NOT NULL AND item = ?;");
            stmt2.setString(1, rs.getString("item"));
            ResultSet rs2 = stmt2.executeQuery();
            Map<UUID, Long> playerTimes = new HashMap<>();
            while (rs2.next()) {
                // A stored uuid that is not a valid UUID string makes UUID.fromString throw
                // IllegalArgumentException, which is not an SQLException.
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

    public Map<String, Integer> getPlayersStock(String itemPath) throws SQLException {
        // Returns every player's amount for one item, keyed by the uuid string as stored rather
        // than by a UUID object.
        PreparedStatement stmt = this.conn.prepareStatement("SELECT uuid,amount FROM playerstock WHERE item = ?;");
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

    public boolean resetDynamicPricing() {
        try {
            Statement stmt = this.conn.createStatement();
            // DROP TABLE without IF EXISTS throws when either table is missing; createTables is
            // then skipped and false is returned. On success both tables are recreated empty.
            stmt.executeUpdate( "DROP TABLE dynamicStock;");
            stmt.executeUpdate( "DROP TABLE maxStocks;");
            stmt.close();

            createTables();
            return true;
        } catch (SQLException e) {
            SendMessage.warnMessage("Failed to delete table from database");
            e.printStackTrace();
            return false;
        }
    }

    /*SELL LIMIT*/
    public int getOriginalLimit(String itemPath) {
        try {
            // Mirrors getOriginalStock on original_limits, returning 0 on any SQLException.
            PreparedStatement stmt = this.conn.prepareStatement("SELECT * FROM original_limits WHERE item = ?;");
            stmt.setString(1, itemPath);
            ResultSet rs = stmt.executeQuery();

            int original = rs.getInt("amount");

            rs.close();
            stmt.close();
            return original;
        } catch (SQLException e) {
            return 0;
        }
    }

    public void setOriginalLimit(String itemPath, int amount) {
        try {
            // Overwrites the item's original sell limit through the UNIQUE item column.
            PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO original_limits VALUES(?,?);");
            stmt.setString(1, itemPath);
            stmt.setInt(2, amount);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setSellLimit(String itemPath, int amount) {
        try {
            // REPLACE with only item and amount resets restock to NULL, as setItemStock does on
            // itemstock.
            PreparedStatement stmt2 = this.conn.prepareStatement("REPLACE INTO sellLimits(item, amount) VALUES(?, ?);");

            stmt2.setString(1, itemPath);
            stmt2.setInt(2, amount);
            stmt2.executeUpdate();

            stmt2.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setSellLimit(Map<String, Integer> stocks) throws SQLException {
        // Bulk form of setSellLimit, with the same NULL reset of restock for each item.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO sellLimits(item, amount) VALUES(?, ?);");

        for (String itemPath : stocks.keySet()) {
            stmt.setString(1, itemPath);
            stmt.setObject(2, stocks.get(itemPath));
            stmt.executeUpdate();
        }

        stmt.close();
    }

    public void setSellLimitRestockTimes(Map<String, Long> restockTimes) throws SQLException {
        // As setItemRestockTimes: each item's amount becomes 0 beside the stored time.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO sellLimits VALUES(?, 0, ?);");

        for (String itemPath : restockTimes.keySet()) {
            stmt.setString(1, itemPath);
            stmt.setString(2, String.valueOf(restockTimes.get(itemPath)));
            stmt.executeUpdate();
        }

        stmt.close();
    }

    public int getSellLimit(String itemPath) throws SQLException {
        PreparedStatement stmt = this.conn.prepareStatement("SELECT amount FROM sellLimits WHERE item = ?;");
        stmt.setString(1, itemPath);
        ResultSet rs = stmt.executeQuery();

        // A missing row throws a bare SQLException rather than returning a default.
        if (!rs.next()) { rs.close(); stmt.close(); throw new SQLException(); }

        int amount = rs.getInt("amount");

        rs.close();
        stmt.close();

        return amount;
    }

    public Map<String, Long> getSellLimitRestockTimes() throws SQLException {
        Statement stmt = this.conn.createStatement();

        // Only items with a restock time are returned, with the text read as a long.
        ResultSet rs = stmt.executeQuery("SELECT item,restock FROM sellLimits WHERE restock IS NOT NULL;");

        Map<String, Long> times = new HashMap<>();
        while (rs.next()) {
            times.put(rs.getString("item"), rs.getLong("restock"));
        }

        rs.close();
        stmt.close();
        return times;
    }

    public void setPlayerSellLimit(UUID playerUUID, String itemPath, Integer amount) {
        try {
            // Single-player upsert on playerSellLimits; the unlisted restock column becomes NULL.
            PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO playerSellLimits(item,uuid,amount) VALUES(?, ?, ?);");
            stmt.setString(1, itemPath);
            stmt.setString(2, String.valueOf(playerUUID));
            stmt.setObject(3, amount);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setPlayerSellLimit(String itemPath, Integer amount) {
        try {
            // Sets the amount for every existing player row of the item and keeps their restock
            // values. No rows are inserted.
            PreparedStatement stmt = this.conn.prepareStatement("UPDATE playerSellLimits SET amount = ? WHERE item = ?;");
            stmt.setObject(1, amount);
            stmt.setString(2, itemPath);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setPlayerSellLimit(Map<String, Map<UUID, Integer>> stocks) throws SQLException {
        // Bulk form of setPlayerSellLimit. Each written player has their restock for that item
        // cleared.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO playerSellLimits(item,uuid,amount) VALUES(?, ?, ?);");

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

    public void setPlayerSellLimitRestockTimes(Map<String, Map<UUID, Long>> playerRestockTimes) throws SQLException {
        // Stores each player's restock time as text with amount 0, replacing any stored amount.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO playerSellLimits VALUES(?, ?, 0, ?);");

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

    public int getPlayerSellLimit(UUID playerUUID, String itemPath) throws SQLException {
        PreparedStatement stmt = this.conn.prepareStatement("SELECT amount FROM playerSellLimits WHERE item = ? AND uuid = ?;");
        stmt.setString(1, itemPath);
        stmt.setString(2, String.valueOf(playerUUID));
        ResultSet rs = stmt.executeQuery();

        // A missing row throws a bare SQLException, as in getPlayerStockAmount.
        if (!rs.next()) { rs.close(); stmt.close(); throw new SQLException(); }

        int amount = rs.getInt("amount");

        rs.close();
        stmt.close();
        return amount;
    }

    public Map<String, Map<UUID, Long>> getPlayerSellLimitRestockTimes() throws SQLException {
        Statement stmt = this.conn.createStatement();

        // Re-queries every timed player of the item for each outer row, as getPlayerRestockTimes
        // does. An invalid uuid string throws IllegalArgumentException from UUID.fromString.
        ResultSet rs = stmt.executeQuery("SELECT item,restock FROM playerSellLimits WHERE restock IS NOT NULL;");

        Map<String, Map<UUID, Long>> restockTimes = new HashMap<>();
        while (rs.next()) {
            PreparedStatement stmt2 = this.conn.prepareStatement("SELECT item,uuid,restock FROM playerSellLimits WHERE restock IS NOT NULL AND item = ?;");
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

    public Map<String, Integer> getPlayerSellLimits(String itemPath) throws SQLException {
        // Returns every player's sell limit for one item, keyed by the stored uuid string.
        PreparedStatement stmt = this.conn.prepareStatement("SELECT uuid,amount FROM playerSellLimits WHERE item = ?;");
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

    /*SCHEDULE*/
    public void setItemStockSchedulers(Map<ScheduleManager.Item, Long> schedulers) throws SQLException {
        // Each key's item path and mode form the unique pair. The time is stored as decimal text,
        // e.g. 12345L becomes '12345'.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO item_stock_schedules VALUES(?,?,?);");
        for (Map.Entry<ScheduleManager.Item, Long> entry : schedulers.entrySet()) {
            stmt.setString(1, entry.getKey().getItemPath());
            stmt.setInt(2, entry.getKey().mode);
            stmt.setString(3, entry.getValue().toString());
            stmt.execute();
        }
        stmt.close();
    }

    public Map<ScheduleManager.Item, Long> getItemStockSchedulers() throws SQLException {
        Statement stmt = this.conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM item_stock_schedules;");
        Map<ScheduleManager.Item, Long> schedulers = new HashMap<>();

        while (rs.next()) {
            // Long.parseLong turns the stored text back into the time. A non-numeric value throws
            // NumberFormatException out of this method.
            schedulers.put(new ScheduleManager.Item(rs.getString("item"), rs.getInt("mode")), Long.parseLong(rs.getString("restock")));
        }

        rs.close();
        stmt.close();
        return schedulers;
    }

    public void setSellLimitSchedulers(Map<ScheduleManager.Item, Long> schedulers) throws SQLException {
        // Same layout as setItemStockSchedulers, written to sell_limit_schedules.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO sell_limit_schedules VALUES(?,?,?);");
        for (Map.Entry<ScheduleManager.Item, Long> entry : schedulers.entrySet()) {
            stmt.setString(1, entry.getKey().getItemPath());
            stmt.setInt(2, entry.getKey().mode);
            stmt.setString(3, entry.getValue().toString());
            stmt.execute();
        }
        stmt.close();
    }

    public Map<ScheduleManager.Item, Long> getSellLimitSchedulers() throws SQLException {
        Statement stmt = this.conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM sell_limit_schedules;");
        Map<ScheduleManager.Item, Long> schedulers = new HashMap<>();

        while (rs.next()) {
            // Parses restock like getItemStockSchedulers, so non-numeric text throws
            // NumberFormatException here too.
            schedulers.put(new ScheduleManager.Item(rs.getString("item"), rs.getInt("mode")), Long.parseLong(rs.getString("restock")));
        }

        rs.close();
        stmt.close();
        return schedulers;
    }


    public Map<String, Integer> getOriginalLimits() throws SQLException {
        // Loads every original sell limit keyed by item path. migrateV4toV5 reads it before
        // original_limits is dropped.
        Statement stmt = this.conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM original_limits;");
        Map<String, Integer> limits = new HashMap<>();

        while (rs.next()) {
            limits.put(rs.getString("item"), rs.getInt("amount"));
        }

        rs.close();
        stmt.close();
        return limits;
    }

    /**
     * A NULL restock stays NULL, and migration writes it back as NULL.
     */
    private Map<String, SimplePair<Integer, Long>> getGlobalSellLimits() throws SQLException {
        Statement stmt = this.conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM sellLimits;");
        Map<String, SimplePair<Integer, Long>> stock = new HashMap<>();

        while (rs.next()) {
            // As in getGlobalStock, getString is checked first because getLong would turn a NULL
            // restock into 0.
            stock.put(rs.getString("item"), new SimplePair<>(rs.getInt("amount"), rs.getString("restock") == null ? null : rs.getLong("restock")));
        }

        rs.close();
        stmt.close();
        return stock;
    }

    private void setGlobalLimit(String item, SimplePair<Integer, Long> limit) throws SQLException {
        // Writes amount and restock back positionally, so the row read by getGlobalSellLimits is
        // written unchanged except for its key.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO sellLimits VALUES(?, ?, ?);");
        stmt.setString(1, item);
        stmt.setObject(2, limit.key);
        stmt.setObject(3, limit.value);
        stmt.executeUpdate();
        stmt.close();
    }

    private Map<String, Map<String, SimplePair<Integer, Long>>> getPlayerSellLimits() throws SQLException {
        Statement stmt = this.conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT * FROM playerSellLimits;");
        Map<String, Map<String, SimplePair<Integer, Long>>> stock = new HashMap<>();

        while (rs.next()) {
            String item = rs.getString("item");
            // Groups rows by item like getPlayerStock: a new map for the first row of an item, and
            // the same map for later rows.
            Map<String, SimplePair<Integer, Long>> pStock = stock.getOrDefault(item, new HashMap<>());
            pStock.put(rs.getString("uuid"), new SimplePair<>(rs.getInt("amount"), rs.getString("restock") == null ? null : rs.getLong("restock")));
            stock.put(item, pStock);
        }

        rs.close();
        stmt.close();
        return stock;
    }

    private void setPlayerLimit(String item, Map<String, SimplePair<Integer, Long>> limit) throws SQLException {
        // Writes all four columns, so each migrated player keeps both their sell limit amount and
        // their restock time.
        PreparedStatement stmt = this.conn.prepareStatement("REPLACE INTO playerSellLimits VALUES(?, ?, ?, ?);");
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
