/*
 * Serves a shop section whose pages come from a rotating provider. The constructor reads the
 * section's config, then builds ShopItems keyed by "section.itemLoc" and an optional fill item,
 * unless the section has click commands. Page contents, page counts and item positions all come
 * from the RotatingShopProvider, so setProvider must run before any page method. Opening a page
 * reformats each non-air item's lore for the viewing player, then opens a ShopPage inventory
 * titled from pageTitles. reloadItem rebuilds one item and writes it back into the provider's page
 * in memory.
 */
package me.dramerio.economyshopgui.objects.shops.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jline.internal.Nullable;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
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
import me.dramerio.economyshopgui.providers.RotatingShopProvider;
import me.dramerio.economyshopgui.providers.UserManager;
import me.dramerio.economyshopgui.util.NBTUtils;
import me.dramerio.economyshopgui.util.PermissionsCache;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;
import me.dramerio.economyshopgui.util.exceptions.ShopLoadException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public class RotatingShop implements ShopSection {

    private final String section;
    public final ShopTitle title;
    private final boolean subSection;
    private final boolean hidden;
    private final boolean dynamicLore;
    private final boolean navBar;
    /**
     * Stays null unless the section defines "fill-item" and it loads without an ItemLoadException;
     * it is passed to ShopPage as is.
     */
    private ItemStack fillItem;
    /**
     * Keyed by page number, starting at 1 as the no-page openShopSection overloads use; getTitle
     * reads the entry for the page being opened.
     */
    public final Map<Integer, ShopTitle> pageTitles = new HashMap<>();
    /**
     * Insertion order follows itemLocs; for section "Blocks" and location "a" the key is
     * "Blocks.a", the same form getShopItem and reloadItem use.
     */
    private final Map<String, ShopItem> shopItems = new LinkedHashMap<>();
    private final List<String> clickCommands;
    private final ClickMappings mappings;
    /**
     * Only read from config when click-commands is non-empty, otherwise it stays false.
     */
    private boolean closeMenu = false;

    public final EconomyShopGUI plugin;

    private RotatingShopProvider provider;
    public void setProvider(RotatingShopProvider provider) {
        this.provider = provider;
    }

    /**
     * Requires a version handler, "use-nms" (default true) and no EcoEnchants plugin; it feeds the
     * fast lore path in updateLore and updateItem.
     */
    private final boolean nms;

    /**
     * Its order matters: reloadItem uses an item's index in this list to work out its slot on a
     * page.
     */
    public final List<String> itemLocs = new ArrayList<>();

    public RotatingShop(EconomyShopGUI plugin, String section) throws ShopLoadException {
        this.plugin = plugin;
        this.nms = EconomyShopGUI.getInstance().versionHandler != null && ConfigManager.getConfig().getBoolean("use-nms", true) && Bukkit.getPluginManager().getPlugin("EcoEnchants") == null;
        this.section = section;
        this.title = new ShopTitle(this.plugin.getSectionTitle(section));
        this.subSection = ConfigManager.getSection(this.section).getBoolean("sub-section");
        this.hidden = ConfigManager.getSection(this.section).getBoolean("hidden");
        this.dynamicLore = plugin.dynamicPricing;
        this.navBar = this.plugin.navBar.isEnabled(this.section);
        this.itemLocs.addAll(this.plugin.getConfigManager().getRotatingItemsRaw(this.section));
        // A section's own click-mappings replace the plugin-wide mappings entirely.
        this.mappings = ConfigManager.getSection(this.section).contains("click-mappings") ? new ClickMappings(section) : plugin.getClickMappings();
        this.clickCommands = ConfigManager.getSection(this.section).getStringList("click-commands");
        // Command sections return here, so shopItems stays empty and no fill item is loaded.
        if (!this.clickCommands.isEmpty()) {
            this.closeMenu = ConfigManager.getSection(this.section).getBoolean("close-menu");
            return;
        }
        loadShopItems();
    }

    @Override
    public Collection<ShopItem> getShopItems() {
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
        // Delegates to the provider, so this and the other page methods throw if setProvider has
        // not been called.
        return provider.getPage(page);
    }

    @Override
    public int getPages() {
        return provider.getPageSize();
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
        return itemLocs;
    }

    @Override
    public ShopType getType() {
        return ShopType.ROTATING;
    }

    @Override
    public ClickAction getClickAction(ClickType clickType) {
        return this.mappings.getAction(clickType);
    }

    public Collection<ShopItem> getItemsInRotation() {
        // A null list of current items is passed on as null, not as an empty collection.
        if (provider.getCurrentItems() == null)
            return null;

        Collection<ShopItem> items = new ArrayList<>();
        // Each name is looked up directly in shopItems, so a name with no matching key adds null
        // to the result.
        for (String item : provider.getCurrentItems())
            items.add(shopItems.get(item));

        return items;
    }

    public void stopCurrent() {
        provider.stopCurrent();
    }

    public void forceRotate(boolean silent) {
        provider.loadNextRotation(silent);
    }

    public String getNextRotation() {
        return provider.getNextRotation();
    }

    @Override
    public int getPageForShopItem(String location) {
        return provider.getPageForShopItem(location);
    }

    private void loadShopItems() {
        try {
            // A NullPointerException while building an item stops the loop, and items already put
            // in the map stay loaded.
            for (String itemLoc : this.itemLocs)
                this.shopItems.put(this.section + "." + itemLoc, new ShopItem(plugin, this, itemLoc));

            // Saving only happens when a custom item fixer is registered, since only then may item
            // loading have changed the config.
            if (NBTUtils.fixer != null) // Save changes made by custom item fixers
                ConfigManager.saveShop(this.section);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Runs even if the item loop above failed.
        if (ConfigManager.getSection(this.section).get("fill-item") != null)
            loadFillItem();
    }

    private void loadFillItem() {
        try {
            this.fillItem = plugin.createItem.loadSectionItem(this.section, "fill-item");
        } catch (ItemLoadException e) {
            SendMessage.errorMessage(Lang.EXCEPTION_LOADING_FILL_ITEM.get().replace("%section%", section));
            SendMessage.warnMessage(e.getMessage());
        }
    }

    @Override
    public void openShopSection(Player p, boolean disabledBackButton) {
        openShopSection(p, 1, disabledBackButton);
    }

    @Override
    public void openShopSection(Player p, boolean disabledBackButton, String rootSection) {
        openShopSection(p, 1, disabledBackButton, rootSection);
    }

    @Override
    public void openShopSection(Player p, int page, boolean disabledBackButton) {
        openShopSection(p, page, disabledBackButton, null);
    }

    @Override
    public void openShopSection(Player p, int page, boolean disabledBackButton, @Nullable String rootSection) {
        // updateLore replaces entries in the map returned by getItems before it is given to
        // ShopPage.
        ShopPageItems pageItems = provider.getPage(page);
        final Map<Integer, ItemStack> items = pageItems.getItems();
        final User user = UserManager.getUser(p);
        final boolean itemIndex = PermissionsCache.hasPermission(p, "EconomyShopGUI.itemindexes");

        final boolean discounts = plugin.discountsActive && plugin.hasDiscount(this.section);
        final boolean multipliers = plugin.multipliers && plugin.hasMultiplier(this.section);
        // Bedrock users are passed as pr, which turns off the fast path; itemEditor is false for
        // page views.
        updateLore(items, p, user.isPr() || user.isBedrock(), discounts, multipliers, plugin.itemStockLore, plugin.sellLimits, false, itemIndex, plugin.seasonalLore, page);

        user.setOpenNewGUI(true);
        // Bedrock users get a 54-slot inventory when resizeGUI is on; everyone else gets the
        // page's own size.
        p.openInventory(new ShopPage(items, pageItems.getItemOrder(), this.fillItem, p, getTitle(p, page),
                this.section, page, provider.getPageSize(), disabledBackButton, this.navBar, plugin.resizeGUI && user.isBedrock() ? 54 : pageItems.getSize(), rootSection).getInventory());
    }

    private void updateLore(Map<Integer, ItemStack> items, Player p, boolean pr, boolean discounts, boolean multipliers, boolean itemStock, boolean sellLimits, boolean itemEditor, boolean itemIndex, boolean seasonal, int page) {
        // Fast formatting needs NMS support and a user who is neither pr nor Bedrock.
        final boolean fast = this.nms && !pr;

        items.replaceAll((slot, item) -> {
            // Empty slots are left as they are, so no ShopItem lookup is done for them.
            if (item.getType().equals(Material.AIR))
                return item;

            // Finds the item name stored at this slot on the provider's page, then prefixes the
            // section to match the shopItems key.
            final ShopItem shopItem = shopItems.get(this.section + "." + provider.getPage(page).getItem(slot));
            return updateLore(shopItem, item, p, fast, discounts, multipliers, itemStock, sellLimits, itemEditor, itemIndex, seasonal);
        });
    }

    private ItemStack updateLore(ShopItem shopItem, ItemStack item, Player p, boolean fast, boolean discounts, boolean multipliers, boolean itemStock, boolean sellLimits, boolean itemEditor, boolean itemIndex, boolean seasonal) {
        try {
            // RGB items never use the fast path, and seasonal lore applies only when the item has
            // a modifier for the player's current world.
            return plugin.getLoreFormatter().format(shopItem, item, p, this.section, fast && !shopItem.rgb, discounts, multipliers, itemStock, sellLimits, itemEditor, itemIndex, shopItem.hasPermission(p, "shop", true), dynamicLore, seasonal && shopItem.hasSeasonModifier(p.getWorld().getName()));
        } catch (Exception e) {
            SendMessage.logDebugMessage("Error occurred while updating shop lore of item '" + shopItem.getItemPath() + "'");
            e.printStackTrace();
            return item;
        }
    }

    private String getTitle(Player p, int page) {
        return pageTitles.get(page).getTitle(p, page, provider.getPageSize());
    }

    @Override
    public ItemStack updateItem(Player p, ShopItem shopItem) {
        // Copies the stored item so lore formatting does not change the ShopItem's own stack.
        ItemStack item = new ItemStack(shopItem.getShopItem());
        // Same rule as page opening: Bedrock and pr users never get the fast path.
        final boolean fast = this.nms && !UserManager.getUser(p).isBedrock() && !UserManager.getUser(p).isPr();
        final boolean itemIndex = PermissionsCache.hasPermission(p, "EconomyShopGUI.itemindexes");
        final boolean itemEditor = PermissionsCache.hasPermission(p, "EconomyShopGUI.eshop.editor");

        final boolean discounts = plugin.discountsActive && plugin.hasDiscount(this.section);
        final boolean multipliers = plugin.multipliers && plugin.hasMultiplier(this.section);
        return updateLore(shopItem, item, p, fast, discounts, multipliers, plugin.itemStockLore, plugin.sellLimits, itemEditor, itemIndex, plugin.seasonalLore);
    }

    @Override
    public void reloadItem(String itemPath) {
        // Splits on the first dot only, so "Blocks.a.b" gives the item location "a.b".
        ShopItem shopItem = new ShopItem(plugin, this, itemPath.split("\\.", 2)[1]);
        this.shopItems.put(itemPath, shopItem);
        // The slot is the item's index in itemLocs minus 45 for each earlier page; with index 50
        // on page 2 this gives 50 - 45 = 5.
        provider.getPage(getPageForShopItem(shopItem.itemLoc)).setItem(this.itemLocs.indexOf(shopItem.itemLoc) - (getPageForShopItem(shopItem.itemLoc) - 1) * 45, shopItem.getShopItem()); // Update item in memory
    }

    @Override
    public void addNewItem(String itemPath) {}
}
