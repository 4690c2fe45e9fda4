package me.dramerio.economyshopgui.objects.shops;

/**
 * A category shows all of its items on its pages; a rotating shop shows a changing selection.
 */
public enum ShopType {
    CATEGORY,
    ROTATING
}
