/*
 * Builds one navigation-bar button from its config.yml entry and answers what a click on it does.
 * The constructor loads the item once, fills in its translation texts, and stores its action,
 * commands and close flag. Each getItem overload then returns either that stored item or a fresh
 * copy with the page and search-method placeholders filled. The copies come from replace, so the
 * page-specific text goes onto a copy and not onto the stored item.
 */
package me.dramerio.economyshopgui.objects.navbar;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.util.EcoType;
import me.dramerio.economyshopgui.util.Transaction;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A navigation-bar item other than the player's own head (see PlayerProfile): a button with an
 * action. Its name and lore may hold %page% and %pages%, and %translations-...% texts.
 */
public class NavBarItem implements NavItem {

    private final ItemStack item;
    private final NavBar.ItemAction action;
    private final List<String> commands;
    private final boolean closeMenu;

    public NavBarItem(ConfigurationSection config) throws ItemLoadException {
        ItemStack item = EconomyShopGUI.getInstance().createItem.loadItem(config, new ConfigManager.CFile(ConfigManager.CFile.Type.CONFIG, "config"), config.getCurrentPath());
        // An item without meta has no name or lore to translate, so it is kept exactly as loaded.
        this.item = item.hasItemMeta() ? replace(item, PlayerProfile::replaceTranslations) : item;
        // A missing "action" key gives NONE; an unknown value also ends as NONE, with a warning,
        // through getFromString.
        this.action = config.contains("action") ? NavBar.ItemAction.getFromString(config.getString("action")) : NavBar.ItemAction.NONE;
        this.commands = config.getStringList("commands");
        this.closeMenu = config.getBoolean("close-menu");
    }

    /**
     * A copy of the item with its name and lore lines changed.
     */
    private static ItemStack replace(ItemStack item, UnaryOperator<String> text) {
        // Working on a copy keeps the raw %page% text in the stored item, so every page starts
        // from it again.
        ItemStack copy = new ItemStack(item);
        ItemMeta meta = copy.getItemMeta();
        if (meta.hasDisplayName()) meta.setDisplayName(text.apply(meta.getDisplayName()));
        if (meta.hasLore()) {
            List<String> lore = new ArrayList<>();
            for (String line : meta.getLore()) lore.add(text.apply(line));
            meta.setLore(lore);
        }
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public boolean isDisabled() {
        // An item configured as AIR counts as switched off, and NavBar leaves its place in the row
        // empty.
        return this.item.getType() == Material.AIR;
    }

    @Override
    public boolean isCloseMenu() {
        return this.closeMenu;
    }

    @Override
    public NavBar.ItemAction getAction() {
        return this.action;
    }

    @Override
    public NavBar.ItemAction getAction(int pages) {
        return this.action;
    }

    @Override
    public List<String> getCommands() {
        return this.commands;
    }

    @Override
    public List<String> getCommands(int pages) {
        return this.commands;
    }

    @Override
    public ItemStack getItem(Player p) {
        return this.item;
    }

    @Override
    public ItemStack getItem(Player p, EcoType type, String queryMethod, int page, int allpages) {
        // Without meta there is no name or lore to hold placeholders, so the stored item is
        // returned as is.
        if (!this.item.hasItemMeta()) return this.item;
        // On page 2 of 5, "Page %page%/%pages%" becomes "Page 2/5", and %search-method% becomes
        // queryMethod.
        return replace(this.item, s -> s.replace("%page%", String.valueOf(page)).replace("%pages%", String.valueOf(allpages)).replace("%search-method%", queryMethod));
    }

    @Override
    public ItemStack getItem(Player p, EcoType type, int page, int allpages) {
        if (!this.item.hasItemMeta()) return this.item;
        return replace(this.item, s -> s.replace("%page%", String.valueOf(page)).replace("%pages%", String.valueOf(allpages)));
    }

    @Override
    public ItemStack getItem(Player p, Transaction.Mode mode, ShopItem shopItem, EcoType type) {
        return this.item;
    }
}
