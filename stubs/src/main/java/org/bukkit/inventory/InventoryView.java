// Stand-in of the game server's API (Bukkit): what a player has open: an inventory above its own.
// Raw slots count the top inventory first, then the player's (main slots 9-35, then the hot bar 0-8).
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public Player getPlayer() {
        return player;
    }

    public String getTitle() {
        return top.getTitle();
    }

    /** The inventory that holds the raw slot, or null outside the view. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + 36) return null;
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }
}
