/*
 * Runs an item search on an async task and shows the matches as a paged menu of 45 items per page.
 * The constructor and newSearch both call getResults, which runs the query, stores the page count
 * and passes the list to init. init switches back to the main task, builds an inventory titled
 * with the query, and opens page 1. open(page) refills that inventory from the stored results and
 * adds a navigation bar. getShopItemForSlot maps a clicked slot back to an item using the same
 * page offset, and cycleQueryMethod only changes the mode used by the next search.
 */
package me.dramerio.economyshopgui.objects;

import java.util.LinkedList;
import java.util.function.Consumer;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.CalculateAmount;
import me.dramerio.economyshopgui.providers.TitleManager;
import me.dramerio.economyshopgui.providers.UserManager;
import me.dramerio.economyshopgui.util.AnvilGUI;
import me.dramerio.economyshopgui.util.QueryBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ShopSearch extends ShopInventory {
    private Player player;
    private Inventory inv;
    private LinkedList<ShopItem> results;
    private int page;
    private int pages;
    private String search;
    /**
     * Starts from the plugin's default mode; each search uses whatever mode is current when it
     * starts.
     */
    private QueryMethod currentQuery = EconomyShopGUI.getInstance().defaultSearchMode;

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public int getSize() {
        return results.size();
    }

    public ShopSearch(Player player, String search) {
        this.player = player;
        this.search = search;
        // Results arrive later from another task, so inv stays null until init has run.
        getResults(this::init, currentQuery, this.search);
    }

    private void init(LinkedList<ShopItem> items) {
        // Creating and opening the inventory is moved back to the main task rather than done on
        // the async task that delivered the items.
        EconomyShopGUI.getInstance().runTask(() -> {
            this.results = items;
            this.inv = Bukkit.createInventory(this, CalculateAmount.getInvSlots(UserManager.getUser(this.player), results.size()),
                    TitleManager.get(TitleManager.Menu.SHOPSEARCH_RESULT, player).replace("%search-query%", this.search));
            this.open(1);
        });
    }

    public void open(int page) {
        if (!EconomyShopGUI.getInstance().shopSearch)
            return;

        if (!this.inv.isEmpty()) this.inv.clear();

        this.page = page;
        // Pages are 1-based; with 100 results, page 2 starts at index 45 and shows 45 items, and
        // page 3 shows the last 10.
        int index = page * 45 - 45;
        for (int i = 0; i < Math.min(results.size()-index, 45); i++) {
            ShopItem shopItem = this.results.get(index+i);
            this.inv.addItem(EconomyShopGUI.getInstance().getSection(shopItem.section).updateItem(this.player, shopItem));
        }

        // The navigation bar is given the name of the mode that cycling would switch to, not the
        // current mode.
        EconomyShopGUI.getInstance().navBar.addSearchNavBar(this.inv, this.player, this.currentQuery.cycle().getName(), page, this.pages);
        open(this.player, UserManager.getUser(this.player));
    }

    private void open(Player player, User user) {
        // Flags the user as switching to a new GUI before the inventory is opened.
        user.setOpenNewGUI(true);
        player.openInventory(this.inv);
    }

    public void cycleQueryMethod() {
        this.currentQuery = this.currentQuery.cycle();
    }

    public void newSearch() {
        new AnvilGUI.Builder().onComplete((p, text) -> {
            this.search = text;
            // Reruns the query with the typed text, and init then builds a fresh inventory.
            getResults(this::init, this.currentQuery, this.search);
            return AnvilGUI.Response.close();

        }).onClose(p -> EconomyShopGUI.getInstance().runTaskLater(this.player::updateInventory, 1L))
                .itemLeft(new ItemStack(Material.PAPER))
                .text(this.search)
                .title(Lang.SHOPSEARCH_TITLE.get())
                .plugin(EconomyShopGUI.getInstance())
                .open(this.player);
    }

    public ShopItem getShopItemForSlot(int slot) {
        // Uses the same offset as open(int), so slot 3 on page 2 maps to results index 48.
        int index = this.page * 45 - 45;
        return this.results.get(index+slot);
    }

    private void getResults(Consumer<LinkedList<ShopItem>> onComplete, QueryMethod queryMethod, String search) {
        if (!EconomyShopGUI.getInstance().shopSearch) return;

        EconomyShopGUI.getInstance().runTaskAsync(() -> {
            LinkedList<ShopItem> items = null;
            QueryBuilder queryBuilder = EconomyShopGUI.getInstance().getQueryBuilder();
            switch (queryMethod) {
                case BY_NAME:
                    items = queryBuilder.queryByName(search);
                    break;
                case BY_TYPE:
                    items = queryBuilder.queryByType(search);
                    break;
            }
            // 46 results give ceil(1.022) = 2 pages, and zero results give 0 pages.
            this.pages = (int) Math.ceil(items.size()/45d);

            onComplete.accept(items);
        });
    }

    @Override
    public Inventory getInventory() {
        return inv;
    }

    public enum QueryMethod {
        BY_NAME,
        BY_TYPE;

        public String getName() {
            String lang = "SHOPSEARCH_METHOD_" + this.name();
            // Looks up the Lang constant named after the mode, such as SHOPSEARCH_METHOD_BY_TYPE.
            return Lang.valueOf(lang).get();
        }

        public QueryMethod cycle() {
            // Alternates between the two modes.
            switch (this) {
                case BY_NAME:
                    return BY_TYPE;
                case BY_TYPE:
                    return BY_NAME;
            }
            return BY_NAME;
        }
    }
}
