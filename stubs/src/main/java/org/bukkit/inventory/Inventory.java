// Stand-in of the game server's API (Bukkit): an inventory, its holder, title and slots.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/**
 * A class here, whereas Bukkit's Inventory is an interface whose inventories come from
 * Bukkit.createInventory, which rejects a chest size that is not a multiple of nine; this
 * constructor checks no size.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] contents;

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public boolean isEmpty() {
        for (ItemStack item : contents) if (item != null) return false;
        return true;
    }

    public void clear() {
        java.util.Arrays.fill(contents, null);
    }

    /** Tops up similar stacks, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        // A null argument throws NullPointerException here, where Bukkit rejects it with
        // IllegalArgumentException.
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            int max = items[i].getMaxStackSize();
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                if (contents[slot] != null && contents[slot].isSimilar(items[i]) && contents[slot].getAmount() < max) {
                    int move = Math.min(left, max - contents[slot].getAmount());
                    contents[slot].setAmount(contents[slot].getAmount() + move);
                    left -= move;
                }
            }
            for (int slot = 0; slot < contents.length && left > 0; slot++) {
                if (contents[slot] == null) {
                    ItemStack stack = new ItemStack(items[i]);
                    stack.setAmount(Math.min(left, max));
                    contents[slot] = stack;
                    left -= stack.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = new ItemStack(items[i]);
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** The title, then one line per filled slot: slot, material, amount, name and lore (console server). */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add("\"" + ChatColor.stripColor(title) + "\" (" + contents.length + " slots)");
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item == null) continue;
            StringBuilder line = new StringBuilder("  " + i + ": " + item.getType() + (item.getDurability() != 0 ? ":" + item.getDurability() : "") + " x" + item.getAmount());
            org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) line.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
            if (meta.hasLore()) for (String l : meta.getLore()) line.append(" | ").append(ChatColor.stripColor(l));
            lines.add(line.toString());
        }
        return lines;
    }
}
