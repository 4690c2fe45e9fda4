package me.dramerio.economyshopgui.objects.shops;

import java.util.Collection;
import java.util.List;

import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.ShopPageItems;
import me.dramerio.economyshopgui.objects.mappings.ClickAction;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * A shop section of the main menu, with its items and pages. Item paths are "section.itemLoc".
 */
public interface ShopSection {

    Collection<ShopItem> getShopItems();

    ShopItem getShopItem(String itemPath);

    String getSection();

    ShopPageItems getShopPageItems(int page);

    int getPages();

    boolean isSubSection();

    boolean isHidden();

    /** A section with click-commands is a button that runs them instead of opening. */
    boolean isCommandItem();

    List<String> getClickCommands();

    boolean isCloseMenu();

    List<String> getItemLocs();

    ShopType getType();

    ClickAction getClickAction(ClickType clickType);

    int getPageForShopItem(String location);

    void openShopSection(Player p, boolean disabledBackButton);

    void openShopSection(Player p, boolean disabledBackButton, String rootSection);

    void openShopSection(Player p, int page, boolean disabledBackButton);

    void openShopSection(Player p, int page, boolean disabledBackButton, String rootSection);

    /** A copy of the item with the player's lore (prices and the like). */
    ItemStack updateItem(Player p, ShopItem shopItem);

    void reloadItem(String itemPath);

    void addNewItem(String itemPath);
}
