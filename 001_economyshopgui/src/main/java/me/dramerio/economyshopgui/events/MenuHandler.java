/*
 * Handles clicks in the plugin's four fixed menus: the main shop, the buy and sell quantity
 * screens and the buy-stacks screen. Each menu is recognised only by comparing the view title,
 * ignoring case, with a title from Lang. Each quantity screen keeps its current number as the
 * colour-stripped display name of the item in slot 22, so a plus or minus click parses that
 * number, clamps it to 1..64 and rebuilds the screen through inventorys. A confirm click finds the
 * item's config path through the version handler and prices it from Shops. It then moves money
 * through the static economy, gives or takes the items and logs the transaction.
 */
package me.dramerio.economyshopgui.events;

import java.util.HashMap;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Sections;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.inventorys.inventorys;
import me.dramerio.economyshopgui.methodes.CreateItem;
import me.dramerio.economyshopgui.methodes.SendMessage;
import com.cryptomorin.xseries.XMaterial;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps no per-player fields: everything a click needs is read back from the open inventory and
 * the config, so one instance serves every player.
 */
@SuppressWarnings("deprecation")
public class MenuHandler implements Listener {

    EconomyShopGUI plugin;

    public MenuHandler(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }


    /**
     * Dispatches on the open view's title. A click in any other view matches no branch and is left
     * uncancelled.
     */
    @EventHandler
    public void onMenuClick(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        // somethingsold and amountsold are only used by the sell-all button; they start fresh on
        // every click.
        boolean somethingsold = false;

        // The view title is compared with these without regard to case, so if two menus had titles
        // differing only in case, the first matching branch below would take both.
        String SHOPMAIN = Lang.INVENTORY_MAIN_SHOP_TITLE.get();
        String HOWMUCHSELL = Lang.INVENTORY_HOWMUCHSELL_TITLE.get();
        String HOWMUCHBUY = Lang.INVENTORY_HOWMUCHBUY_TITLE.get();
        String BUYMORE = Lang.INVENTORY_BUYSTACKS_TITLE.get();


        int amountsold = 0;

        if (e.getView().getTitle().equalsIgnoreCase(SHOPMAIN)) {
            if (e.getCurrentItem() != null) {
                // Only non-air items in the top chest count as buttons. Clicks in the player's own
                // inventory reach no button but are still cancelled further down.
                if (e.getCurrentItem().getType() != XMaterial.AIR.parseMaterial() && e.getClickedInventory() != null && e.getClickedInventory().getType().equals(InventoryType.CHEST)) {
                    ItemStack curitem = e.getCurrentItem();
                    Material type = e.getCurrentItem().getType();
                    // Because && binds tighter than ||, a barrier named as the cancel item closes
                    // the menu, and any item named with the item-error text closes it whatever its
                    // material.
                    if (curitem.getItemMeta().getDisplayName().equalsIgnoreCase(Lang.CANCEL.get()) && type.equals(XMaterial.BARRIER.parseMaterial()) || curitem.getItemMeta().getDisplayName().equalsIgnoreCase(Lang.ITEM_ERROR.get())) {
                        player.closeInventory();
                        // Resends the player's inventory to the client after closing, so the
                        // client's view matches the server again.
                        player.updateInventory();
                    }  else {

                        // The loop keeps going after a match, so if two enabled sections share one
                        // place, each of them is opened in turn.
                        for (String section : Sections.getsections().getConfigurationSection("ShopSections").getKeys(false)) {
                            // A section with no place key reads as 0 from the config, so it
                            // answers clicks on the first slot.
                            int sectionplace = Sections.getsections().getInt("ShopSections." + section + ".place");
                            if (Sections.getsections().getBoolean("ShopSections." + section + ".enable") && e.getSlot() == sectionplace) {
                                // The shop.all node opens every section. Otherwise the node is the
                                // section key in lower case, e.g. a section Blocks needs
                                // EconomyShopGUI.shop.blocks.
                                if (player.hasPermission("EconomyShopGUI.shop.all")) {
                                    inventorys.OpenAnyShop(player, section, 1);
                                } else if (player.hasPermission("EconomyShopGUI.shop." + section.toLowerCase())) {
                                    inventorys.OpenAnyShop(player, section, 1);
                                } else {
                                    player.sendMessage(Lang.NO_PERMISSIONS_TO_OPEN_SHOP.get());
                                }
                            }
                        }

                    }
                }
            }
            // Cancelled outside the checks, so even empty-slot clicks and clicks in the lower
            // inventory can't move items while the main menu is open.
            e.setCancelled(true);
        } else if (e.getView().getTitle().equalsIgnoreCase(BUYMORE)) {
            // Same button guard as the main menu: a real item in the top chest.
            if (e.getCurrentItem() != null && e.getCurrentItem().getType() != XMaterial.AIR.parseMaterial() &&
                    e.getClickedInventory() != null && e.getClickedInventory().getType().equals(InventoryType.CHEST)) {
                // Slot 22 holds the item being bought, and its name is the current number of
                // stacks. A name shown as a coloured 3 strips to "3". A name that isn't a plain
                // integer makes parseInt throw.
                ItemStack item = e.getClickedInventory().getItem(22);
                int amount = Integer.parseInt(ChatColor.stripColor(item.getItemMeta().getDisplayName()));


                // The economy calls below take an OfflinePlayer, so the clicking player is looked
                // up again by UUID.
                OfflinePlayer offlinePlayer = EconomyShopGUI.getInstance().getServer().getOfflinePlayer(player.getUniqueId());

                // Slots 23, 24 and 25 add 1, 16 and 32, and slots 21, 20 and 19 subtract the same
                // steps. Each result is clamped to 1..64 before the screen is rebuilt, e.g. 60
                // plus 16 gives 64 and 10 minus 32 gives 1.
                if (e.getSlot() == 23) {
                    if (++amount > 64) amount = 64;
                    // The slot-22 item is passed back so the rebuilt screen shows the same item
                    // with the new count.
                    inventorys.OpenBuyMore(player, item, amount);

                } else if (e.getSlot() == 24) {
                    amount += 16;
                    if (amount > 64) amount = 64;
                    inventorys.OpenBuyMore(player, item, amount);
                } else if (e.getSlot() == 25) {

                    amount += 32;
                    if (amount > 64) amount = 64;
                    inventorys.OpenBuyMore(player, item, amount);

                } else if (e.getSlot() == 21) {

                    if (--amount < 1) amount = 1;

                    inventorys.OpenBuyMore(player, item, amount);

                } else if (e.getSlot() == 20) {

                    amount -= 16;
                    if (amount < 1) amount = 1;

                    inventorys.OpenBuyMore(player, item, amount);

                } else if (e.getSlot() == 19) {
                    amount -= 32;
                    if (amount < 1) amount = 1;
                    inventorys.OpenBuyMore(player, item, amount);
                } else if (e.getSlot() == 13) {
                    // Slot 13 confirms the purchase. The config path of the shop entry is found
                    // from the displayed item.
                    String path = EconomyShopGUI.versionHandler.getPathToItem(item);
                    // The buy price is per item, so the total is price times stacks times 64. A
                    // price of 0.5 for 3 stacks costs 0.5*3*64 = 96.
                    double amounttopay = Shops.getshops().getDouble(path + ".buy") * amount * 64;

                    // One full stack of 64 is built once and added once for every stack bought.
                    ItemStack itemtogive = CreateItem.createItemToGive(path, 64);
                    // The two comparisons together mean the balance is at least the price.
                    if ((EconomyShopGUI.economy.getBalance(offlinePlayer) > amounttopay) || (EconomyShopGUI.economy.getBalance(offlinePlayer) == amounttopay)) {

                        // A negative price marks an item that can't be bought. It is tested only
                        // after the balance check.
                        if (amounttopay >= 0) {

                            // Used as a flag: 1 until the first overflow, then 2. The no-space
                            // message is therefore sent at most once, however many stacks
                            // overflow.
                            int DropItemsOnGround = 1;

                            for (int i = 0; i < amount; i++) {

                                    // addItem returns the part that didn't fit, keyed by argument
                                    // index. Since one stack is passed each time, the map holds at
                                    // most one entry.
                                    HashMap<Integer, ItemStack> OtherItems = player.getInventory().addItem(itemtogive);

                                    if (!OtherItems.isEmpty()) {

                                        if (DropItemsOnGround == 1) {
                                            player.sendMessage(Lang.NOT_ENOUGH_SPACE_INSIDE_INVENTORY.get());
                                            DropItemsOnGround = 2;
                                        }

                                        // Leftovers are dropped at the player's position, and the
                                        // full price is still charged below.
                                        Location loc = player.getLocation();
                                        World world = player.getWorld();
                                        for (ItemStack item1 : OtherItems.values()) {
                                            world.dropItem(loc, item1);
                                        }


                                }
                            }

                            // Money is withdrawn after all stacks have been handed out, relying on
                            // the balance check made before the loop.
                            EconomyShopGUI.economy.withdrawPlayer(offlinePlayer, amounttopay);

                            // %amount% counts items, not stacks: 3 stacks report 192.
                            player.sendMessage(Lang.PAY_CONFIRMATION.get().replace("%amount%", Integer.toString((amount*64))).replace("%material%", itemtogive.getType().toString().toLowerCase()).replace("%amounttopay%", EconomyShopGUI.versionHandler.FormatAmount(player, amounttopay)));

                            SendMessage.LogPlayerTransaction(Lang.PLAYER_MADE_TRANSACTION.get().replace("%playername%", player.getName())
                                    .replace("%bought/sold%", Lang.BOUGHT.get()).replace("%amount%",
                                            Integer.toString((amount*64))).replace("%material%", item.getType().toString().toLowerCase())
                                    .replace("%amountofmoney%", EconomyShopGUI.versionHandler.FormatAmount(player,amounttopay)).replace("%buy/sell-method%", Lang.BUYSTACKS_SCREEN.get()));
                        } else {
                            player.sendMessage(Lang.ITEM_CANNOT_BE_BOUGHT.get());
                        }
                    } else {
                        player.sendMessage(Lang.INSUFFICIENT_MONEY.get());
                    }


                } else if (e.getSlot() == 44) {
                    // Slot 44 returns to the main shop without buying.
                    inventorys.OpenMainShop(player);
                }
            }
            e.setCancelled(true);
        } else if (e.getView().getTitle().equalsIgnoreCase(HOWMUCHSELL)) {
            // Same button guard as the other screens.
            if (e.getCurrentItem() != null && e.getCurrentItem().getType() != XMaterial.AIR.parseMaterial() &&
                    e.getClickedInventory() != null && e.getClickedInventory().getType().equals(InventoryType.CHEST)) {


                // Here the number in slot 22's name counts single items to sell, not stacks.
                ItemStack item = e.getClickedInventory().getItem(22);
                int amount = Integer.parseInt(ChatColor.stripColor(item.getItemMeta().getDisplayName()));


                OfflinePlayer offlinePlayer = EconomyShopGUI.getInstance().getServer().getOfflinePlayer(player.getUniqueId());

                // Uses the same 1, 16 and 32 steps and the same 1..64 clamp as the stack screen,
                // then rebuilds the sell screen.
                if (e.getSlot() == 23) {
                    if (++amount > 64) amount = 64;
                    inventorys.howmuchsell(player, item, amount);

                } else if (e.getSlot() == 24) {
                    amount += 16;
                    if (amount > 64) amount = 64;
                    inventorys.howmuchsell(player, item, amount);
                } else if (e.getSlot() == 25) {

                    amount += 32;
                    if (amount > 64) amount = 64;
                    inventorys.howmuchsell(player, item, amount);

                } else if (e.getSlot() == 21) {

                    if (--amount < 1) amount = 1;

                    inventorys.howmuchsell(player, item, amount);

                } else if (e.getSlot() == 20) {

                    amount -= 16;
                    if (amount < 1) amount = 1;

                    inventorys.howmuchsell(player, item, amount);

                } else if (e.getSlot() == 19) {
                    amount -= 32;
                    if (amount < 1) amount = 1;
                    inventorys.howmuchsell(player, item, amount);
                } else if (e.getSlot() == 31) {

                    // Slot 31 sells every matching stack the player carries.
                    String path = EconomyShopGUI.versionHandler.getPathToItem(item);
                    // Here amounttopay is the sell price for one item. The total is amountsold
                    // times this price, worked out after the scan.
                    double amounttopay = Shops.getshops().getDouble(path + ".sell");


                    // Slots 0 to 35 are the main inventory and the hotbar. Armour and offhand
                    // slots are not scanned.
                    for (int i = 0; i < 36; i++) {
                        ItemStack itemInInv = player.getInventory().getItem(i);
                        if (itemInInv != null) {
                            if (!itemInInv.getType().equals(Material.AIR)) {
                                // The reference item is built with the slot's own amount, because
                                // ItemStack.equals compares the amount as well as type and meta.
                                ItemStack itemtolookfor = CreateItem.createItemToGive(path, itemInInv.getAmount());
                                if (itemInInv.equals(itemtolookfor)) {
                                    // The price is the same for every match, so a negative price
                                    // stops the scan at the first matching stack before anything
                                    // is sold. The no-item message below then follows as well.
                                    if (amounttopay >= 0) {

                                        amountsold += itemInInv.getAmount();
                                        somethingsold = true;

                                        player.getInventory().removeItem(itemInInv);

                                    } else {
                                        player.sendMessage(Lang.ITEM_CANNOT_BE_SOLD.get());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Payment is made once after the scan. 3 stacks of 64 plus 10 more, at 0.25
                    // each, pay (192+10)*0.25 = 50.5.
                    if (somethingsold) {
                        EconomyShopGUI.economy.depositPlayer(offlinePlayer, (amountsold * amounttopay));
                        player.sendMessage(Lang.SELL_CONFIRMATION_MULTIPLE_ITMES.get().replace("%amount%", Integer.toString(amountsold)).replace("%amounttopay%", EconomyShopGUI.versionHandler.FormatAmount(player, (amountsold * amounttopay))));
                        SendMessage.LogPlayerTransaction(Lang.PLAYER_MADE_TRANSACTION.get().replace("%playername%", player.getName())
                                .replace("%bought/sold%", Lang.SOLD.get()).replace("%amount%",
                                        Integer.toString(amountsold)).replace("%material%", item.getType().toString().toLowerCase())
                                .replace("%amountofmoney%", EconomyShopGUI.versionHandler.FormatAmount(player, (amountsold * amounttopay))).replace("%buy/sell-method%", Lang.SELLALL_SCREEN.get()));
                    } else {
                        player.sendMessage(Lang.NO_ITEM_TO_BE_SOLD.get());

                    }

                } else if (e.getSlot() == 13) {
                    // Slot 13 sells exactly the amount chosen on the screen.
                    String path = EconomyShopGUI.versionHandler.getPathToItem(item);

                    // 20 items at 1.5 each pay 30.0.
                    double amounttopay = Shops.getshops().getDouble(path + ".sell") * amount;

                    ItemStack itemToTake = CreateItem.createItemToGive(path, amount);

                    // containsAtLeast ignores the stack's own amount and sums matching items
                    // across slots, so 20 items can be gathered from several partial stacks.
                    if (player.getInventory().containsAtLeast(itemToTake, amount)) {
                        if (amounttopay >= 0) {

                            // Runs only after the contains check, so removeItem finds the full
                            // amount to take, spread over as many slots as needed.
                            player.getInventory().removeItem(itemToTake);
                            EconomyShopGUI.economy.depositPlayer(offlinePlayer, amounttopay);

                            player.sendMessage(Lang.SELL_CONFIRMATION.get().replace("%amount%", String.valueOf(amount)).replace("%material%", itemToTake.getType().toString().toLowerCase()).replace("%amounttopay%", EconomyShopGUI.versionHandler.FormatAmount(player, amounttopay)));

                            SendMessage.LogPlayerTransaction(Lang.PLAYER_MADE_TRANSACTION.get().replace("%playername%", player.getName())
                                    .replace("%bought/sold%", Lang.SOLD.get()).replace("%amount%",
                                            Integer.toString(amount)).replace("%material%", item.getType().toString().toLowerCase())
                                    .replace("%amountofmoney%", EconomyShopGUI.versionHandler.FormatAmount(player, amounttopay)).replace("%buy/sell-method%", Lang.SELL_SCREEN.get()));
                        } else {
                            player.sendMessage(Lang.ITEM_CANNOT_BE_SOLD.get());
                        }

                    } else {
                        player.sendMessage(Lang.NO_ITEM_FOUND.get());

                    }
                } else if (e.getSlot() == 44) {
                    // Slot 44 returns to the main shop without selling.
                    inventorys.OpenMainShop(player);
                }
            }
            e.setCancelled(true);
        } else if (e.getView().getTitle().equalsIgnoreCase(HOWMUCHBUY)) {


            if (e.getCurrentItem() != null && e.getCurrentItem().getType() != XMaterial.AIR.parseMaterial() &&
                    e.getClickedInventory() != null && e.getClickedInventory().getType().equals(InventoryType.CHEST)) {
                // Here the number in slot 22's name counts single items to buy.
                ItemStack item = e.getClickedInventory().getItem(22);
                int amount = Integer.parseInt(ChatColor.stripColor(item.getItemMeta().getDisplayName()));

                OfflinePlayer offlinePlayer = EconomyShopGUI.getInstance().getServer().getOfflinePlayer(player.getUniqueId());

                // Uses the same 1, 16 and 32 steps and the same 1..64 clamp, then rebuilds the buy
                // screen.
                if (e.getSlot() == 23) {
                    if (++amount > 64) amount = 64;

                    inventorys.howmuchbuy(player, item, amount);
                } else if (e.getSlot() == 24) {

                    amount += 16;
                    if (amount > 64) amount = 64;

                    inventorys.howmuchbuy(player, item, amount);
                } else if (e.getSlot() == 25) {

                    amount += 32;
                    if (amount > 64) amount = 64;

                    inventorys.howmuchbuy(player, item, amount);
                } else if (e.getSlot() == 21) {

                    if (--amount < 1) amount = 1;

                    inventorys.howmuchbuy(player, item, amount);

                } else if (e.getSlot() == 20) {

                    amount -= 16;
                    if (amount < 1) amount = 1;

                    inventorys.howmuchbuy(player, item, amount);

                } else if (e.getSlot() == 19) {
                    amount -= 32;
                    if (amount < 1) amount = 1;
                    inventorys.howmuchbuy(player, item, amount);
                } else if (e.getSlot() == 31) {
                    // Slot 31 switches to the buy-stacks screen, starting at 1 stack.
                    inventorys.OpenBuyMore(player, item, 1);
                } else if (e.getSlot() == 13) {
                    String path = EconomyShopGUI.versionHandler.getPathToItem(item);
                    // The price is per item times the amount: 10 items at 2.0 cost 20.0.
                    double amounttopay = Shops.getshops().getDouble(path + ".buy") * amount;
                    if ((EconomyShopGUI.economy.getBalance(offlinePlayer) > amounttopay) || (EconomyShopGUI.economy.getBalance(offlinePlayer) == amounttopay)) {
                        if (amounttopay >= 0) {
                            // On this screen money is withdrawn before the items are added.
                            EconomyShopGUI.economy.withdrawPlayer(offlinePlayer, amounttopay);

                            ItemStack itemToGive = CreateItem.createItemToGive(path, amount);


                            // At most 64 items are added as a single stack, and whatever didn't
                            // fit comes back in the map.
                            HashMap<Integer, ItemStack> OtherItems = player.getInventory().addItem(itemToGive);

                            if (!OtherItems.isEmpty()) {

                                // There is only one add, so this message goes out at most once per
                                // purchase.
                                player.sendMessage(Lang.NOT_ENOUGH_SPACE_INSIDE_INVENTORY.get());

                                Location loc = player.getLocation();
                                World world = player.getWorld();
                                for (ItemStack item1 : OtherItems.values()) {
                                    world.dropItem(loc, item1);
                                }

                            }
                            player.sendMessage(Lang.PAY_CONFIRMATION.get().replace("%amount%", Integer.toString(amount)).replace("%material%", itemToGive.getType().toString().toLowerCase()).replace("%amounttopay%", EconomyShopGUI.versionHandler.FormatAmount(player, amounttopay)));
                            SendMessage.LogPlayerTransaction(Lang.PLAYER_MADE_TRANSACTION.get().replace("%playername%", player.getName())
                                    .replace("%bought/sold%", Lang.BOUGHT.get()).replace("%amount%",
                                            Integer.toString(amount)).replace("%material%", item.getType().toString().toLowerCase())
                                    .replace("%amountofmoney%", EconomyShopGUI.versionHandler.FormatAmount(player, amounttopay)).replace("%buy/sell-method%", Lang.BUY_SCREEN.get()));
                        } else {
                            player.sendMessage(Lang.ITEM_CANNOT_BE_BOUGHT.get());
                        }
                    } else {
                        player.sendMessage(Lang.INSUFFICIENT_MONEY.get());
                    }
                } else if (e.getSlot() == 44) {
                    // Slot 44 returns to the main shop without buying.
                    inventorys.OpenMainShop(player);
                }
            }
            e.setCancelled(true);
        }
    }
}
