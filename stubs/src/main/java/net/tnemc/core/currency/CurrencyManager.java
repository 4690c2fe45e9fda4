// Stand-in of TheNewEconomy's API: the currencies by identifier; the first is the default.
package net.tnemc.core.currency;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CurrencyManager {
    private final Map<String, Currency> currencies = new LinkedHashMap<>();

    public CurrencyManager(Currency... currencies) {
        for (Currency c : currencies) this.currencies.put(c.getIdentifier(), c);
    }

    /** Empty for a name that no currency has, null and "" included. */
    public Optional<Currency> findCurrency(String identifier) {
        return Optional.ofNullable(identifier == null ? null : currencies.get(identifier));
    }

    public Currency getDefaultCurrency() {
        return currencies.values().iterator().next();
    }
}
