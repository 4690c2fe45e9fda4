// Stand-in of TheNewEconomy's API: holdings per account and currency, kept in memory. The world is
// not used: every world shares the holdings.
package net.tnemc.core.api;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.tnemc.core.currency.Currency;
import net.tnemc.core.currency.CurrencyManager;

public class TNEAPI {
    private final CurrencyManager currencies;
    private final Map<String, Map<String, BigDecimal>> holdings = new HashMap<>();

    public TNEAPI(CurrencyManager currencies) {
        this.currencies = currencies;
    }

    public Currency getDefaultCurrency() {
        return currencies.getDefaultCurrency();
    }

    /** Zero for an account without holdings, and for a currency that does not exist. */
    public synchronized BigDecimal getHoldings(String identifier, String world, String currency) {
        return holdings.getOrDefault(identifier, Map.of()).getOrDefault(currency, BigDecimal.ZERO);
    }

    /** False, and nothing changes, when the currency does not exist. */
    public synchronized boolean addHoldings(String identifier, String world, String currency, BigDecimal amount, String pluginName) {
        Optional<Currency> cur = currencies.findCurrency(currency);
        if (!cur.isPresent()) return false;
        holdings.computeIfAbsent(identifier, k -> new HashMap<>()).merge(currency, amount, BigDecimal::add);
        return true;
    }

    /** Takes the amount; false, and nothing changes, when the currency does not exist. */
    public synchronized boolean removeHoldings(String identifier, String world, String currency, BigDecimal amount, String pluginName) {
        return addHoldings(identifier, world, currency, amount.negate(), pluginName);
    }
}
