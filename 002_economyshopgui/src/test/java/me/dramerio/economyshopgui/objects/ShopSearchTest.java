/*
 * Tests of /shop search: paged results, switching between search by name and by type through an
 * anvil, a rotating shop whose saved draw names a missing item, empty results, and buying a
 * result. The fixture is seeded with the Blocks files from the build output and a generated Gems
 * section. Results are built on another thread, so the helpers tick the server until the open view
 * changes. That view must then belong to ShopSearch.
 */
package me.dramerio.economyshopgui.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.ServerFixture;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /shop search over the shipped section Blocks and a section Gems of 50 diamonds named "Gem 1" to
 * "Gem 50", one a page.
 */
class ShopSearchTest {

    @TempDir
    Path folder;
    ServerFixture fixture;
    Player steve;

    @BeforeEach
    void start() throws Exception {
        StringBuilder gems = new StringBuilder("pages:\n");
        // Fifty pages, each holding one diamond named "Gem i" that costs 1.
        for (int i = 1; i <= 50; i++) gems.append("  page").append(i).append(":\n    items:\n      1:\n        material: DIAMOND\n        name: Gem ").append(i).append("\n        buy: 1\n");
        // The Blocks files are read from target/classes, so the build must have copied the
        // resources there before these tests run.
        fixture = new ServerFixture(folder, Map.of("sections/Gems.yml", "enable: true\n", "shops/Gems.yml", gems.toString(),
                "sections/Blocks.yml", Files.readString(Path.of("target/classes/sections/Blocks.yml")),
                "shops/Blocks.yml", Files.readString(Path.of("target/classes/shops/Blocks.yml"))));
        steve = fixture.server.join("Steve");
        steve.addPermission("EconomyShopGUI.shop.blocks");
    }

    @AfterEach
    void stop() {
        fixture.close();
    }

    /** Lets the server tick until the results, searched on another thread, replace that view. */
    private Inventory results(InventoryView before) throws InterruptedException {
        // The loop runs at most 400 rounds of a 5 ms sleep and a tick, about two seconds. It stops
        // as soon as the open view differs from the one given. On timeout, the holder assertion
        // below fails. Passing null waits for any view to open.
        for (int i = 0; i < 400 && steve.getOpenInventory() == before; i++) {
            Thread.sleep(5);
            fixture.server.tick();
        }
        Inventory inv = steve.getOpenInventory().getTopInventory();
        assertInstanceOf(ShopSearch.class, inv.getHolder());
        return inv;
    }

    private Inventory search(String text) throws InterruptedException {
        InventoryView before = steve.getOpenInventory();
        fixture.command(steve, "shop search " + text);
        return results(before);
    }

    private Inventory click(int slot) {
        assertTrue(fixture.server.click(steve, slot, ClickType.LEFT).isCancelled());
        return steve.getOpenInventory().getTopInventory();
    }

    private static String name(ItemStack item) {
        return item.getItemMeta().getDisplayName();
    }

    private static int filled(Inventory inv, int from, int to) {
        int n = 0;
        // This counts the non-empty slots from "from" up to, but not including, "to".
        for (int i = from; i < to; i++) if (inv.getItem(i) != null) n++;
        return n;
    }

    @Test
    void aSearchByNameListsItsMatchesAcrossPages() throws Exception {
        Inventory inv = search("GEM");
        assertEquals("§8Search: GEM", inv.getTitle());
        // A 54-slot page has 45 result slots and a nav row from 45 to 53. The 50 gems match "GEM"
        // regardless of case, so 45 go on page 1 and 5 on page 2. In the nav row, 49 shows the
        // page, 50 goes forward, 48 goes back and 53 switches the method.
        assertEquals(54, inv.getSize());
        assertEquals(45, filled(inv, 0, 45));
        assertEquals(List.of("§7Page 1/2", "§7Money: §e$0.00"), inv.getItem(49).getItemMeta().getLore());
        assertEquals(List.of("§7Search by type"), inv.getItem(53).getItemMeta().getLore());

        inv = click(50);
        assertEquals(5, filled(inv, 0, 45));
        assertTrue(name(inv.getItem(0)).startsWith("Gem "));
        assertEquals("§7Page 2/2", inv.getItem(49).getItemMeta().getLore().get(0));
        assertEquals(45, filled(click(48), 0, 45));
    }

