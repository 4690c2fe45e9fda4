/*
 * Handles clicks in the paged shop-section menus. The open section is found by matching the view
 * title with each listed section's display name after translating & colour codes. Bottom-row
 * buttons sit at fixed offsets from the inventory size: the last slot goes to the main shop,
 * size-6 to the previous page and size-4 to the next page, while size-9 and the page indicator at
 * size-5 do nothing. The page indicator's name carries the current page and the page count. Any
 * other slot is turned into an item key using 45 items per page, and a left or right click opens
 * the buy or sell quantity screen through inventorys.
 */
package me.dramerio.economyshopgui.events;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Sections;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.inventorys.inventorys;
import me.dramerio.economyshopgui.methodes.SendMessage;
import com.cryptomorin.xseries.XMaterial;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MenuHandlerAnyShop implements Listener {

    EconomyShopGUI plugin;

    public MenuHandlerAnyShop(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }
    public static String meta;

    // Reads the number in front of the '/' in the page indicator's name
    static int getCurrentpage(Inventory inv) {
        // For a name ending " 12/13" this reads 12; a name without '/' makes indexOf return -1 and
        // substring throw.
        int currentpagechar = getCompas(inv).getItemMeta().getDisplayName().indexOf("/");
        String currentpage = getCompas(inv).getItemMeta().getDisplayName().substring(0, currentpagechar);
        return Integer.parseInt(currentpage.substring(currentpage.lastIndexOf(' ') + 1));
    }
    // The page indicator sits in the middle of the bottom row
    static ItemStack getCompas(Inventory inv) {
        // For a 54-slot chest this is slot 49.
        return inv.getItem(inv.getSize()-5);
    }
    // Reads the number after the '/' in the page indicator's name
    static int getAllPages(Inventory inv) {
        // For a name ending in 2/5 the text after the slash is "5". Any text following the number
        // would make parseInt throw.
        int allpagechar = getCompas(inv).getItemMeta().getDisplayName().indexOf("/") +1;
        String allpages = getCompas(inv).getItemMeta().getDisplayName().substring(allpagechar);
        return Integer.parseInt(allpages);
    }


    @SuppressWarnings({"deprecation"})
    @EventHandler
    public void onMenuClick(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();


        // Only clicks in the top chest are handled. Clicks in the player's own inventory return
        // without being cancelled.
        if (e.getClickedInventory() != null && e.getClickedInventory().getType().equals(InventoryType.CHEST)) {
            if (e.getCurrentItem() != null) {
                if (!e.getCurrentItem().getType().equals(XMaterial.AIR.parseMaterial())) {

                    // The label lets a handled item click leave both loops at once.
                    outerloop:
                    for (String section : EconomyShopGUI.getInstance().shoplistshops) {
                        // A section without a displayname falls back to the Lang text. Sections
                        // sharing a title are then told apart only by list order, because the
                        // first title match returns.
                        String meta;
                        if (Sections.getsections().getString("ShopSections." + section + ".displayname") != null) {
                            meta = Sections.getsections().getString("ShopSections." + section + ".displayname");
                        } else {
                            meta = Lang.DISPLAYNAME_NULL.get();
                        }
                        // An empty section is skipped, and the sections listed after it are still
                        // checked for this click.
                        if (Shops.getshops().getConfigurationSection(section).getKeys(false).isEmpty()) {
                            SendMessage.LogDebugMessage(Lang.NO_ITEMS_IN_SECTION.get().replace("%shopsection%", section));
                            continue;
                        }

                        // Colour codes are translated first, so a configured &a name matches the
                        // coloured view title.
                        if (e.getView().getTitle().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', meta))) {
                            // The last slot goes back to the main shop.
                            if (e.getSlot() == e.getClickedInventory().getSize() - 1) {

                                e.setCancelled(true);

                                inventorys.OpenMainShop(player);

                            } else if (e.getSlot() == e.getClickedInventory().getSize() - 6) {
                                int currentpage = getCurrentpage(e.getClickedInventory());

                                e.setCancelled(true);

                                // Page 1 has no previous page, so the click is only cancelled.
                                if (currentpage > 1) {

                                    inventorys.OpenAnyShop(player, section, currentpage-1);

                                }
                            } else if (e.getSlot() == e.getClickedInventory().getSize() - 4) {
                                int currentpage = getCurrentpage(e.getClickedInventory());

                                e.setCancelled(true);

                                // On the last page the next button does nothing.
                                if (currentpage != getAllPages(e.getClickedInventory())) {

                                    inventorys.OpenAnyShop(player, section, currentpage+1);

                                }

                            } else if (e.getSlot() == e.getClickedInventory().getSize() - 9 || e.getSlot() == e.getClickedInventory().getSize() - 5) {
                                // The bottom-left slot and the page indicator are inert.
                                e.setCancelled(true);

                            } else {
                                e.setCancelled(true);


                                // The item keys in config order. An item's position in this array
                                // is its index across all pages.
                                String[] items = Shops.getshops().getConfigurationSection(section).getKeys(false).toArray(new String[1]);
                                for (int find = 0; find < items.length; find++) {

                                    // This is the number of items on earlier pages: page 3 gives
                                    // 90.
                                    int index = getCurrentpage(e.getClickedInventory()) * 45 - 45;
                                    int itemslotonpage = index + find;
                                    // This reduces to slot == find, so the loop searches for the
                                    // clicked slot number. A slot past the last item matches
                                    // nothing.
                                    if (e.getSlot() + index == itemslotonpage) {
                                        if (!EconomyShopGUI.versionHandler.getPathToItemError(e.getCurrentItem())) {

                                            if (e.getClick().isLeftClick()) {
                                                // Item keys start at 1: slot 0 on page 2 gives
                                                // itemslotonpage 45 and reads key 46. A buy price of
                                                // -1 leaves the click cancelled with no screen
                                                // opened.
                                                if (Shops.getshops().getDouble(section + "." + (itemslotonpage+ 1) + ".buy") != -1) {
                                                    // The buy screen opens at an amount of 1. The sell
                                                    // screen below does the same.
                                                    inventorys.howmuchbuy(player, e.getCurrentItem(), 1);
                                                } else {
                                                    e.setCancelled(true);
                                                }
                                            } else if (e.getClick().isRightClick()) {
                                                if (Shops.getshops().getDouble(section + "." + (itemslotonpage+ 1) + ".sell") != -1) {
                                                    inventorys.howmuchsell(player, e.getCurrentItem(), 1);
                                                } else {
                                                    e.setCancelled(true);
                                                }
                                            }
                                        } else {

                                            // Sent when the version handler reports an error for
                                            // the clicked item's path.
                                            player.sendMessage(Lang.ITEM_ERROR.get());
                                            }

                                        // Leaves both loops once the clicked item is handled. The
                                        // return below then ends the method.
                                        break outerloop;



                                    }

                                }
                            }
                            // Returns after the first section whose title matches, so later
                            // sections are never checked.
                            return;
                        }
                    }
                }
            }
        }
    }
}
