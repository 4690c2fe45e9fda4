package me.dramerio.economyshopgui.providers.economys.formatter;

import java.util.Locale;

import me.dramerio.economyshopgui.providers.EconomyProvider;

public class PriceFormatter {

    /**
     * The format of prices paid in the given currency of an economy ("tne" and the currency's key).
     */
    public static Format getFormatter(String economy, String key) {
        return new Format();
    }

    public static class Format {

        /**
         * Writes the amount with thousands separators, with two decimals unless the currency has
         * whole amounts only, into the provider's singular format for one and its plural otherwise.
         */
        public String format(EconomyProvider provider, double price) {
            String amount = String.format(Locale.ENGLISH, provider.isDecimal() ? "%,.2f" : "%,.0f", price);
            return (price == 1 ? provider.getSingular() : provider.getPlural()).replace("%price%", amount);
        }
    }
}
