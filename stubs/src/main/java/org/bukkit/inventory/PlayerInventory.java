// Stand-in of the game server's API (Bukkit): a player's 36 slots; slots 0-8 are the hot bar.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory(InventoryHolder holder) {
        super(holder, InventoryType.PLAYER, 36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(org.bukkit.Material.AIR, 0) : item;
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        this.heldSlot = slot;
    }
}
