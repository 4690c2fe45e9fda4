/*
 * Builds the plugin's chest menus: a main menu of shop sections from sections.yml, paged shop
 * pages from shops.yml, and quantity pickers for buying single items, buying stacks and selling.
 * Each method creates a fresh inventory, fills it with items from CreateItem, sets its fixed
 * control items and opens it for the player. Built shop pages are cached in
 * EconomyShopGUI.ShopSectionList under a section-and-page key, so a later open copies that list
 * instead of reading shops.yml again. The Sections and Shops setup methods must have run first,
 * since each method reads at least one of those configurations.
 */
package me.dramerio.economyshopgui.inventorys;

import java.util.ArrayList;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Sections;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.methodes.CreateItem;
import me.dramerio.economyshopgui.methodes.SendMessage;
import com.cryptomorin.xseries.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class inventorys {
    //Just for storing the optional displayname of a shopsection
    private static String meta;

    /* Shop methodes */
    public static void OpenMainShop(Player player){
        // Lays out each enabled section under ShopSections at its configured place in a 54-slot
        // menu. If sections.yml has no ShopSections section, getConfigurationSection returns null
        // and the loop throws. getKeys(false) yields only direct children, so each key is one
        // section name.
        final Inventory mainshop = Bukkit.createInventory(player,54, Lang.INVENTORY_MAIN_SHOP_TITLE.get());
        for (String section : Sections.getsections().getConfigurationSection("ShopSections").getKeys(false)){
            String path = "ShopSections." + section;
            if (Sections.getsections().getBoolean(path+".enable")){
                int place = Sections.getsections().getInt("ShopSections." + section + ".place");
                // A place outside 0..45 is not shown; only a debug message is logged.
                if (place <= 45 && place >= 0){
                    // createShopSection returns null when the section's item cannot be built; the
                    // slot then gets a barrier marked by the version handler, and the config path
                    // is logged in place of %location%.
                    final ItemStack item = CreateItem.createShopSection(path);
                    if (item != null) {
                        mainshop.setItem(place,item);
                    }else {
                        final ItemStack ErrorItem = CreateItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.ITEM_ERROR.get());
                        SendMessage.LogDebugMessage(Lang.ITEMS_PATH_IN_SECTIONS_CONFIG.get().replace("%location%", path));
                        mainshop.setItem(place, EconomyShopGUI.versionHandler.setItemErrorToItem(ErrorItem));
                    }
                }else {
                    SendMessage.LogDebugMessage(Lang.CANNOT_DISPLAY_SHOPSECTION.get());
                }
            }
        }
        // These are set after the loop, so the profile item replaces anything a section put at
        // slot 45.
        final ItemStack itemreminder = CreateItem.createPlayerProfile(player);
        final ItemStack cancel = CreateItem.createItem(XMaterial.BARRIER.parseMaterial(),Lang.CANCEL.get());
        mainshop.setItem(45,itemreminder);
        mainshop.setItem(53,cancel);
        player.openInventory(mainshop);
    }

    /**
     * Opens one page of up to 45 items from a shops.yml section, with pages numbered from 1. index
     * is the position of the page's first key, and keys is the count from there to the end; with
     * 100 items, page 3 gives index 90, keys 10 and allpages ceil(100/45.0) = 3. The size comes
     * from EconomyShopGUI.getSlots(keys), and the five controls sit at fixed offsets below it: for
     * 54 slots, profile 45, previous 48, page 49, next 50, back 53.
     */
    public static void OpenAnyShop(Player player, String section, Integer page){
        // Cache key for this page, for example section Blocks page 2 gives "S_Blocks P_2".
        final String shop = "S_" + section + " P_" + page;
        final int index = page*45-45;
        final int keys = Shops.getshops().getConfigurationSection(section).getKeys(false).size() - index;
        final int slots = EconomyShopGUI.getSlots(keys);
        final int allpages = (int) Math.ceil(Shops.getshops().getConfigurationSection(section).getKeys(false).size()/45.0);
        // meta is rewritten on each call and read only in this method, where it becomes the title
        // after '&' colour codes are translated; a section without a displayname gets the
        // DISPLAYNAME_NULL text.
        if (Sections.getsections().getString("ShopSections." + section + ".displayname") != null){
            meta = Sections.getsections().getString("ShopSections." + section + ".displayname");
        }else {
            meta = Lang.DISPLAYNAME_NULL.get();
        }
        final ItemStack itemreminder = CreateItem.createPlayerProfile(player);
        final ItemStack prev = CreateItem.createItem(XMaterial.RED_STAINED_GLASS_PANE.parseMaterial(), Lang.PREVIOUS_PAGE.get());
        final ItemStack currpage = CreateItem.createItem(XMaterial.COMPASS.parseMaterial(),Lang.CURRENT_PAGE.get()+" " + page + "/" + allpages);
        final ItemStack next = CreateItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(),Lang.NEXT_PAGE.get());
        final ItemStack back = CreateItem.createItem(XMaterial.BARRIER.parseMaterial(),Lang.BACK.get());

        // If page already exist in cache
        if (EconomyShopGUI.ShopSectionList.get(shop) != null && !EconomyShopGUI.ShopSectionList.get(shop).isEmpty()) {
            // An empty cached list counts as uncached, so a page that produced no items is rebuilt
            // on each open. Cached items go back into slots 0 upward in their stored order, and
            // then the controls overwrite their five slots.
            final Inventory ShopInv = Bukkit.createInventory(player,slots, ChatColor.translateAlternateColorCodes('&',meta));
            for (int slot = 0; slot < EconomyShopGUI.ShopSectionList.get(shop).size(); slot++) {
                ShopInv.setItem(slot, EconomyShopGUI.ShopSectionList.get(shop).get(slot));
            }
            ShopInv.setItem(slots-5,currpage);
            ShopInv.setItem(slots-9,itemreminder);
            ShopInv.setItem(slots-1, back);
            ShopInv.setItem(slots-6,prev);
            ShopInv.setItem(slots-4,next);
            player.openInventory(ShopInv);

        // If page not exist in cache di the foreach
        } else {
            final List<ItemStack> items = new ArrayList<>();
            final Inventory ShopInv = Bukkit.createInventory(player,slots, ChatColor.translateAlternateColorCodes('&',meta));
            // The key set is copied to an array so the page can be read by position: item find of
            // this page is key index+find.
            final String[] itemsconfig = Shops.getshops().getConfigurationSection(section).getKeys(false).toArray(new String[1]);
            int find = 0;
            // Stops when the section runs out of keys or find passes 45; on a page past the end,
            // keys is zero or negative and nothing is read.
            while (find < keys && (find < 45 || find == 45)){
                final String locateitem = itemsconfig[index+find];
                // A null result is replaced below by a version-marked barrier, and the log shows
                // the section and key joined by "YML.".
                final ItemStack item = CreateItem.createItemToDisplay(section, locateitem, player);
                if (item != null) {
                    ShopInv.setItem(find, item);
                    items.add(item);
                }else {
                    final ItemStack ErrorItem = CreateItem.createItem(XMaterial.BARRIER.parseMaterial(), ChatColor.RED + Lang.ITEM_ERROR.get());
                    SendMessage.LogDebugMessage(Lang.ITEMS_PATH_IN_SHOPS_CONFIG.get().replace("%location%", section + "YML." + locateitem));
                    ShopInv.setItem(find, EconomyShopGUI.versionHandler.setItemErrorToItem(ErrorItem));
                    // The error item is cached too, so a cached page shows the same barrier
                    // without logging again.
                    items.add(EconomyShopGUI.versionHandler.setItemErrorToItem(ErrorItem));

                }
                find++;
            }
            ShopInv.setItem(slots-5,currpage);
            ShopInv.setItem(slots-9,itemreminder);
            ShopInv.setItem(slots-1, back);
            ShopInv.setItem(slots-6,prev);
            ShopInv.setItem(slots-4,next);
            player.openInventory(ShopInv);
            // The list is stored after the menu opens and keyed only by section and page, so any
            // later open of this page copies it instead of calling createItemToDisplay again.
            EconomyShopGUI.ShopSectionList.put(shop, items);
        }
    }

    //OpenBuyMore
    public static void OpenBuyMore(Player player, ItemStack item, int howmuch){
        // Shows the buy-stacks picker. howmuch counts stacks of 64, so the price is the path's buy
        // value times howmuch times 64, for example 2.5 × 3 × 64 = 480; a path with no buy value
        // yields 0.
        final String path = EconomyShopGUI.versionHandler.getPathToItem(item);
        final double howmuchtopay = Shops.getshops().getDouble(path + ".buy")*howmuch*64;

        final Inventory buymoreinv = Bukkit.createInventory(null,45, Lang.INVENTORY_BUYSTACKS_TITLE.get());

        final ItemStack itemreminder = CreateItem.createPlayerProfile(player);
        // Minus buttons sit at 19–21, left of the chosen item at 22, and plus buttons sit at
        // 23–25, right of it, each stack sized 1, 16 or 32 to match its step. This picker uses
        // stained glass blocks, while the other two use panes.
        final ItemStack plusone = CreateItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS.parseMaterial(true),1, Lang.PLUS_ONE.get());
        buymoreinv.setItem(23, plusone);
        final ItemStack minone = CreateItem.createItem(XMaterial.MAGENTA_STAINED_GLASS.parseMaterial(true),1, Lang.MIN_ONE.get());
        buymoreinv.setItem(21, minone);
        final ItemStack plussixteen = CreateItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS.parseMaterial(true),16, Lang.PLUS_SIXTEEN.get());
        buymoreinv.setItem(24, plussixteen);
        final ItemStack minsixteen = CreateItem.createItem(XMaterial.MAGENTA_STAINED_GLASS.parseMaterial(true),16, Lang.MIN_SIXTEEN.get());
        buymoreinv.setItem(20, minsixteen);
        final ItemStack plusthirtytwo = CreateItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS.parseMaterial(true),32, Lang.PLUS_THIRTY_TWO.get());
        buymoreinv.setItem(25, plusthirtytwo);
        final ItemStack minthirtytwo = CreateItem.createItem(XMaterial.MAGENTA_STAINED_GLASS.parseMaterial(true),32, Lang.MIN_THIRTY_TWO.get());
        buymoreinv.setItem(19, minthirtytwo);

        // The chosen item shows howmuch as its amount with a white label; the buy button above it
        // at 13 carries the total, formatted by the version handler for this player.
        final ItemStack choosenitem = CreateItem.copyToMultipleItems(item,howmuch,ChatColor.WHITE + Integer.toString(howmuch));
        final ItemStack back = CreateItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.BACK.get());
        final ItemStack buy = CreateItem.createItem(XMaterial.PAPER.parseMaterial(),Lang.BUY.get(),(ChatColor.DARK_AQUA+ EconomyShopGUI.versionHandler.FormatAmount(player,howmuchtopay)));
        buymoreinv.setItem(13,buy);
        buymoreinv.setItem(22,choosenitem);
        buymoreinv.setItem(36,itemreminder);
        buymoreinv.setItem(44,back);
        player.openInventory(buymoreinv);
    }
    //HowMuchSell
    public static void howmuchsell(Player player, ItemStack item,int howmuch){
        // Shows the single-item sell picker: the total is the sell value times howmuch, for
        // example 0.5 × 16 = 8.0, or 0 when the path has no sell value. It uses the same 45-slot
        // layout as the buy pickers.
        final String path = EconomyShopGUI.versionHandler.getPathToItem(item);
        final Double howmuchtopay = Shops.getshops().getDouble(path + ".sell")*howmuch;

        final Inventory howmuchinvsell = Bukkit.createInventory(null,45,Lang.INVENTORY_HOWMUCHSELL_TITLE.get());

        final ItemStack itemreminder = CreateItem.createPlayerProfile(player);
        final ItemStack plusone = CreateItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true),1, Lang.PLUS_ONE.get());
        howmuchinvsell.setItem(23, plusone);
        final ItemStack minone = CreateItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true),1, Lang.MIN_ONE.get());
        howmuchinvsell.setItem(21, minone);
        final ItemStack plussixteen = CreateItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true),16, Lang.PLUS_SIXTEEN.get());
        howmuchinvsell.setItem(24, plussixteen);
        final ItemStack minsixteen = CreateItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true),16, Lang.MIN_SIXTEEN.get());
        howmuchinvsell.setItem(20, minsixteen);
        final ItemStack plusthirtytwo = CreateItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true),32, Lang.PLUS_THIRTY_TWO.get());
        howmuchinvsell.setItem(25, plusthirtytwo);
        final ItemStack minthirtytwo = CreateItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true),32, Lang.MIN_THIRTY_TWO.get());
        howmuchinvsell.setItem(19, minthirtytwo);

        final ItemStack choosenitem = CreateItem.copyToMultipleItems(item,howmuch,ChatColor.WHITE + Integer.toString(howmuch));
        final ItemStack back = CreateItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.BACK.get());
        final ItemStack sell = CreateItem.createItem(XMaterial.PAPER.parseMaterial(),Lang.SELL.get(),(ChatColor.DARK_AQUA + EconomyShopGUI.versionHandler.FormatAmount(player,howmuchtopay)));
        // The chest at 31, below the chosen item, carries the SELL_ALL label; the profile sits at
        // 36 and back at 44, the two corners of the bottom row.
        final ItemStack more = CreateItem.createItem(XMaterial.CHEST.parseMaterial(true),Lang.SELL_ALL.get());
        howmuchinvsell.setItem(13,sell);
        howmuchinvsell.setItem(22,choosenitem);
        howmuchinvsell.setItem(31,more);
        howmuchinvsell.setItem(36,itemreminder);
        howmuchinvsell.setItem(44,back);
        player.openInventory(howmuchinvsell);
    }

    //HowMuchBuy
    public static void howmuchbuy(Player player,ItemStack item,int howmuch){
        // Shows the single-item buy picker: the total is the buy value times howmuch with no stack
        // factor, so the same item and count cost 64 times less here than in OpenBuyMore.
        final String path = EconomyShopGUI.versionHandler.getPathToItem(item);
        final Double amounttopay = Shops.getshops().getDouble(path + ".buy")*howmuch;

        final Inventory howmuchinvbuy = Bukkit.createInventory(null,45,Lang.INVENTORY_HOWMUCHBUY_TITLE.get());

        final ItemStack itemreminder = CreateItem.createPlayerProfile(player);
        final ItemStack plusone = CreateItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true),1, Lang.PLUS_ONE.get());
        howmuchinvbuy.setItem(23, plusone);
        final ItemStack minone = CreateItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true),1, Lang.MIN_ONE.get());
        howmuchinvbuy.setItem(21, minone);
        final ItemStack plussixteen = CreateItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true),16, Lang.PLUS_SIXTEEN.get());
        howmuchinvbuy.setItem(24, plussixteen);
        final ItemStack minsixteen = CreateItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true),16, Lang.MIN_SIXTEEN.get());
        howmuchinvbuy.setItem(20, minsixteen);
        final ItemStack plusthirtytwo = CreateItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true),32, Lang.PLUS_THIRTY_TWO.get());
        howmuchinvbuy.setItem(25, plusthirtytwo);
        final ItemStack minthirtytwo = CreateItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true),32, Lang.MIN_THIRTY_TWO.get());
        howmuchinvbuy.setItem(19, minthirtytwo);

        final ItemStack choosenitem = CreateItem.copyToMultipleItems(item,howmuch,ChatColor.WHITE + Integer.toString(howmuch));
        final ItemStack back = CreateItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.BACK.get());
        final ItemStack buy = CreateItem.createItem(XMaterial.PAPER.parseMaterial(),Lang.BUY.get(),(ChatColor.DARK_AQUA + EconomyShopGUI.versionHandler.FormatAmount(player,amounttopay)));
        // The chest at 31 carries the BUY_STACKS label where the sell picker's chest carries
        // SELL_ALL.
        final ItemStack buystacks = CreateItem.createItem(XMaterial.CHEST.parseMaterial(true),Lang.BUY_STACKS.get());
        howmuchinvbuy.setItem(13,buy);
        howmuchinvbuy.setItem(22,choosenitem);
        howmuchinvbuy.setItem(31,buystacks);
        howmuchinvbuy.setItem(36,itemreminder);
        howmuchinvbuy.setItem(44,back);
        player.openInventory(howmuchinvbuy);
    }
}
