/*
 * Builds one shop category from its configuration section and turns it into per-player inventory
 * pages. The constructor reads the section's flags, title, page keys and raw item locations.
 * Unless the section has click commands, it then creates a ShopItem for each location and lays
 * each configured page out as a ShopPageItems with a matching title, both keyed from page 1.
 * Opening a page rewrites the lore of that page's items for the viewing player before a ShopPage
 * inventory is shown. Items can later be reloaded or appended, which updates both the item map and
 * the page layouts.
 */
package me.dramerio.economyshopgui.objects.shops.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import jline.internal.Nullable;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.CalculateAmount;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.ShopPage;
import me.dramerio.economyshopgui.objects.ShopPageItems;
import me.dramerio.economyshopgui.objects.User;
import me.dramerio.economyshopgui.objects.mappings.ClickAction;
import me.dramerio.economyshopgui.objects.mappings.ClickMappings;
import me.dramerio.economyshopgui.objects.shops.ShopSection;
import me.dramerio.economyshopgui.objects.shops.ShopType;
import me.dramerio.economyshopgui.objects.titles.ShopTitle;
import me.dramerio.economyshopgui.providers.UserManager;
import me.dramerio.economyshopgui.util.ChatUtil;
import me.dramerio.economyshopgui.util.NBTUtils;
import me.dramerio.economyshopgui.util.PermissionsCache;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class ShopCategory implements ShopSection {

    private final String section;
    private final ShopTitle title;
    /**
     * When navBar is true, loadPages reserves the last nine slots of every page for the bar, so
     * items only fill the rest.
     */
    private final boolean subSection, hidden, dynamicLore, navBar;
    private ItemStack fillItem;
    private final List<String> pages;
    /**
     * pageTitles and shopPages share the same 1-based page keys and are filled together, either in
     * loadPages or as a single fallback page.
     */
    private final Map<Integer, ShopTitle> pageTitles = new HashMap<>();
    private final Map<Integer, ShopPageItems> shopPages = new HashMap<>();
    /**
     * Keyed by the full path "section.itemLoc". The LinkedHashMap keeps items in the order their
     * locations were loaded.
     */
    private final Map<String, ShopItem> shopItems = new LinkedHashMap<>();
    private final List<String> clickCommands;
    private final ClickMappings mappings;
    /**
     * Only read from config when the section has click commands; otherwise it stays false.
     */
    private boolean closeMenu = false;
    public final EconomyShopGUI plugin;
    private final boolean nms;
    /**
     * Raw item locations in the order the config manager returns them. addNewItem appends to this
     * list, and reloadItem uses an entry's index here to find its slot.
     */
    public final List<String> itemLocs = new ArrayList<>();

    public ShopCategory(EconomyShopGUI plugin, String section) {
        this.plugin = plugin;
        // The fast lore path is enabled only when a version handler exists, the use-nms option is
        // not turned off, and the named plugin is not installed.
        this.nms = EconomyShopGUI.getInstance().versionHandler != null && ConfigManager.getConfig().getBoolean("use-nms", true) && Bukkit.getPluginManager().getPlugin("EcoEnchants") == null;
        this.section = section;
        this.title = new ShopTitle(this.plugin.getSectionTitle(this.section));
        this.subSection = ConfigManager.getSection(this.section).getBoolean("sub-section");
        this.hidden = ConfigManager.getSection(this.section).getBoolean("hidden");
        this.dynamicLore = plugin.dynamicPricing;
        this.pages = this.plugin.getConfigManager().getPages(this.section, false);
        this.navBar = this.plugin.navBar.isEnabled(this.section);
        this.itemLocs.addAll(this.plugin.getConfigManager().getItemsRaw(this.section));

        // A section-level click-mappings key overrides the plugin-wide mappings for this category
        // only.
        this.mappings = ConfigManager.getSection(this.section).contains("click-mappings") ? new ClickMappings(section) : plugin.getClickMappings();
        // A section with click commands acts as a command button: loadShopItems never runs, so
        // shopItems and shopPages stay empty.
        if (!(this.clickCommands = ConfigManager.getSection(this.section).getStringList("click-commands")).isEmpty()) {
            this.closeMenu = ConfigManager.getSection(this.section).getBoolean("close-menu");
        } else {
            this.loadShopItems();
        }
    }

    @Override
    public Collection<ShopItem> getShopItems() {
        // Returns the live values view of the map, in load order, not a snapshot.
        return this.shopItems.values();
    }

    @Override
    public ShopItem getShopItem(String itemPath) {
        return this.shopItems.get(itemPath);
    }

    @Override
    public String getSection() {
        return this.section;
    }

    @Override
    public ShopPageItems getShopPageItems(int page) {
        return this.shopPages.get(page);
    }

    @Override
    public int getPages() {
        // Counts the configured page keys, so it can differ from the number of shopPages entries
        // once addNewItem has appended a page.
        return this.pages.size();
    }

    @Override
    public boolean isSubSection() {
        return this.subSection;
    }

    @Override
    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public boolean isCommandItem() {
        return !this.clickCommands.isEmpty();
    }

    @Override
    public List<String> getClickCommands() {
        return this.clickCommands;
    }

    @Override
    public boolean isCloseMenu() {
        return this.closeMenu;
    }

    @Override
    public List<String> getItemLocs() {
        return this.itemLocs;
    }

    @Override
    public ShopType getType() {
        return ShopType.CATEGORY;
    }
    @Override
    public ClickAction getClickAction(ClickType clickType) {
        return this.mappings.getAction(clickType);
    }

    @Override
    public int getPageForShopItem(String location) {
        // The first dot-separated segment of a location is its page key. For example, "p.x", with
        // "p" at index 2 of pages, gives 3. An unknown page key gives indexOf -1, so the result is
        // 0.
        return pages.indexOf(location.split("\\.")[0]) + 1;
    }

    private void loadShopItems() {
        try {
            for (String itemLoc : this.itemLocs) {
                // The key uses the same "section.itemLoc" form that getShopItem, updateLore and
                // reloadItem look up.
                this.shopItems.put(this.section + "." + itemLoc, new ShopItem(this.plugin, this, itemLoc));
            }

            if (!this.pages.isEmpty()) {
                this.loadPages();
            } else {
                SendMessage.errorMessage("No pages found for shop " + this.section + ", adding empty page...");
                // The fallback keeps page 1 present in both maps, so opening the default page
                // finds a layout and a title.
                this.shopPages.put(1, new ShopPageItems(this.section));
                this.pageTitles.put(1, this.title);
            }

            if (NBTUtils.fixer != null)
                ConfigManager.saveShop(this.section);

        } catch (NullPointerException e) {
            // A null pointer anywhere above only prints its trace. The constructor carries on, and
            // the fill item below is still loaded.
            e.printStackTrace();
        }

        // Without a fill-item key, fillItem stays null, and null is what ShopPage receives.
        if (ConfigManager.getSection(this.section).get("fill-item") != null) this.loadFillItem();
    }

    private void loadFillItem() {
        try {
            this.fillItem = this.plugin.createItem.loadSectionItem(this.section, "fill-item");
        } catch (ItemLoadException e) {
            // On a load failure fillItem keeps its previous value, which is null during
            // construction, and both the localized error and the cause are logged.
            SendMessage.errorMessage(Lang.EXCEPTION_LOADING_FILL_ITEM.get().replace("%section%", this.section));
            SendMessage.warnMessage(e.getMessage());
        }
    }

    private void loadPages() {
        try {
            // Loop each page from the section again but then only load what is shown on the page
            int pageN = 1;
            for (String page : this.pages) {
                int size = getPageSize(page);

                // Only load the items that are shown on the page
                List<String> displayItems = this.plugin.calculateAmount.loadItemsInOrder(this.section, page, this.plugin.navBar.isEnabled(this.section) ? size - 9 : size);
                List<String> itemLocs = new ArrayList<>();
                Map<Integer, ItemStack> items = new LinkedHashMap<>();
                for (int i = 0; i < displayItems.size(); i++) {
                    String itemLoc = displayItems.get(i);
                    // Null entries mark empty slots. They are left out of items but still added to
                    // itemLocs, so position i in itemLocs always matches slot i.
                    if (itemLoc != null)
                        items.put(i, this.shopItems.get(this.section + "." + itemLoc).getShopItem());

                    itemLocs.add(itemLoc);
                }

                // pageN advances in the order of this.pages, which matches the numbering
                // getPageForShopItem derives.
                this.shopPages.put(pageN, new ShopPageItems(items, itemLocs, this.section, size));
                this.pageTitles.put(pageN, this.getPageTitle(page));

                pageN++;
            }
        } catch (Exception e) {
            SendMessage.warnMessage("Error occurred while loading shop items for section " + this.section);
            e.printStackTrace();
        }
    }

    private int getPageSize(String page) {
        // Without gui-rows, the size comes from the number of item keys on the page. A count of
        // zero or above 54 falls back to 54; anything else goes through CalculateAmount.getSlots.
        if (!ConfigManager.getShop(this.section).contains("pages." + page + ".gui-rows")) {
            int size = ConfigManager.getShop(this.section).getConfigurationSection("pages." + page + ".items").getKeys(false).size();
            return size > 54 || size < 1 ? 54 : CalculateAmount.getSlots(size);
        }
        int size;
        try {
            // gui-rows is read as a string and parsed, so "3" gives 27 slots. Values outside 1-6,
            // or text that is not a number, log a warning and use 54.
            size = Integer.parseInt(ConfigManager.getShop(this.section).getString("pages." + page + ".gui-rows"));
            if (size < 1 || size > 6) {
                SendMessage.warnMessage("Inventory size for page '" + page + "' from shop '" + this.section + "' has to be in range from 1-6, using default...");
                return 54;
            }
        } catch (NumberFormatException e) {
            SendMessage.warnMessage("Invalid inventory size for page '" + page + "' from shop '" + this.section + "', using default...");
            return 54;
        }

        return size * 9;
    }

    private ShopTitle getPageTitle(String page) {
        if (ConfigManager.getShop(this.section).contains("pages." + page + ".title")) {
            String title = ConfigManager.getShop(this.section).getString("pages." + page + ".title");
            // A page's own title is color-formatted and passed through getInvTitle. Pages without
            // one reuse the category title built in the constructor.
            return new ShopTitle(this.plugin.getInvTitle(ChatUtil.formatColors(title)));
        }
        return this.title;
    }

    @Override
    public void openShopSection(Player p, boolean disabledBackButton) {
        // The overloads without a page number open page 1, and those without a root section pass
        // null.
        this.openShopSection(p, 1, disabledBackButton);
    }
    @Override
    public void openShopSection(Player p, boolean disabledBackButton, String rootSection) {
        this.openShopSection(p, 1, disabledBackButton, rootSection);
    }

    @Override
    public void openShopSection(Player p, int page, boolean disabledBackButton) {
        this.openShopSection(p, page, disabledBackButton, null);
    }

    @Override
    public void openShopSection(Player p, int page, boolean disabledBackButton, @Nullable String rootSection) {
        // page is 1-based, matching the keys written by loadPages and addNewItem.
        final ShopPageItems pageItems = this.shopPages.get(page);
        final Map<Integer, ItemStack> items = pageItems.getItems();
        final User user = UserManager.getUser(p);
        boolean itemIndex = PermissionsCache.hasPermission(p, "EconomyShopGUI.itemindexes");
        boolean itemEditor = PermissionsCache.hasPermission(p, "EconomyShopGUI.eshop.editor");
        boolean discounts = this.plugin.discountsActive && this.plugin.hasDiscount(this.section);
        boolean multipliers = this.plugin.multipliers && this.plugin.hasMultiplier(this.section);
        // Players flagged as pr or Bedrock turn off the fast lore path for every item on the page.
        this.updateLore(items, p, user.isPr() || user.isBedrock(), discounts, multipliers,  plugin.itemStockLore, plugin.sellLimits, itemEditor, itemIndex, plugin.seasonalLore, page);

        user.setOpenNewGUI(true);
        // Bedrock users get a 54-slot inventory when resizeGUI is on; everyone else gets the size
        // stored for the page.
        p.openInventory(new ShopPage(items, pageItems.getItemOrder(), this.fillItem, p, this.pageTitles.get(page).getTitle(p, page, this.pages.size()),
                this.section, page, this.pages.size(), disabledBackButton, this.navBar, this.plugin.resizeGUI && user.isBedrock() ? 54 : this.shopPages.get(page).getSize(), rootSection).getInventory());
    }

    private void updateLore(Map<Integer, ItemStack> items, Player p, boolean pr, boolean discounts, boolean multipliers, boolean itemStock,
                            boolean sellLimits, boolean itemEditor, boolean itemIndex, boolean seasonal, int page) {

        // fast is further turned off per item when that item has rgb set.
        boolean fast = this.nms && !pr;

        // replaceAll rewrites the entries of the map returned by getItems, slot by slot.
        items.replaceAll((slot, item) -> {
            // AIR slots are returned unchanged and skip the shop item lookup.
            if (item.getType().equals(Material.AIR)) return item;
            // The slot is turned into an item location through the page's item order, then into
            // the ShopItem through its full path.
            ShopItem shopItem = this.shopItems.get(this.section + "." + this.shopPages.get(page).getItemOrder().get(slot));
            return this.updateLore(shopItem, item, p, fast && !shopItem.rgb, discounts, multipliers,
                    itemStock, sellLimits, itemEditor, itemIndex, seasonal);
        });
    }

    private ItemStack updateLore(ShopItem shopItem, ItemStack item, Player p, boolean fast, boolean discounts, boolean multipliers, boolean itemStock,
                               boolean sellLimits, boolean itemEditor, boolean itemIndex, boolean seasonal) {

        // If formatting throws, the error is logged and the unformatted item is returned, so one
        // bad item does not stop the page from opening.
        try {
            return this.plugin.getLoreFormatter().format(shopItem, item, p, this.section, fast, discounts, multipliers, itemStock,
                    sellLimits, itemEditor, itemIndex, shopItem.hasPermission(p, "shop", true), this.dynamicLore, seasonal && shopItem.hasSeasonModifier(p.getWorld().getName()));
        } catch (Exception e) {
            SendMessage.logDebugMessage("Error occurred while updating shop lore of item '" + shopItem.getItemPath() + "'");
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public ItemStack updateItem(Player p, ShopItem shopItem) {
        // Formats a copy made with the ItemStack copy constructor, not the stack held by the
        // ShopItem.
        ItemStack item = new ItemStack(shopItem.getShopItem());
        // Unlike the page path, the fast flag here does not check the item's rgb field.
        boolean fast = this.nms && (!UserManager.getUser(p).isBedrock() && !UserManager.getUser(p).isPr());
        boolean itemIndex = PermissionsCache.hasPermission(p, "EconomyShopGUI.itemindexes");
        boolean itemEditor = PermissionsCache.hasPermission(p, "EconomyShopGUI.eshop.editor");
        boolean discounts = this.plugin.discountsActive && this.plugin.hasDiscount(this.section);
        boolean multipliers = this.plugin.multipliers && this.plugin.hasMultiplier(this.section);
        return this.updateLore(shopItem, item, p, fast, discounts, multipliers, this.plugin.itemStockLore, this.plugin.sellLimits,
                itemEditor, itemIndex, this.plugin.seasonalLore);
    }

    @Override
    public void reloadItem(String itemPath) {
        // The split with limit 2 drops only the leading section, so "sec.a.b" becomes the location
        // "a.b".
        ShopItem shopItem = new ShopItem(this.plugin, this, itemPath.split("\\.", 2)[1]);
        this.shopItems.put(itemPath, shopItem);
        // The slot is the location's index in itemLocs minus 45 for each earlier page. For
        // example, index 50 on page 2 gives 50 - 45 = 5.
        this.shopPages.get(this.getPageForShopItem(shopItem.itemLoc)).setItem(this.itemLocs.indexOf(shopItem.itemLoc) - ((this.getPageForShopItem(shopItem.itemLoc) - 1) * 45), shopItem.getShopItem());
    }

    @Override
    public void addNewItem(String itemPath) {
        ShopItem shopItem = new ShopItem(this.plugin, this, itemPath.split("\\.", 2)[1]);
        this.shopItems.put(itemPath, shopItem);
        this.itemLocs.add(shopItem.itemLoc);

        // The size comes from the last configured page key, while the page that receives the item
        // is the highest-numbered entry in shopPages.
        String page = this.pages.get(this.pages.size() - 1);
        final int size = getPageSize(page);

        // shopPages.size() works as the last key because the keys run from 1 without gaps.
        ShopPageItems shopPage = this.shopPages.get(this.shopPages.size());
        // The next slot follows the highest occupied one, or is the first of a page with no items.
        int slot = shopPage.getItems().isEmpty() ? 0 : new TreeSet<>(shopPage.getItems().keySet()).last() + 1;
        // If the next free slot fits within the page size, the location is added to the page's
        // order and the item is placed in that slot.
        if (slot < size) {
            shopPage.addItem(shopItem.itemLoc);
            shopPage.setItem(slot, shopItem.getShopItem());
        } else {
            // A full last page gets a page after it, with the item in its first slot.
            Map<Integer, ItemStack> items = new LinkedHashMap<>();
            items.put(0, shopItem.getShopItem());
            // The new page is keyed one past the current count and is given 18 slots, with the
            // item as its only entry.
            this.shopPages.put(this.shopPages.size() + 1, new ShopPageItems(items, Collections.singletonList(shopItem.itemLoc), this.section, 18));
        }

        if (this.plugin.dynamicPricing) this.plugin.getDynamicPricingProvider().reload();
    }

}
