package me.dramerio.economyshopgui.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.providers.RotatingShopProvider;

import org.bukkit.ChatColor;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The shop items a search looks through: every item of the shops by material
 * (plugin.shopItemsByMaterialName), rotating shops with the items they show now.
 */
public class QueryBuilder {

    private final EconomyShopGUI plugin;
    private List<ShopItem> items = new ArrayList<>();

    public QueryBuilder(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    /**
     * Takes the items of the shops again, after the shop showed new items.
     */
    public void rotate(RotatingShopProvider shop) {
        List<ShopItem> items = new ArrayList<>();
        this.plugin.shopItemsByMaterialName.values().forEach(items::addAll);
        this.items = items;
    }

    /**
     * The items whose name (without colours) holds the query, ignoring case.
     */
    public LinkedList<ShopItem> queryByName(String query) {
        LinkedList<ShopItem> result = new LinkedList<>();
        for (ShopItem item : this.items) {
            ItemMeta meta = item.getShopItem().getItemMeta();
            String name = meta.hasDisplayName() ? ChatColor.stripColor(meta.getDisplayName()) : item.getShopItem().getType().name().replace('_', ' ');
            if (name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) result.add(item);
        }
        return result;
    }

    /**
     * The items whose material's name holds the query, ignoring case ("log" finds LOG and LOG_2).
     */
    public LinkedList<ShopItem> queryByType(String query) {
        LinkedList<ShopItem> result = new LinkedList<>();
        String q = query.toUpperCase(Locale.ROOT).replace(' ', '_');
        for (ShopItem item : this.items)
            if (item.getShopItem().getType().name().contains(q)) result.add(item);
        return result;
    }
}
