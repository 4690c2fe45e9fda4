package me.dramerio.economyshopgui.util;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.mappings.ClickAction;
import me.dramerio.economyshopgui.providers.DynamicPricingProvider;
import me.dramerio.economyshopgui.providers.EconomyProvider;
import me.dramerio.economyshopgui.providers.LimitedSellProvider;
import me.dramerio.economyshopgui.providers.LimitedStockProvider;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Buying and selling a shop item, in the item's economy, within its stock and sell limits.
 */
public class Transaction {

    /**
     * Whether the player buys or sells.
     */
    public enum Mode {
        BUY,
        SELL
    }

    /**
     * What a click on a shop item does, on whatever screen shows it: BUY buys one stack (the item's
     * stack-size), SELL sells one stack (or what the player holds when that is less), SELL_ALL all
     * of the item that the player holds. The player is told why a trade is refused.
     *
     * @return whether the trade was made
     */
    public static boolean trade(Player p, ShopItem shopItem, ClickAction action) {
        if (shopItem.hasItemError() || shopItem.isDisplayItem()) return false;
        switch (action) {
            case BUY:
                return buy(p, shopItem);
            case SELL:
                return sell(p, shopItem, shopItem.getStackSize());
            case SELL_ALL:
                return sell(p, shopItem, Integer.MAX_VALUE);
            default:
                return false;
        }
    }

    private static boolean buy(Player p, ShopItem shopItem) {
        EconomyShopGUI plugin = EconomyShopGUI.getInstance();
        EconomyProvider economy = plugin.getEcoHandler().getEcon(shopItem.getEcoType());
        LimitedStockProvider stock = plugin.getLimitedStockProvider();
        ItemStack item = shopItem.getItemToGive();
        double price = shopItem.getBuyPrice();
        Lang refusal = price < 0 ? Lang.ITEM_CANNOT_BE_BOUGHT
                : !shopItem.hasPermission(p, "shop", true) ? Lang.NO_ITEM_PERMISSION
                : economy.getBalance(p) < price ? Lang.INSUFFICIENT_MONEY
                : room(p, item) < item.getAmount() ? Lang.NOT_ENOUGH_SPACE_INSIDE_INVENTORY
                : stock != null && stock.getStock(shopItem, p.getUniqueId()) < item.getAmount() ? Lang.OUT_OF_STOCK : null;
        if (refusal != null) {
            p.sendMessage(refusal.get());
            return false;
        }
        economy.withdrawBalance(p, price);
        p.getInventory().addItem(new ItemStack(item));
        if (stock != null) stock.buyItems(shopItem, p.getUniqueId(), item.getAmount());
        DynamicPricingProvider dynamicPricing = plugin.getDynamicPricingProvider();
        if (dynamicPricing != null) dynamicPricing.buyItems(shopItem.getItemPath(), item.getAmount());
        p.sendMessage(confirmation(Lang.PAY_CONFIRMATION, item, item.getAmount(), plugin.formatPrice(shopItem.getEcoType(), price)));
        return true;
    }

    /**
     * Sells at most the given amount of what the player holds of the item, and no more than its sell
     * limit leaves. Prices are per stack, so a part of a stack sells for its part of the price.
     */
    private static boolean sell(Player p, ShopItem shopItem, int most) {
        EconomyShopGUI plugin = EconomyShopGUI.getInstance();
        LimitedSellProvider limits = plugin.getLimitedSellProvider();
        ItemStack item = shopItem.getItemToGive();
        int amount = Math.min(most, take(p, item, 0));
        int limit = limits == null ? Integer.MAX_VALUE : limits.getItemLimit(shopItem, p.getUniqueId(), true);
        Lang refusal = shopItem.getSellPrice() < 0 ? Lang.ITEM_CANNOT_BE_SOLD
                : amount == 0 ? Lang.NO_ITEM_TO_BE_SOLD
                : limit <= 0 ? Lang.REACHED_SELL_LIMIT : null;
        if (refusal != null) {
            p.sendMessage(refusal.get());
            return false;
        }
        amount = Math.min(amount, limit);
        take(p, item, amount);
        double price = shopItem.getSellPrice() / shopItem.getStackSize() * amount;
        plugin.getEcoHandler().getEcon(shopItem.getEcoType()).depositBalance(p, price);
        if (limits != null) limits.sellItems(shopItem, p.getUniqueId(), amount, true);
        DynamicPricingProvider dynamicPricing = plugin.getDynamicPricingProvider();
        if (dynamicPricing != null) dynamicPricing.sellItems(shopItem.getItemPath(), amount);
        p.sendMessage(confirmation(Lang.SELL_CONFIRMATION, item, amount, plugin.formatPrice(shopItem.getEcoType(), price)));
        return true;
    }

    private static String confirmation(Lang message, ItemStack item, int amount, String price) {
        return message.get().replace("%amount%", String.valueOf(amount)).replace("%material%", item.getType().toString().toLowerCase())
                .replace("%amounttopay%", price);
    }

    /**
     * Counts the items like the given one in the player's 36 storage slots, and takes up to amount
     * of them.
     */
    private static int take(Player p, ItemStack item, int amount) {
        int count = 0;
        for (int slot = 0; slot < 36; slot++) {
            ItemStack held = p.getInventory().getItem(slot);
            if (held == null || !held.isSimilar(item)) continue;
            count += held.getAmount();
            int taken = Math.min(amount, held.getAmount());
            amount -= taken;
            held.setAmount(held.getAmount() - taken);
            if (held.getAmount() == 0) p.getInventory().setItem(slot, null);
        }
        return count;
    }

    /**
     * How many of the item the player's 36 storage slots can still take.
     */
    private static int room(Player p, ItemStack item) {
        int room = 0;
        for (int slot = 0; slot < 36; slot++) {
            ItemStack held = p.getInventory().getItem(slot);
            if (held == null) room += item.getMaxStackSize();
            else if (held.isSimilar(item)) room += Math.max(0, item.getMaxStackSize() - held.getAmount());
        }
        return room;
    }
}
