// Stand-in of the game server's API (Bukkit): a key of the game's namespace, e.g. minecraft:speed;
// a key holds only lower-case letters, digits, '.', '_', '-' and '/'.
package org.bukkit;

public final class NamespacedKey {
    private final String key;

    private NamespacedKey(String key) {
        if (!key.matches("[a-z0-9._/-]+")) throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(key);
    }

    public String getKey() {
        return key;
    }
}
