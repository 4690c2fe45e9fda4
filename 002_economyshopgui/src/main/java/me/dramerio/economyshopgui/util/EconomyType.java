package me.dramerio.economyshopgui.util;

/**
 * The economy plugins that prices can be paid through.
 */
public enum EconomyType {
    TNE
}
