package me.dramerio.economyshopgui.objects.mappings;

/**
 * What a click on a shop item does.
 */
public enum ClickAction {
    BUY,
    SELL,
    SELL_ALL,
    NONE
}
