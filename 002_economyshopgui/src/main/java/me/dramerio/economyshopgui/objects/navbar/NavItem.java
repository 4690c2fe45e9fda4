package me.dramerio.economyshopgui.objects.navbar;

import java.util.List;

import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.util.EcoType;
import me.dramerio.economyshopgui.util.Transaction;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * An item of the navigation bar, the last row of the plugin's menus, and what a click on it does.
 */
public interface NavItem {

    boolean isDisabled();

    boolean isCloseMenu();

    NavBar.ItemAction getAction();

    /** The action on a menu of that many pages. */
    NavBar.ItemAction getAction(int pages);

    List<String> getCommands();

    List<String> getCommands(int pages);

    /** On the main menu. */
    ItemStack getItem(Player p);

    /** On the search results. */
    ItemStack getItem(Player p, EcoType type, String queryMethod, int page, int allpages);

    /** On a shop page. */
    ItemStack getItem(Player p, EcoType type, int page, int allpages);

    /** On the screen of a transaction. */
    ItemStack getItem(Player p, Transaction.Mode mode, ShopItem shopItem, EcoType type);
}
