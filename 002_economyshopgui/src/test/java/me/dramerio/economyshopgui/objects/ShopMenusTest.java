/*
 * Tests of the shop menus: the layout of the main menu, paging through a section with its nav bar,
 * section permissions, and sreload picking up YAML edited in the fixture's data folder. Other
 * tests write new section and shop files, reload, and check a custom nav bar, a one-page nav item
 * and a rotating draw. Each test starts a fresh fixture with Steve holding only the blocks shop
 * permission. The click helper asserts that the menu cancelled the click and returns the top
 * inventory that is then open.
 */
package me.dramerio.economyshopgui.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.dramerio.economyshopgui.ServerFixture;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopMenusTest {

    @TempDir
    Path folder;
    ServerFixture fixture;
    Player steve;

    @BeforeEach
    void start() throws Exception {
        fixture = new ServerFixture(folder);
        steve = fixture.server.join("Steve");
        // Only the blocks permission is granted, so the Mobs section is refused until shop.all is
        // added.
        steve.addPermission("EconomyShopGUI.shop.blocks");
    }

    @AfterEach
    void stop() {
        fixture.close();
    }

    private Inventory open() {
        return steve.getOpenInventory().getTopInventory();
    }

    private Inventory click(int slot) {
        // A cancelled click means the item stays in the menu and is not moved into the player's
        // inventory.
        assertTrue(fixture.server.click(steve, slot, ClickType.LEFT).isCancelled());
        return open();
    }

    private static String name(ItemStack item) {
        // This assumes the item has meta; a null item or one without meta would fail here.
        return item.getItemMeta().getDisplayName();
    }

    @Test
    void shopShowsEachSectionAtItsSlot() {
        fixture.command(steve, "shop");
        Inventory menu = open();
        assertInstanceOf(MainMenu.class, menu.getHolder());
        assertEquals("§8Shop", menu.getTitle());
        // The 27-slot main menu puts Blocks at 11, Mobs at 15, a head named after the player at 22
        // and a barrier at 26, and fills other slots such as 0 with panes.
        assertEquals(27, menu.getSize());
        assertEquals("§2Blocks", name(menu.getItem(11)));
        assertEquals("§4Mobs", name(menu.getItem(15)));
        assertEquals("§aSteve", name(menu.getItem(22)));
        assertEquals(Material.BARRIER, menu.getItem(26).getType());
        assertEquals(Material.STAINED_GLASS_PANE, menu.getItem(0).getType());
    }

    @Test
    void aSectionOpensItsFirstPageWithPricesAndPagesThroughItsNavBar() {
        fixture.command(steve, "shop");
        Inventory page = click(11);
        assertEquals("§2Blocks §8(1/2)", page.getTitle());
        assertEquals(Material.STONE, page.getItem(0).getType());
        assertEquals(List.of("§7Buy price: §c$10.00", "§7Sell price: §a$2.00"), page.getItem(0).getItemMeta().getLore());
        // The shop file sets an amount of 16 for the item at slot 2.
        assertEquals(16, page.getItem(2).getAmount());
        // Slot 13, the middle of the nav row, carries the page count and the player's money.
        assertEquals(List.of("§7Page 1/2", "§7Money: §e$0.00"), page.getItem(13).getItemMeta().getLore());

        // In the nav row, 14 goes to the next page, 12 to the previous page and 9 back to the main
        // menu. Clicking 14 on the last page keeps the same inventory. Slot 26 of the main menu
        // closes it.
        page = click(14);
        assertEquals("§2Blocks §8(2/2)", page.getTitle());
        assertEquals("§6Library shelf", name(page.getItem(1)));
        // Custom lore lines come before the price line. The absence of a sell line suggests this
        // item has no sell price.
        assertEquals(List.of("§7Full of old books", "§7Buy price: §c$60.00"), page.getItem(1).getItemMeta().getLore());
        assertSame(page, click(14));
        assertEquals("§2Blocks §8(1/2)", click(12).getTitle());
        assertInstanceOf(MainMenu.class, click(9).getHolder());
        fixture.server.click(steve, 26, ClickType.LEFT);
        assertNull(steve.getOpenInventory());
    }

    @Test
    void aSectionNeedsItsPermission() {
        fixture.command(steve, "shop");
        Inventory menu = open();
        // A refused section leaves the main menu open and sends only the permission message.
        assertSame(menu, click(15));
        assertEquals(List.of("§cYou don't have permission to open this shop."), steve.getReceivedMessages());
        steve.addPermission("EconomyShopGUI.shop.all");
        assertEquals("§4Mobs", click(15).getTitle());
        assertEquals("§8[§cZombie§r spawner§8]", name(open().getItem(0)));
    }

    @Test
    void sreloadPicksUpAChangedItem() throws Exception {
        Path shop = fixture.dataFolder.resolve("shops/Blocks.yml");
        // The name key is inserted right after the STONE material line, with an indentation of
        // eight spaces so that it sits beside the item's other keys.
        Files.writeString(shop, Files.readString(shop).replace("material: STONE", "material: STONE\n        name: '&7Smooth stone'"));
        // sreload is refused for a non-op; once Steve is op it reloads, and the new name shows at
        // slot 0 of Blocks.
        assertEquals(List.of("§cYou don't have permission to do that."), fixture.command(steve, "sreload"));

        steve.setOp(true);
        assertEquals(List.of("§aThe shop was reloaded."), fixture.command(steve, "sreload"));
        fixture.command(steve, "shop");
        assertEquals("§7Smooth stone", name(click(11).getItem(0)));
    }

    @Test
    void aOnePageSectionShowsThePaginatedItemWithItsOwnTextAndCommands() throws Exception {
        Path config = fixture.dataFolder.resolve("config.yml");
        // String.replace only changes anything if this text block matches config.yml exactly,
        // including indentation. Otherwise the paginated block is never added and the assertions
        // below fail.
        Files.writeString(config, Files.readString(config).replace("""
                        - '&7%translations-current-page%'
                        - '&7%translations-money%: &e%player_balance%'
                """, """
                        - '&7%translations-current-page%'
                        - '&7%translations-money%: &e%player_balance%'
                      paginated:
                        enabled: true
                        orElse:
                          material: PAPER
                          name: '&fOnly page %page%'
                          lore: ['&7Balance: %player_balance%']
                          action: COMMAND
                          commands: [money]
                """));
        // Reloading from the console needs no op for Steve.
        fixture.server.dispatchCommand(fixture.server.getConsoleSender(), "sreload");
        steve.addPermission("EconomyShopGUI.shop.all");
        steve.addPermission("EconomyShopGUI.bal");
        fixture.command(steve, "shop");

        // Mobs has a single page, so slot 13 shows the orElse item, with %page% filled as 1 and
        // the balance placeholder as $0.00.
        ItemStack head = click(15).getItem(13);
        assertEquals(Material.PAPER, head.getType());
        assertEquals("§fOnly page 1", name(head));
        assertEquals(List.of("§7Balance: $0.00"), head.getItemMeta().getLore());
        // The click runs "money" as Steve, and his bal permission makes it reply with his own
        // balance.
        click(13);
        assertEquals(List.of("§aYour balance is §e$0.00"), steve.getReceivedMessages());
        // Back at the main menu, slot 22 is still the player head.
        assertEquals(Material.SKULL_ITEM, click(9).getItem(22).getType());
    }

    @Test
    void aSectionWithItsOwnNavBarShowsItAndPlacesItemsAtTheirSlotCountedFromOne() throws Exception {
        // Tools has its own nav bar (mode SELF), a filler item and a close button keyed 9 with
        // action CLOSE.
        Files.writeString(fixture.dataFolder.resolve("sections/Tools.yml"), """
                slot: 13
                item: {material: IRON_PICKAXE, name: '&7Tools'}
                nav-bar:
                  mode: SELF
                  fill-item: {material: GRAY_STAINED_GLASS_PANE, name: ' '}
                  items:
                    9: {material: BARRIER, name: '&cShut', action: CLOSE}
                """);
        Files.writeString(fixture.dataFolder.resolve("shops/Tools.yml"), """
                pages:
                  page1:
                    items:
                      1: {material: SHEARS, buy: 30, slot: 2}
                """);
        fixture.server.dispatchCommand(fixture.server.getConsoleSender(), "sreload");
        steve.addPermission("EconomyShopGUI.shop.tools");
        fixture.command(steve, "shop");

        Inventory page = click(13);
        // The shop slot is counted from one: "slot: 2" puts the shears at index 1, leaving index 0
        // empty.
        assertNull(page.getItem(0));
        assertEquals(Material.SHEARS, page.getItem(1).getType());
        assertEquals(Material.STAINED_GLASS_PANE, page.getItem(9).getType());
        // Nav-bar key 9 lands at index 17, the ninth slot of the row that starts at 9. The filler
        // fills the rest of that row, such as 9.
        assertEquals("§cShut", name(page.getItem(17)));
        // Clicking the CLOSE item closes the view.
        fixture.server.click(steve, 17, ClickType.LEFT);
        assertNull(steve.getOpenInventory());
    }

    @Test
    void aRotatingShopShowsItsDrawOnAPageSizedByItsDisplaySlots() throws Exception {
        // There are two display slots, 0 and 1, for a shop of three items, so only two items are
        // drawn each interval.
        Files.writeString(fixture.dataFolder.resolve("sections/Daily.yml"), """
                slot: 13
                item: {material: CLOCK, name: '&dDaily'}
                rotating-shop-settings:
                  interval: '01:00:00'
                  pages:
                    page1:
                      display-slots: [0, 1]
                """);
        Files.writeString(fixture.dataFolder.resolve("shops/Daily.yml"), """
                items:
                  1: {material: DIAMOND, buy: 100}
                  2: {material: EMERALD, buy: 50}
                  3: {material: GOLD_INGOT, buy: 20}
                """);
        // A rotating shop without display slots loads beside it
        Files.writeString(fixture.dataFolder.resolve("sections/Empty.yml"), "slot: 14\nrotating-shop-settings: {interval: '01:00:00'}\n");
        Files.writeString(fixture.dataFolder.resolve("shops/Empty.yml"), "items: {1: {material: COAL, buy: 5}}\n");
        fixture.server.dispatchCommand(fixture.server.getConsoleSender(), "sreload");
        // One server tick runs after the reload and before the menu is read.
        fixture.server.tick();
        steve.addPermission("EconomyShopGUI.shop.all");
        fixture.command(steve, "shop");

        Inventory page = click(13);
        assertEquals(18, page.getSize());
        // Which two items are drawn is not fixed, so the test only checks that both come from the
        // shop and that slot 2 is empty. The asserted page size is 18.
        assertTrue(List.of(Material.DIAMOND, Material.EMERALD, Material.GOLD_INGOT).containsAll(List.of(page.getItem(0).getType(), page.getItem(1).getType())));
        assertNull(page.getItem(2));
    }
}
