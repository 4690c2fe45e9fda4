// Stand-in of the game server's API (Bukkit): an inventory and its holder.
package org.bukkit.inventory;

public class Inventory {
    private final InventoryHolder holder;

    public Inventory(InventoryHolder holder) {
        this.holder = holder;
    }

    public InventoryHolder getHolder() {
        return holder;
    }
}
