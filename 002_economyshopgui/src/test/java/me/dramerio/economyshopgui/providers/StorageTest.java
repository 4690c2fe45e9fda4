/*
 * Drives the plug-in's limit and pricing providers from start-up to restart. start() edits the
 * built config.yml by plain text replacement to pick the database and credentials, empties the
 * MySQL test database, and installs a "Limits" section whose three items combine the limit kinds.
 * The tests change values through the providers, reload with /sreload or restart the fixture on
 * the same folder, and read the values back. After a close, schedules() reads the tables directly
 * through connect() and prefix().
 */
package me.dramerio.economyshopgui.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.ServerFixture;
import me.dramerio.economyshopgui.objects.MainMenu;
import me.dramerio.economyshopgui.objects.ShopItem;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Sell limits, stock and dynamic pricing through the providers as the plug-in starts them, on
 * SQLite and on MySQL (the database and user that .ci/run creates).
 */
class StorageTest {

    /**
     * MYSQL names the server without a database, so the test database can be dropped and created;
     * connect() appends DATABASE to reach it.
     */
    static final String MYSQL = "jdbc:mysql://localhost:3306/", DATABASE = "esgui_test", USER = "esgui", PASSWORD = "esgui";
    /**
     * Each item sets one limit per player and one global. "global" has a global sell limit of 10
     * and a per-player stock of 2, and "player" has the reverse, with 3 and 5. Both refill two
     * seconds after use, and "cron" uses frequency expressions instead.
     */
    static final String SHOP = """
            pages:
              page1:
                items:
                  global: {material: STONE, buy: 1, sell: 1, sell-limit-global: 10, auto-restock-global-sell: '00:00:02', stock-limit-player: 2, auto-restock-player: '00:00:02'}
                  player: {material: DIRT, buy: 1, sell: 1, sell-limit-player: 3, auto-restock-player-sell: '00:00:02', stock-limit-global: 5, auto-restock-global: '00:00:02'}
                  cron: {material: GLASS, buy: 1, sell: 1, sell-limit-global: 4, auto-restock-global-sell-frequency: '0 0 0 * * ?', stock-limit-player: 3, auto-restock-player-frequency: '0 0 0 * * ?'}
            """;

    @TempDir
    Path folder;
    ServerFixture fixture;
    String storage;
    UUID steve, alex;

    @AfterEach
    void stop() {
        // The fixture is null when start() threw before creating it, for example when the MySQL
        // server cannot be reached.
        if (fixture != null) fixture.close();
    }

    private void start(String storage) throws Exception {
        this.storage = storage;
        // Each replace acts only where the built file holds that exact text; for SQLite, the
        // database-type line is rewritten to itself.
        String config = Files.readString(Path.of("target/classes/config.yml"))
                .replace("dynamic-pricing: false", "dynamic-pricing: true")
                .replace("database-type: sqlite", "database-type: " + storage)
                .replace("database: economyshopgui", "database: " + DATABASE)
                .replace("username: root", "username: " + USER)
                .replace("password: ''", "password: " + PASSWORD);
        // Dropping and recreating the database gives each MySQL run empty tables, as the new
        // temporary folder does for the SQLite file.
        if (storage.equals("mysql"))
            try (Connection c = DriverManager.getConnection(MYSQL, USER, PASSWORD); Statement s = c.createStatement()) {
                s.execute("DROP DATABASE IF EXISTS " + DATABASE);
                s.execute("CREATE DATABASE " + DATABASE);
            }
        fixture = new ServerFixture(folder, Map.of("config.yml", config, "sections/Limits.yml", "slot: 13\nitem: {material: CHEST}\n", "shops/Limits.yml", SHOP));
        steve = fixture.server.join("Steve").getUniqueId();
        alex = fixture.server.join("Alex").getUniqueId();
    }

