/*
 * Serializer choices; isBukkit is true for both BUKKIT constants.
 */
package me.dramerio.economyshopgui.util.serializer;

public enum SerializerType {
    BUKKIT,
    BUKKIT_V2,
    ADVENTURE,
    CUSTOM_V1,
    CUSTOM_V2;

    final SerializerType type = this;

    public boolean isBukkit() {
        return this == BUKKIT || this == BUKKIT_V2;
    }
}
