package me.dramerio.economyshopgui.objects.navbar;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The navigation bar: the last row of the main menu and of the shop pages, from config.yml's
 * "main-menu-nav-bar" and "shops-nav-bar". Their items are keyed by their column in the row (1-9);
 * an item with skullowner %player_name% is the player's own head (PlayerProfile). A section's
 * "nav-bar" with mode SELF gives its pages a bar of its own ("fill-item" and "items").
 */
public class NavBar {

    /**
     * What a click on a navigation-bar item does.
     */
    public enum ItemAction {
        NONE,
        /** Back to the section this one was opened from, else to the main menu. */
        BACK,
        CLOSE,
        PAGE_BACK,
        PAGE_NEXT,
        /** Runs the item's commands as the player. */
        COMMAND,
        /** Switches the player's plain mode (User.isPr). */
        TOGGLE_MODE,
        /** Shows the next currency of an item that has several; items have one in this version. */
        CYCLE_CURRENCY,
        /**
         * On the search results only: searches again, in an anvil, with the other search method
         * (%search-method%).
         */
        CHANGE_SEARCH_METHOD;

        public static ItemAction getFromString(String action) {
            try {
                return valueOf(action.toUpperCase());
            } catch (IllegalArgumentException | NullPointerException e) {
                SendMessage.warnMessage("Unknown navigation-bar action '" + action + "'");
                return NONE;
            }
        }
    }

    private final boolean enabled, enableMainNav;
    private final Map<Integer, NavItem> mainMenuItems = new TreeMap<>();
    private final Map<Integer, NavItem> shopItems = new TreeMap<>();
    private final Map<String, Map<Integer, NavItem>> sectionItems = new HashMap<>();
    private final Map<String, ItemStack> sectionFillItems = new HashMap<>();
    private ItemStack customPlayerProfile;

    public NavBar() {
        ConfigurationSection config = ConfigManager.getConfig();
        this.enabled = config.isConfigurationSection("shops-nav-bar") && config.getBoolean("shops-nav-bar.enabled", true);
        this.enableMainNav = config.isConfigurationSection("main-menu-nav-bar") && config.getBoolean("main-menu-nav-bar.enabled", true);
        load(config.getConfigurationSection("main-menu-nav-bar.items"), this.mainMenuItems);
        load(config.getConfigurationSection("shops-nav-bar.items"), this.shopItems);
        if (config.isConfigurationSection("bedrock-player-profile")) {
            try {
                this.customPlayerProfile = EconomyShopGUI.getInstance().createItem.loadItem(config.getConfigurationSection("bedrock-player-profile"),
                        new ConfigManager.CFile(ConfigManager.CFile.Type.CONFIG, "config"), "bedrock-player-profile");
            } catch (ItemLoadException e) {
                SendMessage.warnMessage(e.getMessage());
            }
        }
    }

    private static void load(ConfigurationSection config, Map<Integer, NavItem> items) {
        if (config == null) return;
        for (String place : config.getKeys(false)) {
            ConfigurationSection item = config.getConfigurationSection(place);
            try {
                items.put(Integer.parseInt(place) - 1, "%player_name%".equals(item.getString("skullowner")) ? new PlayerProfile(item) : new NavBarItem(item));
            } catch (ItemLoadException | NumberFormatException | NullPointerException e) {
                SendMessage.warnMessage("Could not load navigation-bar item " + config.getCurrentPath() + "." + place + ": " + e.getMessage());
            }
        }
    }

    public boolean isEnableMainNav() {
        return this.enableMainNav;
    }

    /**
     * Whether the section's pages have the bar: the section file's "nav-bar.enabled", else
     * config.yml's.
     */
    public boolean isEnabled(String section) {
        return ConfigManager.getSection(section).getBoolean("nav-bar.enabled", this.enabled);
    }

    /**
     * The bar of the section's pages: with "nav-bar.mode" SELF the section's own "nav-bar.items"
     * (its "nav-bar.fill-item" fills the rest of the row), else (INHERIT) config.yml's.
     */
    private Map<Integer, NavItem> getShopItems(String section) {
        ConfigurationSection config = ConfigManager.getSection(section);
        if (!"SELF".equalsIgnoreCase(config.getString("nav-bar.mode"))) return this.shopItems;
        return this.sectionItems.computeIfAbsent(section, s -> {
            Map<Integer, NavItem> items = new TreeMap<>();
            load(config.getConfigurationSection("nav-bar.items"), items);
            if (config.isConfigurationSection("nav-bar.fill-item")) {
                try {
                    this.sectionFillItems.put(s, EconomyShopGUI.getInstance().createItem.loadSectionItem(s, "nav-bar.fill-item"));
                } catch (ItemLoadException e) {
                    SendMessage.warnMessage(e.getMessage());
                }
            }
            return items;
        });
    }

    public void addMainMenuNavBar(Inventory inv, Player p) {
        if (!this.enableMainNav) return;
        int row = inv.getSize() - 9;
        this.mainMenuItems.forEach((place, item) -> {
            if (!item.isDisabled()) inv.setItem(row + place, item.getItem(p));
        });
    }

    /**
     * Without a back button, the items that go back are left out; so is the item that changes the
     * search method.
     */
    public void addShopNavBar(Inventory inv, Player p, String section, int page, int pages, boolean disabledBackButton) {
        int row = inv.getSize() - 9;
        getShopItems(section).forEach((place, item) -> {
            if (!item.isDisabled() && !(disabledBackButton && item.getAction(pages) == ItemAction.BACK) && item.getAction(pages) != ItemAction.CHANGE_SEARCH_METHOD)
                inv.setItem(row + place, item.getItem(p, null, page, pages));
        });
        ItemStack fill = this.sectionFillItems.get(section);
        if (fill != null) for (int i = row; i < inv.getSize(); i++) if (inv.getItem(i) == null) inv.setItem(i, fill);
    }

    /**
     * The bar of the search results: config.yml's shops bar.
     *
     * @param queryMethod the name of the method that the item changing it switches to
     */
    public void addSearchNavBar(Inventory inv, Player p, String queryMethod, int page, int pages) {
        int row = inv.getSize() - 9;
        this.shopItems.forEach((place, item) -> {
            if (!item.isDisabled()) inv.setItem(row + place, item.getItem(p, null, queryMethod, page, pages));
        });
    }

    /** The item at that place of the row of the search results, null for none. */
    public NavItem getSearchItem(int place) {
        return this.shopItems.get(place);
    }

    /** The main menu's item at that place of the row, null for none. */
    public NavItem getMainMenuItem(int place) {
        return this.mainMenuItems.get(place);
    }

    /** The item at that place of the row of the section's pages, null for none. */
    public NavItem getShopItem(String section, int place) {
        return getShopItems(section).get(place);
    }

    /**
     * A copy of the head that Bedrock players see instead of their own; null when none is set.
     */
    public ItemStack getCustomPlayerProfile() {
        return this.customPlayerProfile == null ? null : new ItemStack(this.customPlayerProfile);
    }
}
