/*
 * Builds and opens the main shop inventory for one player. Section items go into their configured
 * slots, free slots are then filled with the fill item, and the navigation bar is added last. All
 * of this runs in the constructor, so creating a MainMenu opens it.
 */
package me.dramerio.economyshopgui.objects;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.CalculateAmount;
import me.dramerio.economyshopgui.objects.titles.GUITitle;
import me.dramerio.economyshopgui.providers.TitleManager;
import me.dramerio.economyshopgui.providers.UserManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MainMenu extends ShopInventory {

    private final Inventory inv;
    private final GUITitle title = new GUITitle(Lang.INVENTORY_MAIN_SHOP_TITLE.get());
    private final EconomyShopGUI plugin;

    public MainMenu(Player player) {
        this.plugin = EconomyShopGUI.getInstance();

        User user = UserManager.getUser(player);
        // The inventory's holder is this object, and its size comes from the user; the title is
        // looked up per player.
        this.inv = Bukkit.createInventory(this, CalculateAmount.getMainInvSlots(user), TitleManager.get(TitleManager.Menu.MAIN_MENU, player));
        init(player);

        plugin.navBar.addMainMenuNavBar(this.inv, player);
        open(player, user);
    }

    private void open(Player player, User user) {
        // The user is flagged before the inventory opens.
        user.setOpenNewGUI(true);
        player.openInventory(this.inv);
    }

    private void init(Player p) {
        this.plugin.getSectionItems().forEach((section, item) -> {
            ItemStack stack = item.getItem(p);
            // The same stack object is placed in every slot the section item lists.
            for (Integer i : item.getSlots()) {
                this.inv.setItem(i, stack);
            }
        });

        if (plugin.createItem.fillItem != null) {
            int menuSize = plugin.mainMenuSize;
            // When the main navigation is enabled, the last 9 slots of the menu are not filled so
            // the nav bar added afterwards can use them; the bound comes from mainMenuSize, not
            // the inventory's size.
            for (int i = 0; i < (plugin.navBar.isEnableMainNav() ? (menuSize - 9) : menuSize); i++) {
                if (this.inv.getItem(i) == null) {
                    this.inv.setItem(i, plugin.createItem.fillItem);
                }
            }
        }
    }

    @Override
    public Inventory getInventory() {
        return this.inv;
    }
}