    private void restart() throws Exception {
        fixture.close();
        // No files are passed, so the new fixture reads the config, shop and database that the
        // closed one left in the folder.
        fixture = new ServerFixture(folder);
    }

    private static EconomyShopGUI plugin() {
        return EconomyShopGUI.getInstance();
    }

    private static ShopItem item(String key) {
        return plugin().getSection("Limits").getShopItem("Limits.page1.items." + key);
    }

    private static LimitedSellProvider sell() {
        return plugin().getLimitedSellProvider();
    }

    private static LimitedStockProvider stock() {
        return plugin().getLimitedStockProvider();
    }

    /** The rows (item and mode) of a schedules table, each with whether its fire time is to come. */
    private List<String> schedules(String table) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery("SELECT * FROM " + prefix() + table)) {
            while (rs.next()) rows.add(rs.getString("item") + " " + rs.getInt("mode") + " " + (Long.parseLong(rs.getString("restock")) > System.currentTimeMillis()));
        }
        return rows;
    }

    private Connection connect() throws Exception {
        return storage.equals("mysql") ? DriverManager.getConnection(MYSQL + DATABASE, USER, PASSWORD)
                : DriverManager.getConnection("jdbc:sqlite:" + fixture.dataFolder.resolve("database.db"));
    }

    private String prefix() {
        return storage.equals("mysql") ? "esgui_" : "";
    }

    private List<Integer> limitsAndStock() {
        // In order: Steve's sell limit on "global", then Steve's and Alex's sell limits on
        // "player", the shared stock of "player" as seen by Steve, and Steve's and Alex's own
        // stock of "global".
        return List.of(sell().getItemLimit(item("global"), steve, true), sell().getItemLimit(item("player"), steve, true), sell().getItemLimit(item("player"), alex, true),
                stock().getStock(item("player"), steve), stock().getStock(item("global"), steve), stock().getStock(item("global"), alex));
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void limitsAndStockAreSetUsedAndKeptAcrossReloadAndRestart(String storage) throws Exception {
        start(storage);
        assertEquals(List.of(10, 3, 3, 5, 2, 2), limitsAndStock());
        sell().sellItems(item("global"), steve, 4, true);
        sell().sellItems(item("player"), steve, 1, true);
        sell().setLimit(item("player"), alex, 7);
        stock().buyItems(item("player"), steve, 2);
        stock().buyItems(item("global"), steve, 1);
        stock().setItemStock("Limits.page1.items.global", alex, 2, 9);
        // Worked: 10 - 4 = 6, 3 - 1 = 2, Alex set to 7, 5 - 2 = 3, 2 - 1 = 1, and Alex's stock set
        // so that it reads 9.
        List<Integer> used = List.of(6, 2, 7, 3, 1, 9);
        assertEquals(used, limitsAndStock());

        fixture.server.dispatchCommand(fixture.server.getConsoleSender(), "sreload");
        assertEquals(used, limitsAndStock());
        restart();
        assertEquals(used, limitsAndStock());
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void aUsedUpTimedLimitIsRestoredWhenItsTimeHasPassed(String storage) throws Exception {
        start(storage);
        sell().sellItems(item("player"), steve, 3, true);
        stock().buyItems(item("player"), steve, 5);
        // A used-up timed sell limit reads -2 here, and buying all 5 of the shared stock empties
        // it for Alex too.
        assertEquals(-2, sell().getItemLimit(item("player"), steve, true));
        assertEquals(0, stock().getStock(item("player"), alex));
        assertTrue(sell().getTimeLeftToRestock(item("player"), steve) > 0);
        assertTrue(stock().getTimeLeftToRestock(item("player"), steve) > 0);

        fixture.close();
        // Sleeping 2.1 seconds while the server is off lets the two-second restock time pass, so
        // the new start must restore both values.
        Thread.sleep(2100);
        fixture = new ServerFixture(folder);
        assertEquals(3, sell().getItemLimit(item("player"), steve, true));
        assertEquals(5, stock().getStock(item("player"), alex));
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void aCronRestockIsKeptInItsOwnTableAndRestocksWhenItFiredWhileOff(String storage) throws Exception {
        start(storage);
        sell().sellItems(item("cron"), steve, 4, true);
        stock().buyItems(item("cron"), steve, 3);
        // A used-up cron sell limit reads -1, unlike the -2 of a timed one.
        assertEquals(-1, sell().getItemLimit(item("cron"), steve, true));
        assertEquals(0, stock().getStock(item("cron"), steve));
        assertTrue(stock().getTimeLeftToRestock(item("cron"), steve) > 0);

        fixture.close();
        // Each schedule table holds one row for the cron item, mode 1 for the sell limit and 2 for
        // the stock, with a fire time still ahead.
        assertEquals(List.of("Limits.page1.items.cron 1 true"), schedules("sell_limit_schedules"));
        assertEquals(List.of("Limits.page1.items.cron 2 true"), schedules("item_stock_schedules"));
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // Setting the fire time to 1000 ms after the epoch puts it in the past, as if it had
            // fired while the server was off.
            s.executeUpdate("UPDATE " + prefix() + "sell_limit_schedules SET restock = '1000'");
            s.executeUpdate("UPDATE " + prefix() + "item_stock_schedules SET restock = '1000'");
        }
        fixture = new ServerFixture(folder);
        assertEquals(4, sell().getItemLimit(item("cron"), steve, true));
        assertEquals(3, stock().getStock(item("cron"), steve));
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void dynamicPricingStockIsKeptAndResetForOneItemAndForAll(String storage) throws Exception {
        start(storage);
        DynamicPricingProvider pricing = plugin().getDynamicPricingProvider();
        pricing.sellItems("Limits.page1.items.global", 5);
        pricing.buyItems("Limits.page1.items.global", 1);
        pricing.sellItems("Limits.page1.items.player", 3);
        restart();
        // The restart starts a new plug-in instance, so the provider is fetched again rather than
        // reused from before.
        pricing = plugin().getDynamicPricingProvider();
        // For "global", 5 sold less 1 bought gives 4; for "player", 3 were sold.
        assertEquals(List.of(4, 3), List.of(pricing.getStock("Limits.page1.items.global"), pricing.getStock("Limits.page1.items.player")));

        pricing.resetDynamicPricing("Limits.page1.items.global");
        assertEquals(List.of(0, 3), List.of(pricing.getStock("Limits.page1.items.global"), pricing.getStock("Limits.page1.items.player")));
        Player admin = fixture.server.join("Steve");
        // Resetting through the plug-in for a player clears every item, and the restart after it
        // shows that the reset was stored.
        plugin().resetDynamicPricing(admin);
        assertEquals(List.of("§aThe dynamic pricing of every item was reset."), admin.getReceivedMessages());
        restart();
        pricing = plugin().getDynamicPricingProvider();
        assertEquals(List.of(0, 0), List.of(pricing.getStock("Limits.page1.items.global"), pricing.getStock("Limits.page1.items.player")));
    }

    @Test
    void withoutADatabaseTheShopGoesOnWithoutLimits() throws Exception {
        // A config with only these lines points MySQL at port 1, where the test expects no
        // database to answer.
        fixture = new ServerFixture(folder, Map.of("config.yml", "database-type: mysql\nmysql: {host: localhost, port: 1, database: none, table-prefix: ''}\ndynamic-pricing: true\n"));
        assertNull(sell());
        assertNull(stock());
        // With no database, both limit providers are null and dynamic pricing is off, yet /shop
        // still opens the main menu.
        assertFalse(plugin().dynamicPricing);
        Player player = fixture.server.join("Steve");
        fixture.command(player, "shop");
        assertInstanceOf(MainMenu.class, player.getOpenInventory().getTopInventory().getHolder());
    }
}
