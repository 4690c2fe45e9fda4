package me.dramerio.economyshopgui.objects;

import java.util.List;
import java.util.Map;

import me.dramerio.economyshopgui.EconomyShopGUI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One open page of a shop section; the click handler finds the section and page through it.
 */
public class ShopPage extends ShopInventory {

    private final Inventory inv;
    private final String section, rootSection;
    private final int page, pages;
    private final boolean disabledBackButton, navBar;

    /**
     * @param items       the page's items by slot, with the player's lore
     * @param itemOrder   the item location at each slot, null where it is empty
     * @param fillItem    fills the empty item slots; null leaves them empty
     * @param navBar      whether the last row is the navigation bar
     * @param rootSection the section this sub-section was opened from, null for none
     */
    public ShopPage(Map<Integer, ItemStack> items, List<String> itemOrder, ItemStack fillItem, Player p, String title, String section, int page, int pages,
                    boolean disabledBackButton, boolean navBar, int size, String rootSection) {
        this.section = section;
        this.page = page;
        this.pages = pages;
        this.disabledBackButton = disabledBackButton;
        this.navBar = navBar;
        this.rootSection = rootSection;
        this.inv = Bukkit.createInventory(this, size, title);

        int itemSlots = navBar ? size - 9 : size;
        items.forEach((slot, item) -> {
            if (slot < itemSlots) this.inv.setItem(slot, item);
        });
        if (fillItem != null)
            for (int i = 0; i < itemSlots; i++) if (this.inv.getItem(i) == null) this.inv.setItem(i, fillItem);
        if (navBar) EconomyShopGUI.getInstance().navBar.addShopNavBar(this.inv, p, section, page, pages, disabledBackButton);
    }

    @Override
    public Inventory getInventory() {
        return this.inv;
    }

    public String getSection() {
        return this.section;
    }

    public String getRootSection() {
        return this.rootSection;
    }

    public int getPage() {
        return this.page;
    }

    public int getPages() {
        return this.pages;
    }

    public boolean isDisabledBackButton() {
        return this.disabledBackButton;
    }

    public boolean hasNavBar() {
        return this.navBar;
    }
}
