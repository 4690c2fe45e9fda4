/*
 * Builds and opens the shop's chest screens: the main menu, paged section listings, and the buy,
 * sell and buy-stacks quantity pickers. Slot items come from EconomyShopGUI.createItem, and prices
 * come from versionHandler for the item being shown. Every screen puts a per-player profile item
 * in its bottom-left slot. That item is cached by player name and refreshed with the current name,
 * balance and level before each reuse. The quantity screens edit the ItemStack the caller passes
 * in, setting its lore and amount before showing it.
 */
package me.dramerio.economyshopgui.inventorys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.events.MenuHandler;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Shops;
import com.cryptomorin.xseries.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Inventorys {

    /**
     * Static and shared; when null, the main menu leaves empty slots empty.
     */
    public static ItemStack fillItem;

    /**
     * Profile items keyed by player name; nothing in this class removes entries.
     */
    private HashMap<String, ItemStack> playerReminders = new HashMap<String, ItemStack>();

    /**
     * Reuses the cached profile item when its back-button state (as read by versionHandler)
     * matches the one requested, refreshing its lore first. Otherwise it builds a new one and
     * replaces the cache entry. The caller gets the cached object itself, so later refreshes
     * change that same stack.
     */
    private ItemStack getPlayerReminder(Player player, boolean disabledBackButton){
        String name = player.getName();
        if (playerReminders.containsKey(player.getName())){
            ItemStack playerReminder = playerReminders.get(player.getName());
            if(disabledBackButton){
                if(EconomyShopGUI.getInstance().versionHandler.isDisabledBackButton(playerReminder)) {
                    return updatePlayerProfile(playerReminder, player);
                } else {
                    ItemStack newPlayerReminder = EconomyShopGUI.createItem.createPlayerProfile(player, true);
                    playerReminders.replace(name, newPlayerReminder);
                    return newPlayerReminder;
                }
            } else {
                if (!EconomyShopGUI.getInstance().versionHandler.isDisabledBackButton(playerReminder)) {
                    return updatePlayerProfile(playerReminder, player);
                } else {
                    ItemStack newPlayerReminder = EconomyShopGUI.createItem.createPlayerProfile(player, false);
                    playerReminders.replace(name, newPlayerReminder);
                    return newPlayerReminder;
                }
            }
        } else {
            ItemStack playerReminder = EconomyShopGUI.createItem.createPlayerProfile(player, disabledBackButton);
            playerReminders.put(name, playerReminder);
            return playerReminder;
        }

    }

    /**
     * A 54-slot menu: section items at their configured slots, the profile in slot 45 and cancel
     * in slot 53.
     */
    public void openMainShop(Player player){
        // Create the inventory
        Inventory mainshop = Bukkit.createInventory(player, 54, MenuHandler.INVENTORY_MAIN_SHOP_TITLE);

        // Add all section items
        for(Integer loc : EconomyShopGUI.createItem.getSectionItems().keySet()) {
            mainshop.setItem(loc, EconomyShopGUI.createItem.getSectionItems().get(loc));
        }

        // Create cancel item
        ItemStack cancel = EconomyShopGUI.createItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.CANCEL.get());

        // Add items to inventory
        mainshop.setItem(45, getPlayerReminder(player, false));
        mainshop.setItem(53, cancel);

        // Fill the empty slots with the fillItem
        if(fillItem != null) {
            // Stops at size minus 9 (45), so only slots 0 to 44 are filled; the rest of the bottom
            // row, slots 46 to 52, stays empty.
            for (int i = 0; i < mainshop.getSize() - 9; i++) {
                if (mainshop.getItem(i) == null) {
                    mainshop.setItem(i, fillItem);
                }
            }
        }

        // Open the inventory
        player.openInventory(mainshop);
    }

    /**
     * Page is 1-based: index is (page - 1) * 45, so page 2 starts at item 45. keys counts the
     * items from that index to the end, and the screen size is taken from that count.
     */
    public void openShopSection(Player player, String section, int page, boolean disableBackButton) {
        int index = page * 45 - 45;
        // Find all custom shop items
        Set<String> locateitems = Shops.getshops().getConfigurationSection(section).getKeys(false);
        int keys = locateitems.size() - index;
        int slots = EconomyShopGUI.getInstance().calculateAmount.getSlots(keys);

        // Calculate the amount of pages
        int allpages = (int) Math.ceil(locateitems.size() / 45.0);

        // Create the navigation items
        ItemStack prev = EconomyShopGUI.createItem.createItem(XMaterial.RED_STAINED_GLASS_PANE.parseMaterial(), Lang.PREVIOUS_PAGE.get());
        ItemStack currpage = EconomyShopGUI.createItem.createItem(XMaterial.COMPASS.parseMaterial(), Lang.CURRENT_PAGE.get() + " " + page + "/" + allpages);
        ItemStack next = EconomyShopGUI.createItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(), Lang.NEXT_PAGE.get());
        ItemStack back = EconomyShopGUI.createItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.BACK.get());

        // Create inventory
        Inventory ShopInv = Bukkit.createInventory(player, slots, EconomyShopGUI.sectionDisplayNames.get(section));

        // Fill items to inventory
        String[] locateitem = locateitems.toArray(new String[1]);
        // Places item index+find at slot find. The navigation items below are set afterwards, so
        // they take any bottom-row slot they share with an item.
        for (int find = 0; find < keys; find++) {
            if (find <= 45) {
                String locate = locateitem[index + find];
                ShopInv.setItem(find, EconomyShopGUI.createItem.getItemToDisplay(section, locate));
            }
        }

        // Bottom-row layout measured from the screen size. For 54 slots: profile 45, previous 48,
        // page compass 49, next 50, back 53.
        ShopInv.setItem(slots - 5, EconomyShopGUI.getInstance().versionHandler.setPages(currpage, page + "/" + allpages));
        ShopInv.setItem(slots - 9, getPlayerReminder(player, disableBackButton));
        ShopInv.setItem(slots - 1, back);
        ShopInv.setItem(slots - 6, prev);
        ShopInv.setItem(slots - 4, next);

        // Open inventory
        player.openInventory(ShopInv);
    }

    /**
     * Amount here counts stacks: totalAmount is amount times the item's max stack size. For
     * example, 2 stacks of a 64-item → 128, and the price is the unit buy price times 128.
     */
    public void openBuyMore(Player player, ItemStack item, int amount, boolean disableBackButton) {
        int totalAmount = amount*item.getMaxStackSize();
        double buyPrice = EconomyShopGUI.getInstance().versionHandler.getBuyPrice(item) * totalAmount;

        // Create inventory
        Inventory buymoreinv = Bukkit.createInventory(null, 45, MenuHandler.INVENTORY_BUYSTACKS_TITLE);

        // Create items
        buymoreinv.setItem(23, EconomyShopGUI.createItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS.parseMaterial(true), 1, Lang.PLUS_ONE.get()));
        // Minus buttons sit at 21, 20 and 19 and plus buttons at 23, 24 and 25, around the item in
        // 22. Each button's stack size (1, 16, 32) shows its step.
        buymoreinv.setItem(21, EconomyShopGUI.createItem.createItem(XMaterial.MAGENTA_STAINED_GLASS.parseMaterial(true), 1, Lang.MIN_ONE.get()));
        buymoreinv.setItem(24, EconomyShopGUI.createItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS.parseMaterial(true), 16, Lang.PLUS_SIXTEEN.get()));
        buymoreinv.setItem(20, EconomyShopGUI.createItem.createItem(XMaterial.MAGENTA_STAINED_GLASS.parseMaterial(true), 16, Lang.MIN_SIXTEEN.get()));
        buymoreinv.setItem(25, EconomyShopGUI.createItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS.parseMaterial(true), 32, Lang.PLUS_THIRTY_TWO.get()));
        buymoreinv.setItem(19, EconomyShopGUI.createItem.createItem(XMaterial.MAGENTA_STAINED_GLASS.parseMaterial(true), 32, Lang.MIN_THIRTY_TWO.get()));
        // Edits the passed-in item: its lore becomes the single line "x <total>" and its amount
        // becomes the stack count, so 2 stacks shows as 2 with lore "x 128".
        ItemMeta meta = item.getItemMeta();
        List<String> lore = new ArrayList<String>();
        lore.add("x " + totalAmount);
        meta.setLore(lore);
        item.setItemMeta(meta);
        item.setAmount(amount);
        ItemStack back = EconomyShopGUI.createItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.BACK.get());
        // The paper's second line shows the total price for totalAmount, not for the displayed
        // stack count.
        ItemStack buy = EconomyShopGUI.createItem.createItem(XMaterial.PAPER.parseMaterial(), Lang.BUY.get(), ChatColor.DARK_AQUA + EconomyShopGUI.formatPrice(buyPrice));

        // Add items to the inventory
        buymoreinv.setItem(13, buy);
        buymoreinv.setItem(22, item);
        buymoreinv.setItem(36, getPlayerReminder(player, disableBackButton));
        buymoreinv.setItem(44, back);

        // Open the inventory
        player.openInventory(buymoreinv);
    }

    /**
     * Amount counts single items here; the price is the unit sell price times amount, so 10 items
     * at 2.5 each show 25.
     */
    public void howmuchsell(Player player, ItemStack item, int amount, boolean disableBackButton) {
        double sellPirce= EconomyShopGUI.getInstance().versionHandler.getSellPrice(item) * amount;

        // Create inventory
        Inventory howmuchinvsell = Bukkit.createInventory(null, 45, MenuHandler.INVENTORY_HOWMUCHSELL_TITLE);

        // Create items
        howmuchinvsell.setItem(23, EconomyShopGUI.createItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true), 1, Lang.PLUS_ONE.get()));
        howmuchinvsell.setItem(21, EconomyShopGUI.createItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true), 1, Lang.MIN_ONE.get()));
        howmuchinvsell.setItem(24, EconomyShopGUI.createItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true), 16, Lang.PLUS_SIXTEEN.get()));
        howmuchinvsell.setItem(20, EconomyShopGUI.createItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true), 16, Lang.MIN_SIXTEEN.get()));
        howmuchinvsell.setItem(25, EconomyShopGUI.createItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true), 32, Lang.PLUS_THIRTY_TWO.get()));
        howmuchinvsell.setItem(19, EconomyShopGUI.createItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true), 32, Lang.MIN_THIRTY_TWO.get()));
        // Edits the caller's item in place, replacing its lore with "x <amount>" and setting its
        // stack size to amount.
        ItemMeta meta = item.getItemMeta();
        List<String> lore = new ArrayList<String>();
        lore.add("x " + amount);
        meta.setLore(lore);
        item.setItemMeta(meta);
        item.setAmount(amount);
        ItemStack back = EconomyShopGUI.createItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.BACK.get());
        ItemStack sell = EconomyShopGUI.createItem.createItem(XMaterial.PAPER.parseMaterial(), Lang.SELL.get(), ChatColor.DARK_AQUA + EconomyShopGUI.formatPrice(sellPirce));
        // The chest in slot 31 is the sell-all option, the only slot here that differs from the
        // buy screen.
        ItemStack more = EconomyShopGUI.createItem.createItem(XMaterial.CHEST.parseMaterial(true), Lang.SELL_ALL.get());

        // Add items to the inventory
        howmuchinvsell.setItem(13, sell);
        howmuchinvsell.setItem(22, item);
        howmuchinvsell.setItem(31, more);
        howmuchinvsell.setItem(36, getPlayerReminder(player, disableBackButton));
        howmuchinvsell.setItem(44, back);

        // Open the inventory
        player.openInventory(howmuchinvsell);
    }

    /**
     * Amount counts single items; the buy price shown is the unit buy price times amount.
     */
    public void howmuchbuy(Player player, ItemStack item, int amount, boolean disableBackButton) {
        double buyPrice= EconomyShopGUI.getInstance().versionHandler.getBuyPrice(item) * amount;

        // Create inventory
        Inventory howmuchinvbuy = Bukkit.createInventory(null, 45, MenuHandler.INVENTORY_HOWMUCHBUY_TITLE);

        // Create items
        howmuchinvbuy.setItem(23, EconomyShopGUI.createItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true), 1, Lang.PLUS_ONE.get()));
        howmuchinvbuy.setItem(21, EconomyShopGUI.createItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true), 1, Lang.MIN_ONE.get()));
        howmuchinvbuy.setItem(24, EconomyShopGUI.createItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true), 16, Lang.PLUS_SIXTEEN.get()));
        howmuchinvbuy.setItem(20, EconomyShopGUI.createItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true), 16, Lang.MIN_SIXTEEN.get()));
        howmuchinvbuy.setItem(25, EconomyShopGUI.createItem.createItem(XMaterial.LIGHT_BLUE_STAINED_GLASS_PANE.parseMaterial(true), 32, Lang.PLUS_THIRTY_TWO.get()));
        howmuchinvbuy.setItem(19, EconomyShopGUI.createItem.createItem(XMaterial.MAGENTA_STAINED_GLASS_PANE.parseMaterial(true), 32, Lang.MIN_THIRTY_TWO.get()));
        // Like the sell screen, this overwrites the passed item's lore and amount.
        ItemMeta meta = item.getItemMeta();
        List<String> lore = new ArrayList<String>();
        lore.add("x " + amount);
        meta.setLore(lore);
        item.setItemMeta(meta);
        item.setAmount(amount);
        ItemStack back = EconomyShopGUI.createItem.createItem(XMaterial.BARRIER.parseMaterial(), Lang.BACK.get());
        ItemStack buy = EconomyShopGUI.createItem.createItem(XMaterial.PAPER.parseMaterial(), Lang.BUY.get(), ChatColor.DARK_AQUA + EconomyShopGUI.formatPrice(buyPrice));
        // The chest in slot 31 offers buying by stacks, which openBuyMore displays.
        ItemStack buystacks = EconomyShopGUI.createItem.createItem(XMaterial.CHEST.parseMaterial(true), Lang.BUY_STACKS.get());

        // Add items to the inventory
        howmuchinvbuy.setItem(13, buy);
        howmuchinvbuy.setItem(22, item);
        howmuchinvbuy.setItem(31, buystacks);
        howmuchinvbuy.setItem(36, getPlayerReminder(player, disableBackButton));
        howmuchinvbuy.setItem(44, back);

        // Open the inventory
        player.openInventory(howmuchinvbuy);
    }

    /**
     * Replaces the lore with three lines: display name, formatted balance and experience level. An
     * item without meta is returned unchanged. Either way the same stack is returned, so the
     * cached entry is updated in place.
     */
    private ItemStack updatePlayerProfile(ItemStack playerReminder, Player player){
        if(playerReminder.hasItemMeta()) {
            // Refresh the lore with the player's current name, balance and level
            List<String> lore = new ArrayList<String>();
            lore.add(Lang.NAME.get() + ": " + ChatColor.RED + player.getDisplayName());
            lore.add(Lang.MONEY.get() + ": " + ChatColor.RED + EconomyShopGUI.formatPrice(EconomyShopGUI.getInstance().economy.getBalance(player)));
            lore.add(Lang.LEVEL.get() + ": " + ChatColor.RED + player.getLevel());
            ItemMeta meta = playerReminder.getItemMeta();
            meta.setLore(lore);
            playerReminder.setItemMeta(meta);
        }
        return playerReminder;
    }

}
