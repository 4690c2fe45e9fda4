package me.dramerio.economyshopgui.util;

/**
 * Two values held together, such as an amount and its restock time.
 */
public class SimplePair<K, V> {

    public final K key;
    public final V value;

    public SimplePair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
