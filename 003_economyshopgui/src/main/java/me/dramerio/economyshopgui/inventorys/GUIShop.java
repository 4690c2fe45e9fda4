/*
 * Builds and opens the shop's chest inventories for a player: the main menu of sections, the paged
 * item list of one section, and three quantity screens for buying whole stacks, buying, and
 * selling. Every method gets its items from the plugin singleton's createItem helper, places them
 * in fixed slots, and then calls openInventory. Inventory titles come from MenuHandler constants,
 * or from the section title for section pages. The quantity screens change the lore and amount of
 * the ItemStack they are given, so the caller's object is altered.
 */
package me.dramerio.economyshopgui.inventorys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.events.MenuHandler;
import me.dramerio.economyshopgui.files.Lang;
import com.cryptomorin.xseries.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIShop {


    /**
     * Section items go in the slots given by their map keys. The last row holds the player
     * reminder in its first slot (size - 9) and cancel in its last slot (size - 1). With a size of
     * 54, these are slots 45 and 53.
     */
    public void openMainShop(Player player){
        Inventory mainshop = Bukkit.createInventory(player, EconomyShopGUI.mainShopSize, MenuHandler.INVENTORY_MAIN_SHOP_TITLE);

        for(Integer loc: EconomyShopGUI.getInstance().createItem.getSectionItems().keySet()){
            mainshop.setItem(loc, EconomyShopGUI.getInstance().createItem.getSectionItems().get(loc));
        }

        ItemStack cancel = EconomyShopGUI.getInstance().createItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.CANCEL.get());

        mainshop.setItem((EconomyShopGUI.mainShopSize - 9), EconomyShopGUI.getInstance().createItem.getPlayerReminder(player, false));
        mainshop.setItem((EconomyShopGUI.mainShopSize - 1), cancel);
        // This runs after the section items are placed, so only empty slots get the filler. The
        // loop stops at size - 9, so the bottom row is never filled.
        if (EconomyShopGUI.getInstance().createItem.fillItem != null){
            for (int i = 0; i < EconomyShopGUI.mainShopSize - 9; i++) {
                if(mainshop.getItem(i) == null){
                    mainshop.setItem(i, EconomyShopGUI.getInstance().createItem.fillItem);
                }
            }
        }

        player.openInventory(mainshop);
    }

    /**
     * Pages are 1-based and each page shows up to 45 items. index is the first absolute item index
     * on the page, so page 1 starts at 0 and page 2 starts at 45.
     */
    public void openShopSection(Player player, String section, int page, boolean disableBackButton){
        int index = page*45 - 45;

        HashMap<Integer, ItemStack> shopItems = EconomyShopGUI.getInstance().createItem.getShopItems(section);
        int items = EconomyShopGUI.getInstance().createItem.getShopItemIndexes(section).size();
        // For example, 100 items give ceil(100 / 45) = 3 pages.
        int allpages = (int) Math.ceil(items / 45D);
        // Every page before the last uses a full 54-slot inventory. The last page asks
        // calculateAmount for a size that fits only the remaining items. In the 100-item example,
        // page 3 holds 100 - 90 = 10 items.
        int slots = page != allpages ? 54 : EconomyShopGUI.getInstance().calculateAmount.getSlots(items - index);

        ItemStack prev = EconomyShopGUI.getInstance().createItem.createItem(XMaterial.RED_STAINED_GLASS_PANE.parseMaterial(), Lang.PREVIOUS_PAGE.get());

        ItemStack currpage = EconomyShopGUI.getInstance().createItem.createItem(XMaterial.COMPASS.parseMaterial(), Lang.CURRENT_PAGE.get() + " " + page + "/" + allpages);

        ItemStack next = EconomyShopGUI.getInstance().createItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(), Lang.NEXT_PAGE.get());

        ItemStack back = EconomyShopGUI.getInstance().createItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.BACK.get());


        Inventory ShopInv = Bukkit.createInventory(player, slots, EconomyShopGUI.getSectionTitle(section));


        // i is the slot within this page, while shopItems is keyed by absolute item index. Gaps in
        // the map leave empty slots.
        for(int i = 0; i < 45; i++){
            ItemStack item = shopItems.get((index + i));
            if(item == null)
                continue;
            // Players with this permission see the section and configured index in the lore. The
            // index comes from the same absolute position as the item.
            if(player.hasPermission("EconomyShopGUI.itemindexes"))
                item = addItemPathLore(item, section, EconomyShopGUI.getInstance().createItem.getShopItemIndexes(section).get(index + i));
            ShopInv.setItem(i, item);
        }


        // The navigation slots are counted back from the inventory size, so they always land on
        // the last row. With 54 slots: reminder 45, previous 48, page 49, next 50, back 53.
        ShopInv.setItem((slots - 5), EconomyShopGUI.getInstance().versionHandler.setPages(currpage, page + "/" + allpages));
        ShopInv.setItem((slots - 9), EconomyShopGUI.getInstance().createItem.getPlayerReminder(player, disableBackButton));
        ShopInv.setItem((slots - 1), back);
        ShopInv.setItem((slots - 6), prev);
        ShopInv.setItem((slots - 4), next);

        player.openInventory(ShopInv);
    }

    /**
     * The lore is added to a copy, so the item stored in the shop map keeps its original lore. If
     * the item has no meta, it is returned unchanged.
     */
    private ItemStack addItemPathLore(ItemStack item, String section, String itemLoc){
        ItemStack item2 = new ItemStack(item);
        ItemMeta meta = item2.getItemMeta();
        if(meta == null)
            return item;
        // Existing lore is kept and the index line is added after it. The quantity screens below
        // replace the lore instead.
        List<String> lore = (item2.getItemMeta().hasLore() ? item2.getItemMeta().getLore() : new ArrayList<>());
        lore.add(ChatColor.DARK_GRAY + "Section: " + section + ", Index: " + itemLoc);
        meta.setLore(lore);
        item2.setItemMeta(meta);
        return item2;
    }

    /**
     * amount is a number of stacks. For an item with a max stack size of 64, amount 3 gives
     * totalAmount 192, and the price is the unit buy price times 192.
     */
    public void openBuyMore(Player player, ItemStack item, int amount, boolean disableBackButton){
        int totalAmount = amount*item.getMaxStackSize();
        double buyPrice = EconomyShopGUI.getInstance().versionHandler.getBuyPrice(item) * totalAmount;

        Inventory buymoreinv = Bukkit.createInventory(null, 45, MenuHandler.INVENTORY_BUYSTACKS_TITLE);

        // Option items 6 to 11 fill the three slots on each side of the centre item in slot 22.
        buymoreinv.setItem(19, EconomyShopGUI.getInstance().createItem.getOptionItem(6));
        buymoreinv.setItem(20, EconomyShopGUI.getInstance().createItem.getOptionItem(7));
        buymoreinv.setItem(21, EconomyShopGUI.getInstance().createItem.getOptionItem(8));
        buymoreinv.setItem(23, EconomyShopGUI.getInstance().createItem.getOptionItem(9));
        buymoreinv.setItem(24, EconomyShopGUI.getInstance().createItem.getOptionItem(10));
        buymoreinv.setItem(25, EconomyShopGUI.getInstance().createItem.getOptionItem(11));

        ItemMeta meta = item.getItemMeta();
        List<String> lore = new ArrayList<String>();
        // The lore is replaced with a single line showing the total count ("x 192"), while the
        // displayed stack size shows the number of stacks (3).
        lore.add("x " + totalAmount);
        meta.setLore(lore);
        item.setItemMeta(meta);
        item.setAmount(amount);

        ItemStack back = EconomyShopGUI.getInstance().createItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.BACK.get());

        // The buy button takes only its material from option item 12; its name and price lore are
        // built here.
        ItemStack buy = EconomyShopGUI.getInstance().createItem.createItem(EconomyShopGUI.getInstance().createItem.getOptionItem(12).getType(), Lang.BUY.get(),
                ChatColor.DARK_AQUA + EconomyShopGUI.formatPrice(buyPrice));

        buymoreinv.setItem(13, buy);
        buymoreinv.setItem(22, item);
        buymoreinv.setItem(36, EconomyShopGUI.getInstance().createItem.getPlayerReminder(player, disableBackButton));
        buymoreinv.setItem(44, back);

        player.openInventory(buymoreinv);

    }

    /**
     * Here amount is a plain item count, so the price is the unit sell price times amount, with no
     * stack multiplier.
     */
    public void howmuchsell(Player player, ItemStack item, int amount, boolean disableBackButton){

        double sellPirce = EconomyShopGUI.getInstance().versionHandler.getSellPrice(item) * amount;

        Inventory howmuchinvsell = Bukkit.createInventory(null, 45, MenuHandler.INVENTORY_HOWMUCHSELL_TITLE);

        // The sell screen uses option items 0 to 5 in the same slots, as the plain buy screen
        // does.
        howmuchinvsell.setItem(19, EconomyShopGUI.getInstance().createItem.getOptionItem(0));
        howmuchinvsell.setItem(20, EconomyShopGUI.getInstance().createItem.getOptionItem(1));
        howmuchinvsell.setItem(21, EconomyShopGUI.getInstance().createItem.getOptionItem(2));
        howmuchinvsell.setItem(23, EconomyShopGUI.getInstance().createItem.getOptionItem(3));
        howmuchinvsell.setItem(24, EconomyShopGUI.getInstance().createItem.getOptionItem(4));
        howmuchinvsell.setItem(25, EconomyShopGUI.getInstance().createItem.getOptionItem(5));

        ItemMeta meta = item.getItemMeta();
        List<String> lore = new ArrayList<String>();
        lore.add("x " + amount);
        meta.setLore(lore);
        item.setItemMeta(meta);
        // Setting the amount to the chosen count makes the displayed stack size match the lore
        // line.
        item.setAmount(amount);

        ItemStack back = EconomyShopGUI.getInstance().createItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.BACK.get());

        // The sell button takes its material from option item 13.
        ItemStack sell = EconomyShopGUI.getInstance().createItem.createItem(EconomyShopGUI.getInstance().createItem.getOptionItem(13).getType(), Lang.SELL.get(),
                ChatColor.DARK_AQUA + EconomyShopGUI.formatPrice(sellPirce));

        howmuchinvsell.setItem(13, sell);
        howmuchinvsell.setItem(22, item);
        // The extra centre-row option in slot 31 is option item 15 here and option item 14 on the
        // buy screen.
        howmuchinvsell.setItem(31, EconomyShopGUI.getInstance().createItem.getOptionItem(15));
        howmuchinvsell.setItem(36, EconomyShopGUI.getInstance().createItem.getPlayerReminder(player, disableBackButton));
        howmuchinvsell.setItem(44, back);
        player.openInventory(howmuchinvsell);
    }

    /**
     * The layout and quantity handling match howmuchsell, but the price comes from the item's buy
     * price.
     */
    public void howmuchbuy(Player player, ItemStack item, int amount, boolean disableBackButton){

        double buyPrice = EconomyShopGUI.getInstance().versionHandler.getBuyPrice(item) * amount;

        Inventory howmuchinvbuy = Bukkit.createInventory(null, 45, MenuHandler.INVENTORY_HOWMUCHBUY_TITLE);

        howmuchinvbuy.setItem(19, EconomyShopGUI.getInstance().createItem.getOptionItem(0));
        howmuchinvbuy.setItem(20, EconomyShopGUI.getInstance().createItem.getOptionItem(1));
        howmuchinvbuy.setItem(21, EconomyShopGUI.getInstance().createItem.getOptionItem(2));
        howmuchinvbuy.setItem(23, EconomyShopGUI.getInstance().createItem.getOptionItem(3));
        howmuchinvbuy.setItem(24, EconomyShopGUI.getInstance().createItem.getOptionItem(4));
        howmuchinvbuy.setItem(25, EconomyShopGUI.getInstance().createItem.getOptionItem(5));

        ItemMeta meta = item.getItemMeta();
        List<String> lore = new ArrayList<String>();
        lore.add("x " + amount);
        meta.setLore(lore);
        item.setItemMeta(meta);
        item.setAmount(amount);

        ItemStack back = EconomyShopGUI.getInstance().createItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.BACK.get());

        ItemStack buy = EconomyShopGUI.getInstance().createItem.createItem(EconomyShopGUI.getInstance().createItem.getOptionItem(12).getType(), Lang.BUY.get(),
                ChatColor.DARK_AQUA + EconomyShopGUI.formatPrice(buyPrice));

        howmuchinvbuy.setItem(13, buy);
        howmuchinvbuy.setItem(22, item);
        // On all three quantity screens, slot 36 holds the player reminder and slot 44 holds the
        // back button, in the 45-slot inventory's bottom row.
        howmuchinvbuy.setItem(31, EconomyShopGUI.getInstance().createItem.getOptionItem(14));
        howmuchinvbuy.setItem(36, EconomyShopGUI.getInstance().createItem.getPlayerReminder(player, disableBackButton));
        howmuchinvbuy.setItem(44, back);
        player.openInventory(howmuchinvbuy);
    }
}
