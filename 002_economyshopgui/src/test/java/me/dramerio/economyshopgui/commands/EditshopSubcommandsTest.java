/*
 * Each test starts a fresh server with dynamic pricing switched on and a "Limits" section, joins
 * an op and a player without permissions, then runs /eshop subcommands through fixture.command. It
 * checks both the chat lines each command sends back and the values the stock, sell limit and
 * dynamic pricing providers hold afterwards. Resets are checked against the numbers configured in
 * SHOP, and the order of commands within a test matters, since each builds on the state the
 * previous one left. The server is stopped after every test, so no state carries over between
 * tests.
 */
package me.dramerio.economyshopgui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.ServerFixture;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.providers.DynamicPricingProvider;
import me.dramerio.economyshopgui.providers.LimitedSellProvider;
import me.dramerio.economyshopgui.providers.LimitedStockProvider;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The /editshop subcommands of the stock, sell limits and dynamic pricing, as an admin (Steve)
 * types them, on a section whose stone has a global stock and player sell limits, and whose dirt
 * has player stock and a global sell limit.
 */
class EditshopSubcommandsTest {

    /**
     * These configured values are what every reset must restore: global stock 5 and player sell
     * limit 3 for stone, player stock 4 and global sell limit 10 for dirt.
     */
    static final String SHOP = """
            pages:
              page1:
                items:
                  1: {material: STONE, buy: 1, sell: 1, stock-limit-global: 5, sell-limit-player: 3}
                  2: {material: DIRT, buy: 1, sell: 1, stock-limit-player: 4, sell-limit-global: 10}
            """;
    /**
     * The commands take the section and the path inside it as two arguments ("Limits",
     * "page1.items.1"), while the provider calls and the messages use the joined string.
     */
    static final String STONE = "Limits.page1.items.1", DIRT = "Limits.page1.items.2";

    @TempDir
    Path folder;
    ServerFixture fixture;
    EconomyShopGUI plugin;
    Player steve, alex;

    @BeforeEach
    void start() throws Exception {
        // Reads the shipped config from the build output and switches dynamic pricing on, so that
        // getDynamicPricingProvider returns a provider; the replace only works while the shipped
        // file holds exactly "dynamic-pricing: false".
        String config = Files.readString(Path.of("target/classes/config.yml")).replace("dynamic-pricing: false", "dynamic-pricing: true");
        // All three files are written into the data folder before the server starts, so the
        // section and its shop are loaded on enable.
        fixture = new ServerFixture(folder, Map.of("config.yml", config, "sections/Limits.yml", "slot: 13\nitem: {material: CHEST}\n", "shops/Limits.yml", SHOP));
        plugin = EconomyShopGUI.getInstance();
        steve = fixture.server.join("Steve");
        // Only Steve is op; Alex holds no permissions, which the last test uses to check that a
        // command is refused.
        steve.setOp(true);
        alex = fixture.server.join("Alex");
    }

    @AfterEach
    void stop() {
        fixture.close();
    }

    private ShopItem item(String itemPath) {
        return plugin.getSection("Limits").getShopItem(itemPath);
    }

    @Test
    void globalStockIsSetAddedToAndReset() {
        LimitedStockProvider stock = plugin.getLimitedStockProvider();
        // set replaces the stock, so it becomes 2; add then adds to it, 2 + 10 = 12; reset goes
        // back to the configured 5.
        assertEquals(List.of("§aThe global stock of " + STONE + " was updated."), fixture.command(steve, "eshop globalstock set Limits page1.items.1 2"));
        assertEquals(2, stock.getStock(item(STONE), null));
        fixture.command(steve, "eshop globalstock add Limits page1.items.1 10");
        assertEquals(12, stock.getStock(item(STONE), null));
        assertTrue(fixture.command(steve, "eshop globalstock reset Limits page1.items.1").get(0).startsWith("§aThe limits were reset in "));
        assertEquals(5, stock.getStock(item(STONE), null));
        // Dirt has only a per-player stock limit, so a global reset of it is refused.
        assertEquals(List.of("§cThis item does not have any global stock limits"), fixture.command(steve, "eshop globalstock reset Limits page1.items.2"));

        fixture.server.tabComplete(steve, "eshop globalstock reset Limits ");
        // The completions are the section's two item paths followed by "*", the token that stands
        // for every item.
        assertEquals(List.of("page1.items.1", "page1.items.2", "*"), fixture.server.tabComplete(steve, "eshop globalstock reset Limits "));
    }

