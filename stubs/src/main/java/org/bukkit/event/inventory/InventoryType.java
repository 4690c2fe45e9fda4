// Stand-in of the game server's API (Bukkit): kinds of inventories, and kinds of slots in them.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), PLAYER(36), ANVIL(3);

    private final int defaultSize;

    InventoryType(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public int getDefaultSize() {
        return defaultSize;
    }

    public enum SlotType {
        RESULT, CONTAINER, QUICKBAR, OUTSIDE
    }
}
