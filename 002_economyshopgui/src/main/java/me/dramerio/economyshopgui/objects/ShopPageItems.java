package me.dramerio.economyshopgui.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * The items of one shop page by slot, and the item location at each slot (null where it is empty).
 */
public class ShopPageItems {

    private final Map<Integer, ItemStack> items;
    private final List<String> itemOrder;
    private final String section;
    private final int size;

    /**
     * An empty page of a section that has none.
     */
    public ShopPageItems(String section) {
        this(new HashMap<>(), new ArrayList<>(), section, 9);
    }

    public ShopPageItems(Map<Integer, ItemStack> items, List<String> itemOrder, String section, int size) {
        this.items = items;
        this.itemOrder = new ArrayList<>(itemOrder);
        this.section = section;
        this.size = size;
    }

    /**
     * A copy, for the lore of one player.
     */
    public Map<Integer, ItemStack> getItems() {
        return new HashMap<>(this.items);
    }

    public List<String> getItemOrder() {
        return this.itemOrder;
    }

    /** The location of the item at the slot, null for an empty slot. */
    public String getItem(int slot) {
        return slot < this.itemOrder.size() ? this.itemOrder.get(slot) : null;
    }

    public int getSize() {
        return this.size;
    }

    public void setItem(int slot, ItemStack item) {
        this.items.put(slot, item);
    }

    public void addItem(String itemLoc) {
        this.itemOrder.add(itemLoc);
    }
}
