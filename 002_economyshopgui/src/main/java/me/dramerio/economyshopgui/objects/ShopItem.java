package me.dramerio.economyshopgui.objects;

import java.util.ArrayList;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.objects.shops.ShopSection;
import me.dramerio.economyshopgui.objects.shops.ShopType;
import me.dramerio.economyshopgui.providers.LimitedSellProvider;
import me.dramerio.economyshopgui.util.ChatUtil;
import me.dramerio.economyshopgui.util.EcoType;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item of a shop section, built from its keys in the section's shop file: material, name, lore
 * (of the item given), enchantments, skullowner, skull-texture, displayname, displaylore (shown in
 * the shop only), stack-size, buy, sell (a negative price: not for sale that way), spawnertype,
 * permission, display-item and NBTData.
 */
public class ShopItem {

    /** The item's location in its section ("page1.items.3"). */
    public final String itemLoc;
    public final String section;
    /** Set when the item's texts hold RGB colours, which the fast lore formatting can't write. */
    public boolean rgb;

    private final String permission;
    private final double buyPrice, sellPrice;
    private final int stackSize;
    private final boolean displayItem;
    private boolean itemError;
    private ItemStack itemToGive, shopItem;

    public ShopItem(EconomyShopGUI plugin, ShopSection shop, String itemLoc) {
        this.itemLoc = itemLoc;
        this.section = shop.getSection();
        String path = (shop.getType() == ShopType.CATEGORY ? "pages." : "") + itemLoc;
        ConfigurationSection config = ConfigManager.getShop(this.section).getConfigurationSection(path);
        if (config == null) config = new YamlConfiguration();
        this.buyPrice = config.getDouble("buy", -1);
        this.sellPrice = config.getDouble("sell", -1);
        this.stackSize = config.getInt("stack-size", 1);
        this.displayItem = config.getBoolean("display-item");
        this.permission = config.getString("permission");

        try {
            this.itemToGive = loadItemToGive(plugin, config, path);
            this.shopItem = loadShopItem(config);
        } catch (ItemLoadException | IllegalArgumentException e) {
            SendMessage.warnMessage(e.getMessage());
            SendMessage.errorShops(this.section, itemLoc);
            this.itemError = true;
            this.itemToGive = this.shopItem = plugin.createItem.getInvalidItem(e instanceof ItemLoadException ? (ItemLoadException) e : new ItemLoadException(e.getMessage()));
        }
    }

    private ItemStack loadItemToGive(EconomyShopGUI plugin, ConfigurationSection config, String path) throws ItemLoadException {
        ItemStack item;
        if (config.getString("spawnertype") != null) {
            EntityType type = EntityType.valueOf(config.getString("spawnertype").toUpperCase());
            item = EconomyShopGUI.versionHandler != null ? EconomyShopGUI.versionHandler.getSpawnerToGive(type) : plugin.createItem.createSpawner(type);
            if (config.getString("name") != null) {
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(ChatUtil.formatColors(config.getString("name")));
                item.setItemMeta(meta);
            }
        } else {
            item = plugin.createItem.loadItem(config, new ConfigManager.CFile(ConfigManager.CFile.Type.SHOP, this.section), path);
        }
        item.setAmount(this.stackSize);
        return item;
    }

    private ItemStack loadShopItem(ConfigurationSection config) {
        ItemStack item = new ItemStack(this.itemToGive);
        ItemMeta meta = item.getItemMeta();
        if (config.getString("displayname") != null) meta.setDisplayName(ChatUtil.formatColors(config.getString("displayname")));
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        for (String line : config.getStringList("displaylore")) lore.add(ChatUtil.formatColors(line));
        if (!lore.isEmpty()) meta.setLore(lore);
        item.setItemMeta(meta);
        return EconomyShopGUI.versionHandler == null ? item : EconomyShopGUI.versionHandler.setPathToItem(item, getItemPath());
    }

    /** "section.itemLoc" */
    public String getItemPath() {
        return this.section + "." + this.itemLoc;
    }

    /** The item as the shop shows it, before the lore of prices. */
    public ItemStack getShopItem() {
        return this.shopItem;
    }

    /** The item a buyer gets, a stack of stack-size; a seller hands in items like it. */
    public ItemStack getItemToGive() {
        return this.itemToGive;
    }

    public int getStackSize() {
        return this.stackSize;
    }

    /** The price of one stack; negative when it can't be bought. */
    public double getBuyPrice() {
        return this.buyPrice;
    }

    /** The price of one stack; negative when it can't be sold. */
    public double getSellPrice() {
        return this.sellPrice;
    }

    /**
     * How the item's sell limit counts: 1 for everyone, 2 per player, 0 without a sell limit (as
     * also while the plugin runs without its database).
     */
    public int getLimitedSellMode() {
        LimitedSellProvider provider = EconomyShopGUI.getInstance().getLimitedSellProvider();
        return provider == null ? 0 : provider.getSellLimitMode(getItemPath());
    }

    /** The economy the prices are paid in; null is the default economy. */
    public EcoType getEcoType() {
        return null;
    }

    public boolean hasItemError() {
        return this.itemError;
    }

    /** A display item only decorates the page; it is neither bought nor sold. */
    public boolean isDisplayItem() {
        return this.displayItem;
    }

    /**
     * Whether the player may use the item for the given purpose ("shop"): the item's permission
     * when it has one, else def.
     */
    public boolean hasPermission(Player p, String type, boolean def) {
        return this.permission == null ? def : p.hasPermission(this.permission);
    }

    /** Prices don't change with the season of a world in this version. */
    public boolean hasSeasonModifier(String world) {
        return false;
    }

    /** An item has one price per mode in this version, so there are no alternate buy prices. */
    public boolean isABuyPricing() {
        return false;
    }

    /** An item has one price per mode in this version, so there are no alternate sell prices. */
    public boolean isASellPricing() {
        return false;
    }
}
