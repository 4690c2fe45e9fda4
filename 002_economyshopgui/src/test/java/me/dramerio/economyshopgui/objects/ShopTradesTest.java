/*
 * Starts a server through ServerFixture with the built config.yml and dynamic pricing switched on,
 * then has the player Steve trade by clicking items of the shipped sections. Each test gets a new
 * fixture in its own temporary folder and closes it afterwards. open() runs /shop, clicks a
 * main-menu slot and clears the messages, so click() returns only what one click sent. The tests
 * check those messages against the balance, inventory and lore that follow.
 */
package me.dramerio.economyshopgui.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.ServerFixture;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Buying and selling by clicking the items of the shipped shop pages (LEFT buys, RIGHT sells,
 * SHIFT_RIGHT sells all), with dynamic pricing on.
 */
class ShopTradesTest {

    @TempDir
    Path folder;
    ServerFixture fixture;
    Player steve;

    @BeforeEach
    void start() throws Exception {
        // The replace changes the config only if the built file holds exactly "dynamic-pricing:
        // false"; otherwise the config stays as built.
        String config = Files.readString(Path.of("target/classes/config.yml")).replace("dynamic-pricing: false", "dynamic-pricing: true");
        fixture = new ServerFixture(folder, Map.of("config.yml", config));
        steve = fixture.server.join("Steve");
        steve.addPermission("EconomyShopGUI.shop.all");
    }

    @AfterEach
    void stop() {
        fixture.close();
    }

    /** Opens the section at the main menu's slot (11 Blocks, 15 Mobs). */
    private void open(int slot) {
        fixture.command(steve, "shop");
        fixture.server.click(steve, slot, ClickType.LEFT);
        steve.getReceivedMessages().clear();
    }

    /** The messages the click sent. */
    private List<String> click(int slot, ClickType type) {
        int before = steve.getReceivedMessages().size();
        fixture.server.click(steve, slot, type);
        // A subList view over the player's message list, so it is to be read before the next click
        // adds messages.
        return steve.getReceivedMessages().subList(before, steve.getReceivedMessages().size());
    }

    private double balance() {
        return EconomyShopGUI.economy.getBalance(steve);
    }

    private List<String> lore(int slot) {
        return steve.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getLore();
    }

    @Test
    void buyingAStackTakesItsPriceUnlessThePlayerCantPay() {
        EconomyShopGUI.economy.depositBalance(steve, 100);
        open(11);
        // Worked numbers: 16 glass cost $80, so a balance of 100 drops to 20, and the stack lands
        // in the first inventory slot.
        assertEquals(List.of("§aYou bought §e16x glass §afor §e$80.00§a."), click(2, ClickType.LEFT));
        assertEquals(20, balance());
        assertEquals(new ItemStack(Material.GLASS, 16), steve.getInventory().getItem(0));
        assertEquals("§7Money: §e$20.00", lore(13).get(1));

        // With 20 left, the same $80 stack cannot be paid, so the balance stays at 20 and no
        // second stack appears in slot 1.
        assertEquals(List.of("§cYou don't have enough money."), click(2, ClickType.LEFT));
        assertEquals(20, balance());
        assertNull(steve.getInventory().getItem(1));
    }

    @Test
    void sellingPaysItsPartOfTheStackPriceAndSellAllSellsEveryOne() {
        fixture.server.give(steve, new ItemStack(Material.STONE, 20));
        fixture.server.give(steve, new ItemStack(Material.GLASS, 8));
        open(11);
        // Stone pays $2 each: 1 for $2, then the other 19 for $38. The 8 glass pay $4, so the
        // balance is 2 + 38 + 4 = 44.
        assertEquals(List.of("§aYou sold §e1x stone §afor §e$2.00§a."), click(0, ClickType.RIGHT));
        assertEquals(List.of("§aYou sold §e19x stone §afor §e$38.00§a."), click(0, ClickType.SHIFT_RIGHT));
        assertEquals(List.of("§aYou sold §e8x glass §afor §e$4.00§a."), click(2, ClickType.RIGHT));
        assertEquals(44, balance());
        assertNull(steve.getInventory().getItem(0));
        // The dynamic-pricing stock of the stone item counts the 1 + 19 = 20 sold, and the empty
        // slot 0 makes a further sale fail.
        assertEquals(20, EconomyShopGUI.getInstance().getDynamicPricingProvider().getStock("Blocks.page1.items.1"));
        assertEquals(List.of("§cYou have none of this item to sell."), click(0, ClickType.RIGHT));
    }

    @Test
    void theSellLimitAndTheStockStopTrades() {
        fixture.server.give(steve, new ItemStack(Material.ROTTEN_FLESH, 700));
        EconomyShopGUI.economy.depositBalance(steve, 20000);
        open(15);
        assertEquals("§7Sell limit: §e640", lore(1).get(2));
        assertEquals(List.of("§aYou sold §e640x rotten_flesh §afor §e$640.00§a."), click(1, ClickType.SHIFT_RIGHT));
        assertTrue(lore(1).get(2).startsWith("§7Sell limit restocks in §e"));
        assertEquals(List.of("§cSell limit reached"), click(1, ClickType.RIGHT));
        // 700 less the 640 sold leaves 60, which the test expects in inventory slot 10.
        assertEquals(60, steve.getInventory().getItem(10).getAmount());

        assertEquals("§7Stock: §e2", lore(0).get(2));
        click(0, ClickType.LEFT);
        assertEquals("§7Stock: §e1", lore(0).get(2));
        click(0, ClickType.LEFT);
        assertTrue(lore(0).get(2).startsWith("§7Restocks in §e"));
        assertEquals(List.of("§cOut of stock"), click(0, ClickType.LEFT));
        // 20000 deposited plus $640 from the sale gives 20640, and 10640 remains, so the two
        // stocked buys cost 10000 together.
        assertEquals(10640, balance());
    }

    @Test
    void aBoughtZombieSpawnerSpawnsZombiesAndAnAnvilRefusesIt() {
        EconomyShopGUI.economy.depositBalance(steve, 10000);
        open(15);
        click(0, ClickType.LEFT);
        click(0, ClickType.LEFT);
        // Two buys of the Mobs item at slot 0, then placing as Steve, must give a spawner block
        // whose spawned type is a zombie.
        assertEquals(EntityType.ZOMBIE, ((CreatureSpawner) fixture.server.place(steve).getState()).getSpawnedType());

        fixture.server.openAnvil(steve);
        assertEquals(List.of("§cYou can't do that."), click(30, ClickType.SHIFT_LEFT));
    }
}
