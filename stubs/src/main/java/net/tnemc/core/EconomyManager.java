// Stand-in of TheNewEconomy's API: the economy, reached through TNECore.eco().
package net.tnemc.core;

import net.tnemc.core.currency.CurrencyManager;

public class EconomyManager {
    private final CurrencyManager currencies;

    EconomyManager(CurrencyManager currencies) {
        this.currencies = currencies;
    }

    public CurrencyManager currency() {
        return currencies;
    }
}
