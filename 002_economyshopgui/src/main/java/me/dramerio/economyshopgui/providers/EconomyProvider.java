package me.dramerio.economyshopgui.providers;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.util.EcoType;
import me.dramerio.economyshopgui.util.exceptions.EconomyLoadException;

import org.bukkit.OfflinePlayer;

/**
 * An economy plugin that holds the players' money.
 */
public interface EconomyProvider {

    /**
     * Hooks into the economy plugin. When that plugin is not enabled yet, doWait() stays true until
     * the provider has tried again and called EcoHandler.mayContinue().
     */
    void setup(EconomyShopGUI plugin) throws EconomyLoadException;

    double getBalance(OfflinePlayer p);

    void depositBalance(OfflinePlayer p, double amount);

    void withdrawBalance(OfflinePlayer p, double amount);

    EcoType getType();

    /** The format of an amount other than one, with %price% for the amount. */
    String getPlural();

    /** The format of an amount of one, with %price% for the amount. */
    String getSingular();

    String getFriendly();

    /** False when the currency has whole amounts only. */
    boolean isDecimal();

    boolean doWait();

    String formatPrice(double price);
}
