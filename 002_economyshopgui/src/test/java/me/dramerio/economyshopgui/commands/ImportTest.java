/*
 * Each test writes another plugin's files into the plugins folder before the server starts, then
 * has a player who may import, reload and open every section run /eshop import. It checks the
 * files written into this plugin's data folder, the single backup zip of the layout the import
 * replaced, and, after /sreload and /shop, the items seen in the opened menus. The cases are a
 * worth file that sets sell prices, a two-step import of another shop plugin's layout, staged and
 * then confirmed, a copy of a layout in this plugin's own format, and refused imports. A later
 * step in a test only holds if the earlier commands ran.
 */
package me.dramerio.economyshopgui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import me.dramerio.economyshopgui.ServerFixture;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportTest {

    /** A layout of the other shop plugin: a main menu of 2 rows with one shop, and that shop. */
    private static final String SHOPGUIPLUS_CONFIG = """
            shopMenuSize: 18
            shopMenuFillItem: {material: STAINED_GLASS_PANE, damage: 15, name: ' '}
            shopMenuItems:
              1: {item: {material: STONE, name: '&7Blocks'}, shop: blocks, slot: 2}
            specialElements:
              balance: {item: {material: SKULL_ITEM, damage: 3, skullOwner: '%player_name%', lore: ['Balance: $%balance%']}}
            buttons:
              goBack: {item: {material: BARRIER, name: Back}, slot: 45}
            """;
    /**
     * The shop file is keyed by the shop name and holds items with a quantity, enchantments with
     * hide flags, a spawner mob and a skull owner, so that each conversion is seen in the menu.
     */
    private static final String SHOPGUIPLUS_SHOP = """
            blocks:
              name: '&2Blocks'
              size: 27
              fillItem: {material: STAINED_GLASS_PANE, damage: 7}
              items:
                stone: {item: {material: STONE, quantity: 16, name: '&7Stone', lore: ['&7Solid']}, buyPrice: 20, sellPrice: 5, slot: 4}
                sword: {item: {material: DIAMOND_SWORD, enchantments: ['DAMAGE_ALL:2'], flags: [HIDE_ENCHANTS]}, buyPrice: 300, slot: 0}
                spawner: {item: {material: MOB_SPAWNER, mob: PIG}, buyPrice: 900, slot: 1}
                head: {item: {material: SKULL_ITEM, damage: 3, skullOwner: Notch}, buyPrice: 50, slot: 2}
            """;

    @TempDir
    Path folder;
    ServerFixture fixture;
    Player steve;

    /**
     * Starts the server with the files of the plugins folder (paths relative to it), and Steve, who
     * may import, reload and open every section.
     */
    private void start(Map<String, String> pluginFiles) throws Exception {
        Map<String, String> files = new HashMap<>();
        // Prefixing "../" turns paths relative to the plugins folder into paths relative to the
        // data folder, which ServerFixture normalizes back out of it.
        pluginFiles.forEach((path, text) -> files.put("../" + path, text));
        fixture = new ServerFixture(folder, files);
        steve = fixture.server.join("Steve");
        for (String permission : List.of("EconomyShopGUI.eshop.import", "EconomyShopGUI.reload", "EconomyShopGUI.shop.all"))
            steve.addPermission(permission);
    }

    @AfterEach
    void stop() {
        // fixture is still null when start failed before creating it.
        if (fixture != null) fixture.close();
    }

    private YamlConfiguration read(String path) {
        return YamlConfiguration.loadConfiguration(fixture.dataFolder.resolve(path).toFile());
    }

    /** The entries of the one backup zip that the import made. */
    private List<String> backup() throws Exception {
        // Every successful import is expected to leave exactly one zip; its entry names are sorted
        // so the comparison does not depend on their order in the zip.
        File[] zips = fixture.dataFolder.resolve("backups").toFile().listFiles();
        assertEquals(1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0])) {
            return zip.stream().map(ZipEntry::getName).sorted().toList();
        }
    }

    private Inventory click(int slot) {
        // A left click on a main menu item opens its section, so the top inventory read right
        // after it is the page that opened.
        fixture.server.click(steve, slot, ClickType.LEFT);
        return steve.getOpenInventory().getTopInventory();
    }

    @Test
    void essentialsWorthSetsTheSellPricesOfTheMatchingItems() throws Exception {
        // The worth file mixes a plain price, a price keyed by the data value "0" and a price
        // under the wildcard "*".
        start(Map.of("Essentials/worth.yml", """
                worth:
                  stone: 1.5
                  rottenflesh: 0.5
                  log: {'0': 3.0}
                  wool: {'*': 2.0}
                """));
        // The message counts 3 items, and its leading colour code appears twice.
        assertEquals(List.of("§a§aCreating backup of current shop layout...",
                "§aImport success, 3 items where imported. See the console for more details.",
                "§aUse §f/sreload §ato see the changes in the shop."), fixture.command(steve, "eshop import essentials worth.yml"));

        YamlConfiguration blocks = read("shops/Blocks.yml");
        assertEquals(1.5, blocks.getDouble("pages.page1.items.1.sell"));
        // The imported item keeps a negative buy price, which the buy path refuses as not for
        // sale.
        assertEquals(-10, blocks.getDouble("pages.page1.items.1.buy"));
        assertEquals(3.0, blocks.getDouble("pages.page1.items.2.sell"));
        assertEquals(8, blocks.getDouble("pages.page1.items.3.sell"));
        assertEquals(0.5, read("shops/Mobs.yml").getDouble("pages.page1.items.2.sell"));
        // The backup holds the five files of the shipped layout: config.yml and the Blocks and
        // Mobs section and shop files.
        assertEquals(List.of("config.yml", "sections/Blocks.yml", "sections/Mobs.yml", "shops/Blocks.yml", "shops/Mobs.yml"), backup());

        fixture.command(steve, "sreload");
        fixture.command(steve, "shop");
        // Slot 11 of the main menu opens Blocks, where the first item's lore now shows the
        // imported sell price formatted as 1.50.
        assertEquals(List.of("§7Sell price: §a$1.50"), click(11).getItem(0).getItemMeta().getLore());
    }

    @Test
    void shopguiplusStagesTheLayoutAndConfirmWritesItAsThisPluginsLayout() throws Exception {
        start(Map.of("ShopGUIPlus/config.yml", SHOPGUIPLUS_CONFIG, "ShopGUIPlus/shops/blocks.yml", SHOPGUIPLUS_SHOP));
        // Confirming before anything was staged is refused with a hint to stage first.
        assertEquals(List.of("§cNo data ready for importing yet, please use §f/eshop import shopguiplus all§c first."),
                fixture.command(steve, "eshop import shopguiplus all confirm"));

        List<String> staged = fixture.command(steve, "eshop import shopguiplus all");
        // Staging only reports, at index 3 of its messages, one section and all four shop items,
        // and writes no files.
        assertTrue(staged.get(3).contains("§f- §aSections imported successfully: §f1\n§f- §aShop items imported successfully: §f4\n"), staged.get(3));
        assertEquals("§aComplete the import using §f/eshop import shopguiplus all confirm §aonce you are satisfied with the results.", staged.get(4));
        assertFalse(Files.exists(fixture.dataFolder.resolve("sections/blocks.yml")));

        assertEquals("§aImport success, the existing shop layout was replaced with the loaded data.",
                fixture.command(steve, "eshop import shopguiplus all confirm").get(1));
        // Confirm replaces the layout, so the sections folder holds only the imported blocks.yml;
        // a menu size of 18 slots becomes 2 rows.
        assertEquals(List.of("blocks.yml"), List.of(fixture.dataFolder.resolve("sections").toFile().list()));
        assertEquals(2, read("config.yml").getInt("main-menu.gui-rows"));
        assertEquals(List.of("config.yml", "sections/Blocks.yml", "sections/Mobs.yml", "shops/Blocks.yml", "shops/Mobs.yml"), backup());

        fixture.command(steve, "sreload");
        fixture.command(steve, "shop");
        Inventory menu = steve.getOpenInventory().getTopInventory();
        assertEquals(18, menu.getSize());
        assertEquals("§7Blocks", menu.getItem(2).getItemMeta().getDisplayName());
        assertEquals(15, menu.getItem(0).getDurability());
        // The balance element shows in the menu's last slot, 17, with its placeholder filled with
        // the player's balance of 0.00.
        assertEquals(List.of("Balance: $0.00"), menu.getItem(17).getItemMeta().getLore());

        // Slot 2 is where the imported menu item points to the blocks shop.
        Inventory page = click(2);
        assertEquals("§2Blocks", page.getTitle());
        ItemStack stone = page.getItem(4);
        assertEquals(16, stone.getAmount());
        assertEquals("§7Stone", stone.getItemMeta().getDisplayName());
        // The item's own lore comes first, followed by the buy and sell price lines this plugin
        // adds.
        assertEquals(List.of("§7Solid", "§7Buy price: §c$20.00", "§7Sell price: §a$5.00"), stone.getItemMeta().getLore());
        ItemStack sword = page.getItem(0);
        assertEquals(Map.of(Enchantment.DAMAGE_ALL, 2), sword.getItemMeta().getEnchants());
        // The HIDE_ENCHANTS flag is kept as the HideFlags value 1.
        assertEquals(1, sword.getTag().get("HideFlags"));
        assertEquals("§8[§cPig§r spawner§8]", page.getItem(1).getItemMeta().getDisplayName());
        assertEquals(Map.of("Name", "Notch"), page.getItem(2).getTag().get("SkullOwner"));
        // Slot 3 holds no item in the imported shop, so it shows the fill pane with damage 7.
        assertEquals(7, page.getItem(3).getDurability());
        // The back button, given slot 45 in the imported layout, appears at 18 on this 27-slot
        // page.
        assertEquals("Back", page.getItem(18).getItemMeta().getDisplayName());
        assertEquals(Material.SKULL_ITEM, page.getItem(26).getType());

        // The settings that were not imported keep their shipped values: a left click buys
        int before = steve.getReceivedMessages().size();
        click(4);
        // The player has no money, so the left click on the stone is refused for lack of funds.
        assertEquals(List.of("§cYou don't have enough money."), steve.getReceivedMessages().subList(before, steve.getReceivedMessages().size()));
    }

    @Test
    void shopguiplusWritesWhatThePartsOfItsLayoutHold() throws Exception {
        // The layout holds edge cases: a menu size that is not a number, a shop file without
        // items, a shop item without a slot, a firework, a potion and an amount-selection screen.
        start(Map.of("ShopGUIPlus/config.yml", """
                shopMenuSize: big
                shopMenuItems:
                  1: {item: {material: STONE}, shop: blocks, slot: 0}
                  2: {item: {material: GLASS}, shop: tiny, slot: 1}
                  3: {item: {material: DIRT}, shop: bare, slot: 2}
                amountSelectionGUI: {size: 54, buttons: {cancel: {item: {material: BARRIER}, slot: 45}}}
                """, "ShopGUIPlus/shops/bare.yml", "bare: {name: Bare}\n", "ShopGUIPlus/shops/blocks.yml", """
                blocks:
                  fillItem: {material: STAINED_GLASS_PANE}
                  items:
                    rocket: {item: {material: FIREWORK, fireworkEffects: {1: {colors: [RED], fadeColors: [BLUE]}}}, buyPrice: 5, slot: 0}
                    potion: {item: {material: POTION, potion: {type: luck, level: 1}}, buyPrice: 9, slot: 1}
                """, "ShopGUIPlus/shops/tiny.yml", """
                tiny: {size: 9, items: {a: {item: {material: GLASS}, buyPrice: 1}}}
                """));
        List<String> warnings = new ArrayList<>();
        // The handler collects the plugin logger's messages so that the warning about the shop
        // file without items can be checked.
        fixture.server.getPluginManager().getPlugin("EconomyShopGUI-Premium").getLogger().addHandler(new Handler() {
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        });
        fixture.command(steve, "eshop import shopguiplus all");
        fixture.command(steve, "eshop import shopguiplus all confirm");
        // The file without items is only warned about and does not stop the import of the others.
        assertTrue(warnings.contains("[EconomyShopGUI-Premium] Failed to import shop file 'bare.yml'"), warnings.toString());

        YamlConfiguration config = read("config.yml");
        // The non-numeric menu size "big" ends up as 6 rows.
        assertEquals(6, config.getInt("main-menu.gui-rows"));
        // The cancel button of the 54-slot amount screen, at slot 45, is written as the buy
        // screen's cancel button at 36.
        assertEquals(36, config.getInt("buy-screen.items.cancel.slot"));
        YamlConfiguration blocks = read("shops/blocks.yml");
        // Firework colours and fade colours are written under this plugin's colors and fade-colors
        // keys.
        assertEquals(List.of("RED"), blocks.getStringList("pages.page1.items.rocket.colors"));
        assertEquals(List.of("BLUE"), blocks.getStringList("pages.page1.items.rocket.fade-colors"));
        // The item of the 9-slot shop is imported even though it has no slot.
        assertEquals("GLASS", read("shops/tiny.yml").getString("pages.page1.items.a.material"));

        fixture.command(steve, "sreload");
        fixture.command(steve, "shop");
        // The potion of level 1 becomes one custom effect with amplifier 0 and a duration of 6000.
        assertEquals(Collections.singletonList(Map.of("Id", 26, "Amplifier", 0, "Duration", 6000)),
                click(0).getItem(1).getTag().get("CustomPotionEffects"));
    }

    @Test
    void economyshopguiCopiesItsLayout() throws Exception {
        // The source layout is already in this plugin's format: its config has a config-version
        // key and 2 menu rows, and its shop holds a cow spawner at slot 3.
        start(Map.of("EconomyShopGUI/config.yml", "config-version: 3\nmain-menu: {gui-rows: 2}\n",
                "EconomyShopGUI/sections/Tools.yml", "slot: 4\nitem: {material: IRON_PICKAXE, name: '&9Tools'}\n",
                "EconomyShopGUI/shops/Tools.yml", "pages: {page1: {items: {1: {material: SPAWNER, spawnertype: cow, buy: 90, slot: 3}}}}\n"));
        // This import writes at once, with no staging step or confirm.
        assertEquals("§aImport complete, use command §f/sreload§a to reload the changes.",
                fixture.command(steve, "eshop import economyshopgui all").get(1));
        // The copied config leaves the config-version key out.
        assertFalse(read("config.yml").contains("config-version"));
        // The copied shops replace the shipped ones, so only Tools.yml remains.
        assertEquals(List.of("Tools.yml"), List.of(fixture.dataFolder.resolve("shops").toFile().list()));
        assertEquals(List.of("config.yml", "sections/Blocks.yml", "sections/Mobs.yml", "shops/Blocks.yml", "shops/Mobs.yml"), backup());

        fixture.command(steve, "sreload");
        fixture.command(steve, "shop");
        // Two rows give an 18-slot menu; slot 4 opens Tools, where the spawner set to slot 3 in
        // the file shows at index 2 with its mob in the name.
        assertEquals(18, steve.getOpenInventory().getTopInventory().getSize());
        assertEquals("§8[§cCow§r spawner§8]", click(4).getItem(2).getItemMeta().getDisplayName());
    }

    @Test
    void anUnknownPluginOrAMissingFileIsTold() throws Exception {
        // Only an empty config exists in the worth plugin's folder, and there is no folder for the
        // other shop plugin.
        start(Map.of("Essentials/config.yml", ""));
        assertEquals(List.of("§cThere is nothing to import from that plugin, or its folder is not in the plugins folder."),
                fixture.command(steve, "eshop import shopguiplus all"));
        // The plugin name is accepted in any case, and the message names the missing file and the
        // plugin in lower case.
        assertEquals(List.of("§cThere is no file worth.yml of essentials to import."), fixture.command(steve, "eshop import Essentials worth.yml"));
        // Leaving out the file argument gets the usage line.
        assertEquals(List.of("/editshop import <plugin> <file> [confirm]"), fixture.command(steve, "eshop import essentials"));
        // None of the refused imports makes a backup.
        assertFalse(Files.exists(fixture.dataFolder.resolve("backups")));
    }
}