    @Test
    void changingTheMethodSearchesByTypeWithTheTextTypedInTheAnvil() throws Exception {
        Inventory inv = search("library");
        // "library" matches one item by name.
        assertEquals("§6Library shelf", name(inv.getItem(0)));
        assertNull(inv.getItem(1));

        // On this page, slot 17 switches the method. The anvil that opens carries the last search
        // text as its item name.
        Inventory anvil = click(17);
        assertEquals("Search the shop", anvil.getTitle());
        assertEquals("library", name(anvil.getItem(0)));
        // Renaming closes the anvil and searches again by type, so results(null) waits for the new
        // view.
        fixture.server.renameInAnvil(steve, "diamond");
        assertNull(steve.getOpenInventory());
        inv = results(null);
        assertEquals("§8Search: diamond", inv.getTitle());
        // Searching by type for "diamond" finds more than 45 items, since there is a second page,
        // so slot 44, the last result slot, holds a diamond.
        assertEquals(Material.DIAMOND, inv.getItem(44).getType());
        assertEquals(List.of("§7Page 1/2", "§7Money: §e$0.00"), inv.getItem(49).getItemMeta().getLore());
        assertEquals(List.of("§7Search by name"), inv.getItem(53).getItemMeta().getLore());
    }

    @Test
    void aRotatingShopWhoseCachedDrawIsGoneShowsANewDrawThatIsFound() throws Exception {
        fixture.close();
        // The first fixture is closed so the Daily files and schedules.yml can be written before
        // startup. The saved draw, due 1,800,000 ms (30 minutes) from now, names Daily.items.9,
        // which the shop does not have: its only item is 1.
        Files.writeString(fixture.dataFolder.resolve("sections/Daily.yml"), "rotating-shop-settings: {interval: '01:00:00', pages: {page1: {display-slots: [0]}}}\n");
        Files.writeString(fixture.dataFolder.resolve("shops/Daily.yml"), "items: {1: {material: EMERALD, buy: 50}}\n");
        Files.writeString(fixture.dataFolder.resolve("schedules.yml"), "rotating-shops: {Daily: {next-run: " + (System.currentTimeMillis() + 1_800_000) + ", items: [Daily.items.9]}}\n");
        // The fixture is reopened on the same folder. The reassignment means @AfterEach closes
        // this second fixture.
        fixture = new ServerFixture(folder);
        steve = fixture.server.join("Steve");
        assertEquals(Material.EMERALD, search("emerald").getItem(0).getType());
    }

    @Test
    void aSearchWithoutMatchesOpensAnEmptyPage() throws Exception {
        Inventory inv = search("nothing");
        // With no matches the page has 9 slots: a barrier at 0 and the page info at 4, reading
        // 1/0.
        assertEquals(9, inv.getSize());
        assertEquals(Material.BARRIER, inv.getItem(0).getType());
        assertEquals("§7Page 1/0", inv.getItem(4).getItemMeta().getLore().get(0));
    }

    @Test
    void aResultIsBoughtOnlyFromASectionThePlayerMayOpen() throws Exception {
        EconomyShopGUI.economy.depositBalance(steve, 100);
        Inventory inv = search("stone");
        // The first "stone" result keeps its section prices: buy $10.00, sell $2.00.
        assertEquals(List.of("§7Buy price: §c$10.00", "§7Sell price: §a$2.00"), inv.getItem(0).getItemMeta().getLore());
        assertEquals(List.of("§aYou bought §e1x stone §afor §e$10.00§a."), buy(0));
        assertEquals(new ItemStack(Material.STONE), steve.getInventory().getItem(0));
        assertInstanceOf(ShopSearch.class, steve.getOpenInventory().getTopInventory().getHolder());
        // 100 minus 10 leaves $90.00. The results page stays open and shows the new money in slot
        // 13.
        assertEquals("§7Money: §e$90.00", steve.getOpenInventory().getTopInventory().getItem(13).getItemMeta().getLore().get(1));

        // "gem 7" matches items in Gems, which Steve may not open, so the purchase is refused and
        // the balance stays at 90.
        search("gem 7");
        assertEquals(List.of("§cYou don't have permission to open this shop."), buy(0));
        assertEquals(90, EconomyShopGUI.economy.getBalance(steve));
    }

    /** The messages that buying the result at the slot sent. */
    private List<String> buy(int slot) {
        // Only the messages sent after this point are returned, which keeps earlier messages out
        // of the result.
        int before = steve.getReceivedMessages().size();
        click(slot);
        return steve.getReceivedMessages().subList(before, steve.getReceivedMessages().size());
    }
}
