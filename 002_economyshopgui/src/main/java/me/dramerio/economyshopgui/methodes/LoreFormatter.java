package me.dramerio.economyshopgui.methodes;

import java.util.ArrayList;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.objects.ShopItem;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Adds the lore a player sees under a shop item: its prices, a missing permission, its stock and
 * sell limit left and, for those who may see it, the item's location.
 */
public class LoreFormatter {

    private final EconomyShopGUI plugin;

    public LoreFormatter(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    /**
     * Formats the given copy of the item. The fast way writes the lines through the version handler
     * into the item's tag; the other through the item's meta.
     */
    public ItemStack format(ShopItem shopItem, ItemStack item, Player p, String section, boolean fast, boolean discounts, boolean multipliers, boolean itemStock,
                            boolean sellLimits, boolean itemEditor, boolean itemIndex, boolean hasPermission, boolean dynamicLore, boolean seasonal) {
        List<String> lines = new ArrayList<>();
        if (!shopItem.hasItemError() && !shopItem.isDisplayItem()) {
            if (!hasPermission) lines.add(Lang.NO_ITEM_PERMISSION.get());
            if (shopItem.getBuyPrice() >= 0)
                lines.add(Lang.BUY_PRICE.get().replace("%amounttopay%", this.plugin.formatPrice(shopItem.getEcoType(), shopItem.getBuyPrice())));
            if (shopItem.getSellPrice() >= 0)
                lines.add(Lang.SELL_PRICE.get().replace("%amounttopay%", this.plugin.formatPrice(shopItem.getEcoType(), shopItem.getSellPrice())));
            if (itemStock && this.plugin.getLimitedStockProvider().getItemStockMode(shopItem.getItemPath()) != 0)
                lines.add(this.plugin.getLimitedStockProvider().getStockLore(shopItem, p));
            if (sellLimits && shopItem.getLimitedSellMode() != 0)
                lines.add(this.plugin.getLimitedSellProvider().getStockLore(shopItem, p, Integer.MAX_VALUE));
        }
        if (itemIndex) lines.add(Lang.ITEM_INDEX.get().replace("%index%", shopItem.getItemPath()));
        if (lines.isEmpty()) return item;

        VersionHandler handler = EconomyShopGUI.versionHandler;
        // The version handler writes lore only into an item that has a tag (shop items are tagged
        // with their path).
        if (fast && handler != null && item.hasItemMeta()) {
            Object lore = handler.getNMSLore(item);
            for (String line : lines) handler.addItemLore(lore, handler.toNBT(line));
            return handler.applyNMSLore(item, lore);
        }
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        lore.addAll(lines);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
