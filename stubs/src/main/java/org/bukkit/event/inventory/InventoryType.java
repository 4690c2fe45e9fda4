// Stand-in of the game server's API (Bukkit): kinds of inventories, and kinds of slots in them.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, ANVIL;

    public enum SlotType {
        RESULT, CONTAINER, QUICKBAR, OUTSIDE
    }
}
