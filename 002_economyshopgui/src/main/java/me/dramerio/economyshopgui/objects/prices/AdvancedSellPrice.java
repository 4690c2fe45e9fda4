/*
 * Holds the sell prices of one shop item, one price per economy type, and turns them into totals
 * and display text. The prices come from the item's "sell-prices.prices" list in its shop config.
 * Each price is stored per single unit (divided by the item's stack size), so every calculation
 * scales it back up by the amount being sold. The private getSellPrice variants apply, in order, a
 * spawner adjustment when the ItemStack is a spawner, then the dynamic pricing provider when it is
 * enabled and the price is positive, and, in the Player overloads, the price modifiers and the
 * section multiplier. The public getSellPrices overloads map each stored type to such a price, and
 * the formatSellPrices overloads join those results into one line with "and" or "or" separators
 * picked by the give-all flag. The constructor only reads settings, so init must run before any
 * price exists.
 */
package me.dramerio.economyshopgui.objects.prices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.CalculateAmount;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.shops.ShopType;
import me.dramerio.economyshopgui.providers.priceModifiers.Modifiers;
import me.dramerio.economyshopgui.providers.priceModifiers.PriceModifier;
import me.dramerio.economyshopgui.util.ChatUtil;
import me.dramerio.economyshopgui.util.EcoType;
import com.cryptomorin.xseries.XMaterial;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AdvancedSellPrice {

    /**
     * Per-unit price for each economy type. The LinkedHashMap keeps the order of the config list,
     * which decides which type counts as first and the order in which prices are listed in text.
     * The map stays empty until init runs.
     */
    private final Map<EcoType, Double> sellPrices = new LinkedHashMap<>();
    private final String section;
    private final String itemLoc;
    private final String itemPath;
    /**
     * Value of "sell-prices.give-all". It only chooses between the "and" and "or" separators when
     * several prices are joined in text.
     */
    private final boolean all;
    private boolean dynamicPricing;
    /**
     * Divisor applied to prices at load and multiplier used by getSellPrices(). init reads it
     * again, so if the stack size changes, calling init recomputes the per-unit prices.
     */
    private int stackSize;

    /**
     * Copies location data from the item. itemPath must be set before the give-all lookup, because
     * getItemLoc builds the config key from it.
     */
    public AdvancedSellPrice(ShopItem shopItem) {
        this.itemLoc = shopItem.itemLoc;
        this.section = shopItem.section;
        this.itemPath = shopItem.getItemPath();
        this.stackSize = shopItem.getStackSize();
        this.dynamicPricing = shopItem.isDynamicPricing();

        this.all = ConfigManager.getShop(this.section).getBoolean(this.getItemLoc() + ".sell-prices.give-all");
    }

    /**
     * Refreshes the stack size and the dynamic pricing flag before parsing, because the per-unit
     * division uses the current stack size. Parsed prices are put into the existing map without
     * clearing it first, so running init again overwrites entries for the same types and leaves
     * any other entries in place.
     */
    public void init(ShopItem shopItem) throws ItemLoadException {
        this.stackSize = shopItem.getStackSize();
        this.dynamicPricing = shopItem.isDynamicPricing();
        this.initSellPrices(shopItem);
    }

    /**
     * Returns a new list in config order, so callers can change it without touching the stored
     * map.
     */
    public List<EcoType> getTypes() {
        return new ArrayList<>(this.sellPrices.keySet());
    }

    public boolean isAll() {
        return this.all;
    }

    public String getItemPath() {
        return this.itemPath;
    }

    /**
     * Each entry is expected in the form "<type>::<price>", for example "vault::64". Entries that
     * resolve to no economy type, or that have a negative price, are skipped. A malformed entry
     * aborts loading only when it is the sole entry in the list; otherwise it is reported and the
     * other entries still load.
     */
    private void initSellPrices(ShopItem shopItem) throws ItemLoadException {
        List<String> prices = ConfigManager.getShop(this.section).getStringList(this.getItemLoc() + ".sell-prices.prices");
        for (int i=0; i<prices.size(); i++) {
            String price = prices.get(i);
            try {
                // Rotating shops keep items outside a "pages." section, so the path passed to the
                // economy handler follows the same layout. The index i lets the handler point at
                // the exact list position.
                String path = shopItem.section + "." + (shopItem.rotates() ? "" : "pages.") + shopItem.itemLoc;
                EcoType ecoType = EconomyShopGUI.getInstance().getEcoHandler().getEcoType(path + ".sell-prices.prices", price.split("::")[0], i);
                if (ecoType != null) {
                    // A missing "::" part raises ArrayIndexOutOfBoundsException and a non-numeric
                    // value raises NumberFormatException; the catch below handles both.
                    double p = Double.parseDouble(price.split("::")[1]);
                    // Zero passes this check, so a price of 0 is stored and still makes the item
                    // sellable.
                    if (p < 0) continue;
                        // Stored per unit: a configured 64 with stack size 16 is kept as 4.0. A
                        // repeated type overwrites the earlier value but keeps the map position of
                        // its first occurrence.
                        this.sellPrices.put(ecoType, p / this.stackSize);
                    // Flags the item when the currency's singular or plural name contains RGB
                    // color codes.
                    if (ChatUtil.hasRGB(EconomyShopGUI.getInstance().getEcoHandler().getEcon(ecoType).getPlural()) || ChatUtil.hasRGB(EconomyShopGUI.getInstance().getEcoHandler().getEcon(ecoType).getSingular()))
                        shopItem.rgb = true;
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // With one entry there is no other price to fall back on, so the whole item fails
                // to load.
                if (prices.size() == 1) {
                    throw new ItemLoadException(Lang.SELL_VALUE_WRONG.get());
                } else {
                    SendMessage.warnMessage(Lang.INVALID_SELL_PRICE.get().replace("%price%", price));
                    SendMessage.errorShops(this.section, this.itemLoc);
                }
            }
        }
    }

    /**
     * True as soon as one price survived parsing, including a zero price.
     */
    public boolean isSellAble() {
        return !this.sellPrices.isEmpty();
    }

    /**
     * Returns the per-unit value of the first configured type, not the per-stack value. It throws
     * IndexOutOfBoundsException when no price loaded, so check isSellAble first.
     */
    public double getFirstPrice() {
        return this.sellPrices.get(this.getTypes().get(0));
    }

    /**
     * Prices the given amount in the first type, with dynamic pricing, modifiers and multipliers
     * applied. The same empty-map precondition applies.
     */
    public double getFirstPrice(Player p, int amount, Modifiers modifiers, boolean display) {
        return this.getSellPrice(this.getTypes().get(0), p, amount, modifiers, display);
    }

    /**
     * Converts back to the configured per-stack figures, so 4.0 with stack size 16 gives 64.0. The
     * merge function never runs because the keys come from a map, and the LinkedHashMap supplier
     * keeps config order.
     */
    public Map<EcoType, Double> getSellPrices() {
        return this.sellPrices.entrySet().stream().collect(Collectors.toMap
                (Map.Entry::getKey, e -> e.getValue() * this.stackSize, (oldValue, newValue) -> oldValue, LinkedHashMap::new));
    }

    public Map<EcoType, Double> getSellPrices(EcoType ecoType, int amount) {
        return this.getSellPrices(ecoType, amount, false);
    }

    /**
     * A null ecoType keeps every type. Otherwise the result holds at most that one type, or
     * nothing when that type was not configured.
     */
    public Map<EcoType, Double> getSellPrices(EcoType ecoType, int amount, boolean display) {
        return this.sellPrices.entrySet().stream()
                .filter(e -> ecoType == null || ecoType.equals(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, e -> this.getSellPrice(e.getKey(), amount, display), (oldValue, newValue) -> oldValue, LinkedHashMap::new));
    }

    /**
     * The amount is in single units. With dynamic pricing on and a positive price, the provider
     * computes the total, with zero passed as already sold. Otherwise the total is linear: 4.0 per
     * unit times 10 gives 40.0. A zero price never reaches the provider.
     */
    private double getSellPrice(EcoType ecoType, int amount, boolean display) {
        double sellPrice = this.sellPrices.get(ecoType);
        if (this.dynamicPricing && sellPrice > 0D)
            return EconomyShopGUI.getInstance().getDynamicPricingProvider().getSellPrice(itemPath, sellPrice, amount, 0, display);
        return sellPrice * amount;
    }

    public Map<EcoType, Double> getSellPrices(EcoType ecoType, ItemStack item) {
        return this.getSellPrices(ecoType, item, false);
    }

    public Map<EcoType, Double> getSellPrices(EcoType ecoType, ItemStack item, boolean display) {
        return this.sellPrices.entrySet().stream()
                .filter(e -> ecoType == null || ecoType.equals(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, e -> this.getSellPrice(e.getKey(), item, display), (oldValue, newValue) -> oldValue, LinkedHashMap::new));
    }

    /**
     * Uses the stack's own amount. For spawners, the spawner provider adjusts the per-unit price
     * first, so the positive check and the multiplication both use the adjusted value.
     */
    private double getSellPrice(EcoType ecoType, ItemStack item, boolean display) {
        double sellPrice = this.sellPrices.get(ecoType);
        sellPrice = item.getType().equals(XMaterial.SPAWNER.parseMaterial()) ? EconomyShopGUI.getInstance().getSpawnerManager().getProvider().getSpawnerSellPrice(item, sellPrice) : sellPrice;
        if (this.dynamicPricing && sellPrice > 0D)
            return EconomyShopGUI.getInstance().getDynamicPricingProvider().getSellPrice(itemPath, sellPrice, item.getAmount(), 0, display);
        return sellPrice * item.getAmount();
    }

    public Map<EcoType, Double> getSellPrices(EcoType ecoType, ItemStack item, int amount, int sold) {
        return this.getSellPrices(ecoType, item, amount, sold, false);
    }

    public Map<EcoType, Double> getSellPrices(EcoType ecoType, ItemStack item, int amount, int sold, boolean display) {
        return this.sellPrices.entrySet().stream()
                .filter(e -> ecoType == null || ecoType.equals(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, e -> this.getSellPrice(e.getKey(), item, amount, sold, display), (oldValue, newValue) -> oldValue, LinkedHashMap::new));
    }

    /**
     * Prices an explicit amount instead of the stack's amount and passes sold on to the dynamic
     * pricing provider. Without dynamic pricing, sold has no effect.
     */
    private double getSellPrice(EcoType ecoType, ItemStack item, int amount, int sold, boolean display) {
        double sellPrice = this.sellPrices.get(ecoType);
        sellPrice = item.getType().equals(XMaterial.SPAWNER.parseMaterial()) ? EconomyShopGUI.getInstance().getSpawnerManager().getProvider().getSpawnerSellPrice(item, sellPrice) : sellPrice;
        if (this.dynamicPricing && sellPrice > 0D)
            return EconomyShopGUI.getInstance().getDynamicPricingProvider().getSellPrice(itemPath, sellPrice, amount, sold, display);
        return sellPrice * amount;
    }

    public Map<EcoType, Double> getSellPrices(EcoType ecoType, Player p, int amount, Modifiers modifiers) {
        return this.getSellPrices(ecoType, p, amount, modifiers, false);
    }

    public Map<EcoType, Double> getSellPrices(EcoType ecoType, Player p, int amount, Modifiers modifiers, boolean display) {
        return this.sellPrices.entrySet().stream()
                .filter(e -> ecoType == null || ecoType.equals(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, e -> this.getSellPrice(e.getKey(), p, amount, modifiers, display), (oldValue, newValue) -> oldValue, LinkedHashMap::new));
    }

    /**
     * Computes the same base total as the amount-only variant, then passes that total, not the
     * per-unit price, through getPlayerSellPrice for the player's modifiers and section
     * multiplier.
     */
    private double getSellPrice(EcoType ecoType, Player p, int amount, Modifiers modifiers, boolean display) {
        double sellPrice = this.sellPrices.get(ecoType);
        if (this.dynamicPricing && sellPrice > 0D) {
            double stockPrice = EconomyShopGUI.getInstance().getDynamicPricingProvider().getSellPrice(itemPath, sellPrice, amount, 0, display);
            return getPlayerSellPrice(p, ecoType, stockPrice, modifiers);
        }
        return getPlayerSellPrice(p, ecoType, sellPrice * amount, modifiers);
    }

    public Map<EcoType, Double> getSellPrices(EcoType ecoType, Player p, ItemStack item, Modifiers modifiers) {
        return this.getSellPrices(ecoType, p, item, modifiers, false);
    }

    public Map<EcoType, Double> getSellPrices(EcoType ecoType, Player p, ItemStack item, Modifiers modifiers, boolean display) {
        return this.sellPrices.entrySet().stream()
                .filter(e -> ecoType == null || ecoType.equals(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, e -> this.getSellPrice(e.getKey(), p, item, modifiers, display), (oldValue, newValue) -> oldValue, LinkedHashMap::new));
    }

    /**
     * Combines the spawner adjustment and the stack amount with the player adjustments.
     */
    private double getSellPrice(EcoType ecoType, Player p, ItemStack item, Modifiers modifiers, boolean display) {
        double sellPrice = this.sellPrices.get(ecoType);
        sellPrice = item.getType().equals(XMaterial.SPAWNER.parseMaterial()) ? EconomyShopGUI.getInstance().getSpawnerManager().getProvider().getSpawnerSellPrice(item, sellPrice) : sellPrice;
        if (this.dynamicPricing && sellPrice > 0D) {
            double stockPrice = EconomyShopGUI.getInstance().getDynamicPricingProvider().getSellPrice(itemPath, sellPrice, item.getAmount(), 0, display);
            return getPlayerSellPrice(p, ecoType, stockPrice, modifiers);
        }
        return getPlayerSellPrice(p, ecoType, sellPrice * item.getAmount(), modifiers);
    }

    public Map<EcoType, Double> getSellPrices(EcoType ecoType, Player p, ItemStack item, int amount, int sold, Modifiers modifiers) {
        return this.getSellPrices(ecoType, p, item, amount, sold, modifiers, false);
    }

    public Map<EcoType, Double> getSellPrices(EcoType ecoType, Player p, ItemStack item, int amount, int sold, Modifiers modifiers, boolean display) {
        return this.sellPrices.entrySet().stream()
                .filter(e -> ecoType == null || ecoType.equals(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, e -> this.getSellPrice(e.getKey(), p, item, amount, sold, modifiers, display), (oldValue, newValue) -> oldValue, LinkedHashMap::new));
    }

    /**
     * The fullest variant: spawner adjustment, explicit amount, sold count for dynamic pricing,
     * then player modifiers and multiplier.
     */
    private double getSellPrice(EcoType ecoType, Player p, ItemStack item, int amount, int sold, Modifiers modifiers, boolean display) {
        double sellPrice = this.sellPrices.get(ecoType);
        sellPrice = item.getType().equals(XMaterial.SPAWNER.parseMaterial()) ? EconomyShopGUI.getInstance().getSpawnerManager().getProvider().getSpawnerSellPrice(item, sellPrice) : sellPrice;
        if (this.dynamicPricing && sellPrice > 0D) {
            double stockPrice = EconomyShopGUI.getInstance().getDynamicPricingProvider().getSellPrice(itemPath, sellPrice, amount, sold, display);
            return getPlayerSellPrice(p, ecoType, stockPrice, modifiers);
        }
        return getPlayerSellPrice(p, ecoType, sellPrice * amount, modifiers);
    }

    /**
     * Lists the per-stack prices of all types. When msg is null, separators use the reset color.
     * Otherwise they use the last color in the text before the first %sellPrice%, so separators
     * match the placeholder's surroundings.
     */
    public String formatSellPrices(String msg) {
        String color = ChatColor.RESET.toString();
        if (msg != null)
            color = ChatUtil.getLastColor(msg.split("%sellPrice%")[0]);
        // Uses the fixed per-stack figures, with no dynamic pricing, spawner or player adjustment.
        Map<EcoType, Double> prices = this.getSellPrices();
        StringBuilder builder = new StringBuilder();
        // i counts down so the last entry can be recognised. With three prices A, B and C, A gets
        // no separator, B gets the short separator and C gets the long one, giving for example "A,
        // B and C". An empty map yields an empty string.
        int i = prices.size();
        for (Map.Entry<EcoType, Double> entry : prices.entrySet()) {
            if (i == 1) {
                // A single price is returned on its own, without the leading color.
                if (prices.size() == 1)
                    return EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue());
                builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_LONG.get() : Lang.OR_PRICE_SEPARATOR_LONG.get());
            } else {
                // Skips the separator before the first entry, where i still equals the size.
                if (i != prices.size())
                    builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_SHORT.get() : Lang.OR_PRICE_SEPARATOR_SHORT.get());
                i--;
            }
            builder.append(EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue()));
        }
        return builder.toString();
    }

    public String formatSellPrices(String msg, EcoType ecoType, int amount) {
        return this.formatSellPrices(msg, ecoType, amount, false);
    }

    /**
     * Same joining logic as above, but the color is the last color anywhere in msg, and each price
     * covers the given amount of single units.
     */
    public String formatSellPrices(String msg, EcoType ecoType, int amount, boolean display) {
        String color = ChatColor.RESET.toString();
        if (msg != null)
            color = ChatUtil.getLastColor(msg);
        Map<EcoType, Double> prices = this.getSellPrices(ecoType, amount, display);
        StringBuilder builder = new StringBuilder();
        int i = prices.size();
        for (Map.Entry<EcoType, Double> entry : prices.entrySet()) {
            if (i == 1) {
                if (prices.size() == 1)
                    return EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue());
                builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_LONG.get() : Lang.OR_PRICE_SEPARATOR_LONG.get());
            } else {
                if (i != prices.size())
                    builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_SHORT.get() : Lang.OR_PRICE_SEPARATOR_SHORT.get());
                i--;
            }
            builder.append(EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue()));
        }
        return builder.toString();
    }

    public String formatSellPrices(String msg, EcoType ecoType, ItemStack item) {
        return this.formatSellPrices(msg, ecoType, item, false);
    }

    /**
     * Prices each type for the given stack, including the spawner adjustment and the stack's
     * amount.
     */
    public String formatSellPrices(String msg, EcoType ecoType, ItemStack item, boolean display) {
        String color = ChatColor.RESET.toString();
        if (msg != null)
            color = ChatUtil.getLastColor(msg);
        Map<EcoType, Double> prices = this.getSellPrices(ecoType, item, display);
        StringBuilder builder = new StringBuilder();
        int i = prices.size();
        for (Map.Entry<EcoType, Double> entry : prices.entrySet()) {
            if (i == 1) {
                if (prices.size() == 1)
                    return EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue());
                builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_LONG.get() : Lang.OR_PRICE_SEPARATOR_LONG.get());
            } else {
                if (i != prices.size())
                    builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_SHORT.get() : Lang.OR_PRICE_SEPARATOR_SHORT.get());
                i--;
            }
            builder.append(EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue()));
        }
        return builder.toString();
    }

    public String formatSellPrices(String msg, EcoType ecoType, Player p, int amount, Modifiers modifiers) {
        return this.formatSellPrices(msg, ecoType, p, amount, modifiers, false);
    }

    /**
     * Joins player-adjusted totals for an amount of single units, using the same separators.
     */
    public String formatSellPrices(String msg, EcoType ecoType, Player p, int amount, Modifiers modifiers, boolean display) {
        String color = ChatColor.RESET.toString();
        if (msg != null)
            color = ChatUtil.getLastColor(msg);
        Map<EcoType, Double> prices = this.getSellPrices(ecoType, p, amount, modifiers, display);
        StringBuilder builder = new StringBuilder();
        int i = prices.size();
        for (Map.Entry<EcoType, Double> entry : prices.entrySet()) {
            if (i == 1) {
                if (prices.size() == 1)
                    return EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue());
                builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_LONG.get() : Lang.OR_PRICE_SEPARATOR_LONG.get());
            } else {
                if (i != prices.size())
                    builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_SHORT.get() : Lang.OR_PRICE_SEPARATOR_SHORT.get());
                i--;
            }
            builder.append(EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue()));
        }
        return builder.toString();
    }

    public String formatSellPrices(String msg, EcoType ecoType, Player p, ItemStack item, Modifiers modifiers) {
        return this.formatSellPrices(msg, ecoType, p, item, modifiers, false);
    }

    /**
     * Joins player-adjusted totals for the given stack, including the spawner adjustment.
     */
    public String formatSellPrices(String msg, EcoType ecoType, Player p, ItemStack item, Modifiers modifiers, boolean display) {
        String color = ChatColor.RESET.toString();
        if (msg != null)
            color = ChatUtil.getLastColor(msg);
        Map<EcoType, Double> prices = this.getSellPrices(ecoType, p, item, modifiers, display);
        StringBuilder builder = new StringBuilder();
        int i = prices.size();
        for (Map.Entry<EcoType, Double> entry : prices.entrySet()) {
            if (i == 1) {
                if (prices.size() == 1)
                    return EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue());
                builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_LONG.get() : Lang.OR_PRICE_SEPARATOR_LONG.get());
            } else {
                if (i != prices.size())
                    builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_SHORT.get() : Lang.OR_PRICE_SEPARATOR_SHORT.get());
                i--;
            }
            builder.append(EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue()));
        }
        return builder.toString();
    }

    public String formatSellPrices(String msg, EcoType ecoType, Player p, ItemStack item, int amount, int sold, Modifiers modifiers) {
        return this.formatSellPrices(msg, ecoType, p, item, amount, sold, modifiers, false);
    }

    /**
     * Joins player-adjusted totals for an explicit amount, with the sold count passed to dynamic
     * pricing.
     */
    public String formatSellPrices(String msg, EcoType ecoType, Player p, ItemStack item, int amount, int sold, Modifiers modifiers, boolean display) {
        String color = ChatColor.RESET.toString();
        if (msg != null)
            color = ChatUtil.getLastColor(msg);
        Map<EcoType, Double> prices = this.getSellPrices(ecoType, p, item, amount, sold, modifiers, display);
        StringBuilder builder = new StringBuilder();
        int i = prices.size();
        for (Map.Entry<EcoType, Double> entry : prices.entrySet()) {
            if (i == 1) {
                if (prices.size() == 1)
                    return EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue());
                builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_LONG.get() : Lang.OR_PRICE_SEPARATOR_LONG.get());
            } else {
                if (i != prices.size())
                    builder.append(color).append(this.all ? Lang.AND_PRICE_SEPARATOR_SHORT.get() : Lang.OR_PRICE_SEPARATOR_SHORT.get());
                i--;
            }
            builder.append(EconomyShopGUI.getInstance().formatPrice(entry.getKey(), entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * Modifiers run in iteration order, each receiving the previous result, so a later modifier
     * works on an already changed price. A null modifiers argument skips straight to the
     * multiplier step. The section multiplier applies only when multipliers are enabled globally
     * and this section has one.
     */
    private double getPlayerSellPrice(Player player, EcoType ecoType, double price, Modifiers modifiers) {
        if (modifiers != null) {
            for (PriceModifier modifier : modifiers) {
                price = modifier.modify(player, price);
            }
        }
        if (EconomyShopGUI.getInstance().multipliers && EconomyShopGUI.getInstance().hasMultiplier(section)) {
            price = CalculateAmount.calculateMultiplier(player, ecoType, section, price);
        }
        return price;
    }

    /**
     * Splits itemPath at its first dot into the shop name and the rest. Category shops keep items
     * under "pages.", so "shop.x.y" becomes "pages.x.y" for them and "x.y" otherwise. An itemPath
     * without a dot makes path[1] throw ArrayIndexOutOfBoundsException.
     */
    private String getItemLoc() {
        String[] path = this.itemPath.split("\\.", 2);
        return (EconomyShopGUI.getInstance().getShopType(path[0]) == ShopType.CATEGORY ? "pages." : "") + path[1];
    }
}
