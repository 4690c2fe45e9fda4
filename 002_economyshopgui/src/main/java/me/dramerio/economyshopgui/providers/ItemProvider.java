/*
 * Contract for an item plugin hook: its type, whether its items are loaded, and lookup from id to
 * stack and back.
 */
package me.dramerio.economyshopgui.providers;

import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.inventory.ItemStack;

public interface ItemProvider {

    ItemProviderType getType();

    boolean isReady();

    ItemStack getItem(String id) throws ItemLoadException;

    String getItem(ItemStack item);
}
