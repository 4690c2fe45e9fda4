// Stand-in of the game server's API (Bukkit): the status effects of 1.12, with their ids, keys and colours.
package org.bukkit.potion;

import java.util.Locale;

import org.bukkit.Color;
import org.bukkit.NamespacedKey;

public enum PotionEffectType {
    SPEED(1, 0x7CAFC6), SLOW(2, 0x5A6C81), FAST_DIGGING(3, 0xD9C043), SLOW_DIGGING(4, 0x4A4217), INCREASE_DAMAGE(5, 0x932423),
    HEAL(6, 0xF82423), HARM(7, 0x430A09), JUMP(8, 0x22FF4C), CONFUSION(9, 0x551D4A), REGENERATION(10, 0xCD5CAB),
    DAMAGE_RESISTANCE(11, 0x99453A), FIRE_RESISTANCE(12, 0xE49A3A), WATER_BREATHING(13, 0x2E5299), INVISIBILITY(14, 0x7F8392),
    BLINDNESS(15, 0x1F1F23), NIGHT_VISION(16, 0x1F1FA1), HUNGER(17, 0x587653), WEAKNESS(18, 0x484D48), POISON(19, 0x4E9331),
    WITHER(20, 0x352A27), HEALTH_BOOST(21, 0xF87D23), ABSORPTION(22, 0x2552A5), SATURATION(23, 0xF82423), GLOWING(24, 0x94A061),
    LEVITATION(25, 0xCEFFFF), LUCK(26, 0x339900), UNLUCK(27, 0xC0A44D);

    private final int id;
    private final Color color;

    PotionEffectType(int id, int rgb) {
        this.id = id;
        this.color = Color.fromRGB(rgb);
    }

    public int getId() {
        return id;
    }

    public Color getColor() {
        return color;
    }

    /** The type of that key (e.g. minecraft:instant_health, HEAL); null for none. */
    public static PotionEffectType getByKey(NamespacedKey key) {
        // Only the key's path is compared, so any namespace matches; Bukkit looks up the whole
        // namespaced key.
        for (PotionEffectType type : values()) if (type.key().equals(key.getKey())) return type;
        return null;
    }

    private String key() {
        switch (this) {
            case SLOW: return "slowness";
            case FAST_DIGGING: return "haste";
            case SLOW_DIGGING: return "mining_fatigue";
            case INCREASE_DAMAGE: return "strength";
            case HEAL: return "instant_health";
            case HARM: return "instant_damage";
            case JUMP: return "jump_boost";
            case CONFUSION: return "nausea";
            case DAMAGE_RESISTANCE: return "resistance";
            default: return name().toLowerCase(Locale.ROOT);
        }
    }

    public static PotionEffectType getById(int id) {
        for (PotionEffectType type : values()) if (type.id == id) return type;
        return null;
    }
}
