// Stand-in of TheNewEconomy, the economy plug-in: the console server adds it as the enabled plug-in
// "TheNewEconomy", with a default currency "USD" and a second currency "gold".
package net.tnemc.core;

import net.tnemc.core.api.TNEAPI;
import net.tnemc.core.currency.Currency;
import net.tnemc.core.currency.CurrencyManager;
import org.bukkit.plugin.java.JavaPlugin;

public class TNECore extends JavaPlugin {
    private static TNECore instance;
    private final CurrencyManager currencies = new CurrencyManager(
            new Currency("USD", 2, "$", "$"), new Currency("gold", 0, "Gold Coin", "Gold Coins"));
    private final TNEAPI api = new TNEAPI(currencies);
    private final EconomyManager eco = new EconomyManager(currencies);

    @Override
    public void onEnable() {
        instance = this;
    }

    @Override
    public void onDisable() {
        instance = null;
    }

    /** Null until the plug-in is enabled. */
    public static TNEAPI api() {
        return instance == null ? null : instance.api;
    }

    public static EconomyManager eco() {
        return instance == null ? null : instance.eco;
    }
}
