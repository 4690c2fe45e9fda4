package me.dramerio.economyshopgui.util;

/**
 * This class is used for mainly caching stores the amount and {@code EcoType} amount of a transactions<br>
 * For transactions done with one {@link EcoType} see {@link SimpleCache}<br>
 * Transactions done with multiple {@link EcoType} see {@link AdvancedCache}<br>
 */
public interface Sold {
    Integer getAmount();
    /**
     * SimpleCache returns a Double and AdvancedCache a Map; passing one kind to the other throws
     * ClassCastException.
     */
    Object getPrice();
    Sold addValues(int amount, Object price);
    Sold addValue(Sold sold);
    Sold addAmount(int amount);
    Sold addPrice(Object price);
    boolean equals(Object obj);
    int hashCode();
}
