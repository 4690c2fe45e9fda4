package me.dramerio.economyshopgui.providers;

import java.util.LinkedHashSet;
import java.util.Set;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.shops.ShopSection;
import me.dramerio.economyshopgui.objects.shops.ShopType;

/**
 * The shop items whose prices follow their stock (dynamic pricing): those whose
 * "dynamic-pricing.enabled" is on, by default when the plugin's dynamic pricing is on.
 */
public class DynamicPricingProvider {

    private final EconomyShopGUI plugin;
    private final Set<String> items = new LinkedHashSet<>();

    public DynamicPricingProvider(EconomyShopGUI plugin) {
        this.plugin = plugin;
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
}
