/*
 * Base inventory holder that shop menus extend; this base returns no inventory.
 */
package me.dramerio.economyshopgui.objects;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ShopInventory implements InventoryHolder {

    @Override
    public Inventory getInventory() {
        return null;
    }
}
