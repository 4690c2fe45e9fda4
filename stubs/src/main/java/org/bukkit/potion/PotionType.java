// Stand-in of the game server's API (Bukkit): the base potions of 1.12 and their effects.
package org.bukkit.potion;

public enum PotionType {
    UNCRAFTABLE(null), WATER(null), MUNDANE(null), THICK(null), AWKWARD(null), NIGHT_VISION(PotionEffectType.NIGHT_VISION),
    INVISIBILITY(PotionEffectType.INVISIBILITY), JUMP(PotionEffectType.JUMP), FIRE_RESISTANCE(PotionEffectType.FIRE_RESISTANCE),
    SPEED(PotionEffectType.SPEED), SLOWNESS(PotionEffectType.SLOW), WATER_BREATHING(PotionEffectType.WATER_BREATHING),
    INSTANT_HEAL(PotionEffectType.HEAL), INSTANT_DAMAGE(PotionEffectType.HARM), POISON(PotionEffectType.POISON),
    REGEN(PotionEffectType.REGENERATION), STRENGTH(PotionEffectType.INCREASE_DAMAGE), WEAKNESS(PotionEffectType.WEAKNESS),
    LUCK(PotionEffectType.LUCK);

    private final PotionEffectType effect;

    PotionType(PotionEffectType effect) {
        this.effect = effect;
    }

    /** Null for the potions without an effect (water, awkward, ...). */
    public PotionEffectType getEffectType() {
        return effect;
    }
}
