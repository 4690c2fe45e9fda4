// Stand-in of the game server's API (Bukkit): what owns an inventory, e.g. a plug-in's menu.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