    @Test
    void playerStockIsSetForOneOrEveryPlayerAndReset() {
        LimitedStockProvider stock = plugin.getLimitedStockProvider();
        // For player stock "add" sets the value, as the message says: Steve ends at 1, not 4 + 1,
        // and Alex still has the configured 4.
        assertEquals(List.of("§aThe stock of " + DIRT + " was set for Steve."), fixture.command(steve, "eshop playerstock add Steve Limits page1.items.2 1"));
        assertEquals(1, stock.getStock(item(DIRT), steve.getUniqueId()));
        assertEquals(4, stock.getStock(item(DIRT), alex.getUniqueId()));
        fixture.command(steve, "eshop playerstock add Alex Limits page1.items.2 2");
        // "all" sets every player, overriding the 2 just given to Alex, so both now hold 7.
        assertEquals(List.of("§aThe stock of " + DIRT + " was set for all players."), fixture.command(steve, "eshop playerstock add all Limits page1.items.2 7"));
        assertEquals(7, stock.getStock(item(DIRT), steve.getUniqueId()));
        assertEquals(7, stock.getStock(item(DIRT), alex.getUniqueId()));

        // Resetting one player restores only Alex's 4 and leaves Steve's 7.
        fixture.command(steve, "eshop playerstock reset Alex Limits page1.items.2");
        assertEquals(4, stock.getStock(item(DIRT), alex.getUniqueId()));
        assertEquals(7, stock.getStock(item(DIRT), steve.getUniqueId()));
    }

    @Test
    void globalSellLimitIsSetAndReset() {
        LimitedSellProvider sell = plugin.getLimitedSellProvider();
        // The console sender can run the command too; it gets no chat reply, so only the stored
        // limit is checked.
        fixture.server.dispatchCommand(fixture.server.getConsoleSender(), "eshop globalsell set Limits page1.items.2 4");
        assertEquals(4, sell.getSellLimit(DIRT));
        assertEquals(List.of("§aThe global sell limit of " + DIRT + " was set."), fixture.command(steve, "eshop globalsell set Limits page1.items.2 6"));
        assertEquals(6, sell.getSellLimit(DIRT));
        // "*" as the item path resets every item of the section, bringing dirt back to its
        // configured 10.
        fixture.command(steve, "eshop globalsell reset Limits *");
        assertEquals(10, sell.getSellLimit(DIRT));
    }

    @Test
    void playerSellLimitIsSetAndReset() {
        LimitedSellProvider sell = plugin.getLimitedSellProvider();
        assertEquals(List.of("§aThe sell limit of " + STONE + " was set for Alex."), fixture.command(steve, "eshop playersell set Alex Limits page1.items.1 1"));
        assertEquals(1, sell.getPlayerLimit(alex.getUniqueId(), STONE));
        assertEquals(3, sell.getPlayerLimit(steve.getUniqueId(), STONE));
        // "* * *" resets every player in every section and item, so Alex goes back from 1 to the
        // configured 3.
        fixture.command(steve, "eshop playersell reset * * *");
        assertEquals(3, sell.getPlayerLimit(alex.getUniqueId(), STONE));
    }

    @Test
    void dynamicPricingOfOneItemIsResetAndOfAllOnceThePlayerSaysYes() {
        DynamicPricingProvider pricing = plugin.getDynamicPricingProvider();
        // The sales are recorded on the provider directly rather than through a trade, so stone's
        // tracked stock is 5 and dirt's is 3.
        pricing.sellItems(STONE, 5);
        pricing.sellItems(DIRT, 3);
        // Resetting one item clears only its own stock: stone becomes 0, dirt keeps 3.
        assertEquals(List.of("§aThe dynamic pricing of " + STONE + " was reset."), fixture.command(steve, "eshop dynamicpricing reset Limits page1.items.1"));
        assertEquals(0, pricing.getStock(STONE));
        assertEquals(3, pricing.getStock(DIRT));

        // Resetting all does nothing at once; it asks for a confirmation that the player answers
        // in chat.
        assertTrue(fixture.command(steve, "eshop dynamicpricing reset all").get(0).startsWith("§cAre you sure you want to continue?"));
        // The answer is caught from the chat event, which is cancelled so that it is not
        // broadcast; the tick runs whatever the answer scheduled, and "no" leaves dirt at 3.
        assertTrue(fixture.server.chat(steve, "no").isCancelled());
        fixture.server.tick();
        assertEquals(3, pricing.getStock(DIRT));

        fixture.command(steve, "eshop dynamicpricing reset all");
        // "yes" resets every item once the server has ticked, after which the last message is the
        // confirmation.
        fixture.server.chat(steve, "yes");
        fixture.server.tick();
        assertEquals(0, pricing.getStock(DIRT));
        assertEquals("§aThe dynamic pricing of every item was reset.", steve.getReceivedMessages().get(steve.getReceivedMessages().size() - 1));
        // After an answer the prompt no longer listens, so a further "yes" is an ordinary chat
        // line that is not cancelled.
        assertFalse(fixture.server.chat(steve, "yes").isCancelled());
    }

    @Test
    void badAmountUnknownSectionAndMissingPermissionAreTold() {
        // Each bad input gets its own refusal message and nothing else.
        assertEquals(List.of("§cThat is not a valid amount."), fixture.command(steve, "eshop globalsell set Limits page1.items.2 many"));
        assertEquals(List.of("§cThere is no shop section named Nope."), fixture.command(steve, "eshop globalstock set Nope page1.items.1 1"));
        assertEquals(List.of("§cYou don't have permission to do that."), fixture.command(alex, "eshop globalsell set Limits page1.items.2 4"));
        // None of the refused commands changed dirt's global sell limit, which is still the
        // configured 10.
        assertEquals(10, plugin.getLimitedSellProvider().getSellLimit(DIRT));
    }
}
