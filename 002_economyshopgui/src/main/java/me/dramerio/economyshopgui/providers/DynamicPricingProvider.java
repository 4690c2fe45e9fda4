package me.dramerio.economyshopgui.providers;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.database.Database;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.shops.ShopSection;
import me.dramerio.economyshopgui.objects.shops.ShopType;

/**
 * The shop items whose prices follow their stock (dynamic pricing): those whose
 * "dynamic-pricing.enabled" is on, by default when the plugin's dynamic pricing is on. The stock of
 * each such item starts at 0, goes up with what players sell and down with what they buy, and is
 * kept in the database.
 */
public class DynamicPricingProvider {

    private final EconomyShopGUI plugin;
    private final Database database;
    private final Set<String> items = new LinkedHashSet<>();
    private final Map<String, Integer> stock = new HashMap<>();

    public DynamicPricingProvider(EconomyShopGUI plugin, Database database) {
        this.plugin = plugin;
        this.database = database;
        try {
            this.stock.putAll(database.loadDynamicPricingStock());
        } catch (SQLException e) {
            SendMessage.errorMessage("Error occurred while loading the dynamic pricing stock from database");
            e.printStackTrace();
        }
        reload();
    }

    /**
     * Reads again which items have dynamic pricing.
     */
    public void reload() {
        this.items.clear();
        for (String name : this.plugin.getShopSections()) {
            ShopSection section = this.plugin.getSection(name);
            for (ShopItem item : section.getShopItems()) {
                String path = (section.getType() == ShopType.CATEGORY ? "pages." : "") + item.itemLoc + ".dynamic-pricing.enabled";
                if (ConfigManager.getShop(name).getBoolean(path, this.plugin.dynamicPricing)) this.items.add(item.getItemPath());
            }
        }
    }

    public int getStock(String itemPath) {
        return this.stock.getOrDefault(itemPath, 0);
    }

    /**
     * Adds what a player sold to the item's stock, when the item has dynamic pricing.
     */
    public void sellItems(String itemPath, int amount) {
        if (this.items.contains(itemPath)) this.stock.merge(itemPath, amount, Integer::sum);
    }

    /**
     * Takes what a player bought from the item's stock, when the item has dynamic pricing.
     */
    public void buyItems(String itemPath, int amount) {
        sellItems(itemPath, -amount);
    }

    /**
     * Sets the item's stock back to 0.
     */
    public void resetDynamicPricing(String itemPath) {
        this.stock.remove(itemPath);
        this.database.setDynamicStock(itemPath, 0);
    }

    /**
     * Forgets every item's stock, after the database dropped it.
     */
    public void emptyCache() {
        this.stock.clear();
    }

    /**
     * Writes the stock to the database.
     */
    public void stop() {
        this.database.saveDynamicStock(this.stock);
    }
}
