/*
 * Accumulates a running item count and a single Double price total for transactions, changing
 * itself in place and returning itself from each add method so calls chain. Prices given as Object
 * are cast to Double, so a map price from AdvancedCache throws ClassCastException.
 */
package me.dramerio.economyshopgui.util.cache;

import java.util.Objects;

import me.dramerio.economyshopgui.util.Sold;

/**
 * This class stores the amount and price of a transactions<br>
 * For transactions done with multiple {@code EcoType} see {@link AdvancedCache}<br>
 */
public class SimpleCache implements Sold {
    private Integer amount;
    /**
     * Boxed, so a null price from the constructor makes any addition throw NullPointerException on
     * unboxing.
     */
    private Double price;

    public SimpleCache(Integer amount, Double price) {
        this.amount = amount;
        this.price = price;
    }

    public Integer getAmount() {
        return this.amount;
    }

    public Double getPrice() {
        return this.price;
    }

    @Override
    public Sold addValues(int amount, Object price) {
        this.amount += amount;
        // Example: amount 3 and price 4.5, plus 2 and 2.0, give amount 5 and price 6.5.
        this.price += (Double) price;
        return this;
    }

    @Override
    public Sold addValue(Sold sold) {
        this.amount += sold.getAmount();
        this.price += (Double) sold.getPrice();
        return this;
    }

    @Override
    public Sold addAmount(int amount) {
        this.amount += amount;
        return this;
    }

    @Override
    public Sold addPrice(Object price) {
        this.price += (Double) price;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SimpleCache cache = (SimpleCache) o;
        // Double.equals compares exact values, so totals that differ only by rounding, such as 0.1
        // + 0.2 against 0.3, are unequal.
        return this.amount.equals(cache.amount) && this.price.equals(cache.price);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.amount, this.price);
    }
}
