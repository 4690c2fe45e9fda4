/*
 * Accumulates a running item count and a per-EcoType price total for transactions, changing itself
 * in place. Each add method returns this same instance, so calls can be chained. Prices, whether
 * given directly or taken from another Sold, are cast to Map<EcoType, Double> and merged key by
 * key, with a type not yet present starting at 0.0. The map passed to the constructor is stored
 * and changed directly, so the caller's map sees every merge.
 */
package me.dramerio.economyshopgui.util.cache;

import java.util.Map;
import java.util.Objects;

import me.dramerio.economyshopgui.util.EcoType;
import me.dramerio.economyshopgui.util.Sold;

/**
 * This class stores the amount and {@code EcoType} amount of a transactions<br>
 * For transactions done with one {@link EcoType} see {@link SimpleCache}<br>
 */
public class AdvancedCache implements Sold {
    private Integer amount;
    /**
     * Holds totals keyed by EcoType; getPrice hands out this same map rather than a copy.
     */
    private final Map<EcoType, Double> prices;

    public AdvancedCache(Integer amount, Map<EcoType, Double> prices) {
        this.amount = amount;
        this.prices = prices;
    }

    public Integer getAmount() {
        return this.amount;
    }

    public Map<EcoType, Double> getPrice() {
        return this.prices;
    }

    @Override
    public Sold addValues(int amount, Object price) {
        // A null amount from the constructor throws NullPointerException when unboxed here.
        // Example merge: prices {A=2.0} plus {A=1.5, B=3.0} become {A=3.5, B=3.0}.
        this.amount += amount;
        ((Map<EcoType, Double>) price).forEach((type, d) -> this.prices.put(type, this.prices.getOrDefault(type, 0.0D) + d));
        return this;
    }

    @Override
    public Sold addValue(Sold sold) {
        // The other Sold must hold a Map price; passing a SimpleCache fails the cast with
        // ClassCastException after the amount was already added.
        this.amount += sold.getAmount();
        ((Map<EcoType, Double>) sold.getPrice()).forEach((type, d) -> this.prices.put(type, this.prices.getOrDefault(type, 0.0D) + d));
        return this;
    }

    @Override
    public Sold addAmount(int amount) {
        this.amount += amount;
        return this;
    }

    @Override
    public Sold addPrice(Object price) {
        ((Map<EcoType, Double>) price).forEach((type, d) -> this.prices.put(type, this.prices.getOrDefault(type, 0.0D) + d));
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdvancedCache cache = (AdvancedCache) o;
        // Compares the count and the whole map, so caches with the same totals are equal however
        // they were built.
        return this.amount.equals(cache.amount) && this.prices.equals(cache.prices);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.amount, this.prices);
    }
}
