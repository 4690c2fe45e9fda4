/*
 * Pairs each brewable potion's base potion and long or strong flags with the effect it gives, so a
 * potion can be described either way. Every lookup walks values() in declaration order and takes
 * the first or nearest entry, so that order decides ties and which entry counts as the plain one.
 */
package me.dramerio.economyshopgui.util;

import java.util.Optional;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

/**
 * The brewable potions: their base potion (1.9 and later) and the effect they give (1.8), with its
 * duration in ticks and its amplifier.
 */
public enum PotionTypes {
    NIGHT_VISION(PotionType.NIGHT_VISION, false, false, PotionEffectType.NIGHT_VISION, 3600, 0),
    LONG_NIGHT_VISION(PotionType.NIGHT_VISION, true, false, PotionEffectType.NIGHT_VISION, 9600, 0),
    INVISIBILITY(PotionType.INVISIBILITY, false, false, PotionEffectType.INVISIBILITY, 3600, 0),
    LONG_INVISIBILITY(PotionType.INVISIBILITY, true, false, PotionEffectType.INVISIBILITY, 9600, 0),
    LEAPING(PotionType.JUMP, false, false, PotionEffectType.JUMP, 3600, 0),
    LONG_LEAPING(PotionType.JUMP, true, false, PotionEffectType.JUMP, 9600, 0),
    STRONG_LEAPING(PotionType.JUMP, false, true, PotionEffectType.JUMP, 1800, 1),
    FIRE_RESISTANCE(PotionType.FIRE_RESISTANCE, false, false, PotionEffectType.FIRE_RESISTANCE, 3600, 0),
    LONG_FIRE_RESISTANCE(PotionType.FIRE_RESISTANCE, true, false, PotionEffectType.FIRE_RESISTANCE, 9600, 0),
    SWIFTNESS(PotionType.SPEED, false, false, PotionEffectType.SPEED, 3600, 0),
    LONG_SWIFTNESS(PotionType.SPEED, true, false, PotionEffectType.SPEED, 9600, 0),
    STRONG_SWIFTNESS(PotionType.SPEED, false, true, PotionEffectType.SPEED, 1800, 1),
    SLOWNESS(PotionType.SLOWNESS, false, false, PotionEffectType.SLOW, 1800, 0),
    LONG_SLOWNESS(PotionType.SLOWNESS, true, false, PotionEffectType.SLOW, 4800, 0),
    WATER_BREATHING(PotionType.WATER_BREATHING, false, false, PotionEffectType.WATER_BREATHING, 3600, 0),
    LONG_WATER_BREATHING(PotionType.WATER_BREATHING, true, false, PotionEffectType.WATER_BREATHING, 9600, 0),
    /**
     * Instant effects have no lasting time, so their duration of 1 only fills the field.
     */
    HEALING(PotionType.INSTANT_HEAL, false, false, PotionEffectType.HEAL, 1, 0),
    STRONG_HEALING(PotionType.INSTANT_HEAL, false, true, PotionEffectType.HEAL, 1, 1),
    HARMING(PotionType.INSTANT_DAMAGE, false, false, PotionEffectType.HARM, 1, 0),
    STRONG_HARMING(PotionType.INSTANT_DAMAGE, false, true, PotionEffectType.HARM, 1, 1),
    POISON(PotionType.POISON, false, false, PotionEffectType.POISON, 900, 0),
    LONG_POISON(PotionType.POISON, true, false, PotionEffectType.POISON, 1800, 0),
    STRONG_POISON(PotionType.POISON, false, true, PotionEffectType.POISON, 432, 1),
    REGENERATION(PotionType.REGEN, false, false, PotionEffectType.REGENERATION, 900, 0),
    LONG_REGENERATION(PotionType.REGEN, true, false, PotionEffectType.REGENERATION, 1800, 0),
    STRONG_REGENERATION(PotionType.REGEN, false, true, PotionEffectType.REGENERATION, 450, 1),
    STRENGTH(PotionType.STRENGTH, false, false, PotionEffectType.INCREASE_DAMAGE, 3600, 0),
    LONG_STRENGTH(PotionType.STRENGTH, true, false, PotionEffectType.INCREASE_DAMAGE, 9600, 0),
    STRONG_STRENGTH(PotionType.STRENGTH, false, true, PotionEffectType.INCREASE_DAMAGE, 1800, 1),
    WEAKNESS(PotionType.WEAKNESS, false, false, PotionEffectType.WEAKNESS, 1800, 0),
    LONG_WEAKNESS(PotionType.WEAKNESS, true, false, PotionEffectType.WEAKNESS, 4800, 0),
    /**
     * LUCK has no long or strong entry, so a legacy lookup for LUCK with either flag set finds
     * nothing.
     */
    LUCK(PotionType.LUCK, false, false, PotionEffectType.LUCK, 6000, 0);

    private final PotionType potionType;
    /**
     * No entry sets both flags, so a potion that is both extended and upgraded has no entry.
     */
    private final boolean extended, upgraded;
    private final PotionEffectType effectType;
    private final int duration, amplifier;

    PotionTypes(PotionType potionType, boolean extended, boolean upgraded, PotionEffectType effectType, int duration, int amplifier) {
        this.potionType = potionType;
        this.extended = extended;
        this.upgraded = upgraded;
        this.effectType = effectType;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionType parsePotionType() {
        return this.potionType;
    }

    public boolean isExtended() {
        return this.extended;
    }

    public boolean isUpgraded() {
        return this.upgraded;
    }

    public PotionEffectType parsePotionEffectType() {
        return this.effectType;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getAmplifier() {
        return this.amplifier;
    }

    /**
     * The potion giving that effect: the one of the same amplifier and the nearest duration, else
     * null when no potion gives the effect.
     */
    public static PotionTypes matchPotionType(PotionEffect effect) {
        // The first entry with the effect is taken; a later one replaces it only when it has the
        // effect's amplifier and either the current match does not or this one's duration is
        // strictly nearer. For SPEED, amplifier 0 and 9000 ticks: SWIFTNESS first, then
        // LONG_SWIFTNESS (600 off against 5400), while STRONG_SWIFTNESS is skipped for its
        // amplifier. When no entry has the amplifier, the first declared entry stays; equal
        // distances keep the earlier one.
        PotionTypes match = null;
        for (PotionTypes type : values()) {
            if (type.effectType != effect.getType()) continue;
            if (match == null || (type.amplifier == effect.getAmplifier()
                    && (match.amplifier != effect.getAmplifier() || Math.abs(type.duration - effect.getDuration()) < Math.abs(match.duration - effect.getDuration()))))
                match = type;
        }
        return match;
    }

    /**
     * The plain potion (neither extended nor upgraded) of the base potion of that name, e.g. SPEED.
     */
    public static Optional<PotionTypes> getFromType(String type) {
        // Takes the first entry with that base name, ignoring case; each base potion's plain entry
        // is declared before its long and strong ones, so reordering the entries would change the
        // result.
        for (PotionTypes potion : values())
            if (potion.potionType.name().equalsIgnoreCase(type)) return Optional.of(potion);
        return Optional.empty();
    }

    public static Optional<PotionTypes> matchPotionDataLegacy(PotionType type, boolean extended, boolean upgraded) {
        // All three must match exactly; there is no nearest fallback.
        for (PotionTypes potion : values())
            if (potion.potionType == type && potion.extended == extended && potion.upgraded == upgraded) return Optional.of(potion);
        return Optional.empty();
    }
}
