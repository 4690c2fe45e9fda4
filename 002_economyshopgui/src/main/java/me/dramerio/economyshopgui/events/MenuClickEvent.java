package me.dramerio.economyshopgui.events;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.objects.MainMenu;
import me.dramerio.economyshopgui.objects.SectionItem;
import me.dramerio.economyshopgui.objects.ShopInventory;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.ShopPage;
import me.dramerio.economyshopgui.objects.ShopSearch;
import me.dramerio.economyshopgui.objects.navbar.NavItem;
import me.dramerio.economyshopgui.objects.shops.ShopSection;
import me.dramerio.economyshopgui.providers.UserManager;
import me.dramerio.economyshopgui.util.HolderUtil;
import me.dramerio.economyshopgui.util.Transaction;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * Clicks in the plugin's menus, told apart by their holder. Nothing can be taken out of or put into
 * them: every click in them is cancelled.
 */
public class MenuClickEvent implements Listener {

    private final EconomyShopGUI plugin;

    public MenuClickEvent(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onMenuClick(InventoryClickEvent e) {
        InventoryHolder holder = HolderUtil.getHolder(e.getInventory());
        if (!(holder instanceof ShopInventory)) return;
        e.setCancelled(true);
        if (e.getClickedInventory() != e.getInventory()) return;

        Player p = (Player) e.getWhoClicked();
        int slot = e.getSlot();
        int navRow = e.getInventory().getSize() - 9;
        if (holder instanceof MainMenu) {
            if (this.plugin.navBar.isEnableMainNav() && slot >= navRow) {
                clickNavItem(p, this.plugin.navBar.getMainMenuItem(slot - navRow), null);
                return;
            }
            for (SectionItem item : this.plugin.getSectionItems().values()) {
                if (item.getSlots().contains(slot)) {
                    openSection(p, item.section, null);
                    return;
                }
            }
        } else if (holder instanceof ShopPage) {
            ShopPage page = (ShopPage) holder;
            if (page.hasNavBar() && slot >= navRow) clickNavItem(p, this.plugin.navBar.getShopItem(page.getSection(), slot - navRow), page);
            else clickShopItem(p, page, slot, e.getClick());
        } else if (holder instanceof ShopSearch) {
            ShopSearch search = (ShopSearch) holder;
            if (slot >= navRow) clickSearchNavItem(p, this.plugin.navBar.getSearchItem(slot - navRow), search);
            else if ((search.getPage() - 1) * 45 + slot < search.getSize()) clickResult(p, search, search.getShopItemForSlot(slot), e.getClick());
        }
    }

    /**
     * Buys or sells the result as its section maps the click, if the player may open the section;
     * after a trade the results open again with the item's new lore.
     */
    private void clickResult(Player p, ShopSearch search, ShopItem item, ClickType click) {
        ShopSection section = this.plugin.getSection(item.section);
        if (section == null) return;
        if (!mayOpen(p, item.section)) p.sendMessage(Lang.NO_PERMISSIONS_TO_OPEN_SHOP.get());
        else if (Transaction.trade(p, item, section.getClickAction(click))) search.open(search.getPage());
    }

    /**
     * Pages through the results, or changes the search method and asks for the text to search
     * with it; the other actions do what they do on the main menu.
     */
    private void clickSearchNavItem(Player p, NavItem item, ShopSearch search) {
        if (item == null || item.isDisabled()) return;
        switch (item.getAction(search.getPages())) {
            case BACK:
                new MainMenu(p);
                break;
            case PAGE_BACK:
                if (search.getPage() > 1) search.open(search.getPage() - 1);
                break;
            case PAGE_NEXT:
                if (search.getPage() < search.getPages()) search.open(search.getPage() + 1);
                break;
            case CHANGE_SEARCH_METHOD:
                search.cycleQueryMethod();
                search.newSearch();
                break;
            default:
                clickNavItem(p, item, null);
        }
    }

    /**
     * Buys or sells the item at the slot, as the section maps the click; after a trade the page
     * opens again with the item's new lore.
     */
    private void clickShopItem(Player p, ShopPage page, int slot, ClickType click) {
        ShopSection section = this.plugin.getSection(page.getSection());
        String itemLoc = section == null ? null : section.getShopPageItems(page.getPage()).getItem(slot);
        if (itemLoc != null && Transaction.trade(p, section.getShopItem(page.getSection() + "." + itemLoc), section.getClickAction(click)))
            section.openShopSection(p, page.getPage(), page.isDisabledBackButton(), page.getRootSection());
    }

    /**
     * Opens the section, or runs its commands when it is a command button, if the player holds
     * EconomyShopGUI.shop.all or EconomyShopGUI.shop.<section in lower case>.
     */
    private void openSection(Player p, String name, String rootSection) {
        ShopSection section = this.plugin.getSection(name);
        if (section == null) return;
        if (!mayOpen(p, name)) {
            p.sendMessage(Lang.NO_PERMISSIONS_TO_OPEN_SHOP.get());
            return;
        }
        if (section.isCommandItem()) {
            if (section.isCloseMenu()) p.closeInventory();
            section.getClickCommands().forEach(command -> p.performCommand(command.replace("%player%", p.getName())));
            return;
        }
        section.openShopSection(p, false, rootSection);
    }

    private static boolean mayOpen(Player p, String section) {
        return p.hasPermission("EconomyShopGUI.shop.all") || p.hasPermission("EconomyShopGUI.shop." + section.toLowerCase());
    }

    /**
     * @param page the shop page clicked, null on the main menu
     */
    private void clickNavItem(Player p, NavItem item, ShopPage page) {
        if (item == null || item.isDisabled()) return;
        int pages = page == null ? 1 : page.getPages();
        ShopSection section = page == null ? null : this.plugin.getSection(page.getSection());
        switch (item.getAction(pages)) {
            case BACK:
                if (page == null) break;
                if (page.getRootSection() != null) openSection(p, page.getRootSection(), null);
                else if (!page.isDisabledBackButton()) new MainMenu(p);
                break;
            case CLOSE:
                p.closeInventory();
                break;
            case PAGE_BACK:
                if (section != null && page.getPage() > 1)
                    section.openShopSection(p, page.getPage() - 1, page.isDisabledBackButton(), page.getRootSection());
                break;
            case PAGE_NEXT:
                if (section != null && page.getPage() < pages)
                    section.openShopSection(p, page.getPage() + 1, page.isDisabledBackButton(), page.getRootSection());
                break;
            case COMMAND:
                if (item.isCloseMenu()) p.closeInventory();
                item.getCommands(pages).forEach(command -> p.performCommand(command.replace("%player%", p.getName())));
                break;
            case TOGGLE_MODE:
                UserManager.getUser(p).togglePr();
                if (section == null) new MainMenu(p);
                else section.openShopSection(p, page.getPage(), page.isDisabledBackButton(), page.getRootSection());
                break;
            default:
                break;
        }
    }
}
