/*
 * Cancels clicks in anvil inventories on spawner items, or on any item in the result slot, when
 * the spawner entity type read through the plugin's version handler names a Bukkit entity type,
 * and sends the clicker a localized refusal message.
 */
package me.dramerio.economyshopgui.events;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;
import com.cryptomorin.xseries.XMaterial;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;

public class DisableRename implements Listener {

    /**
     * Runs for every inventory click; the nested checks drop non-anvil inventories and empty or
     * air slots first.
     */
    @EventHandler
    public void inventoryClickEvent(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        if(e.getInventory().getType().equals(InventoryType.ANVIL))
            if (e.getCurrentItem() != null && e.getCurrentItem().getType() != XMaterial.AIR.parseMaterial())
                if (e.getSlotType() == InventoryType.SlotType.RESULT || e.getCurrentItem().getType().equals(XMaterial.SPAWNER.parseMaterial())) {
                    // Block anvil use on items that carry a known spawner entity type
                    for (EntityType entityType : EntityType.values()) {
                        // A null type means the item's spawner type cannot be read, so nothing is
                        // cancelled.
                        if (e.getCurrentItem().hasItemMeta() && EconomyShopGUI.getInstance().versionHandler.getSpawnerType(e.getCurrentItem()) != null) {
                            String entity = EconomyShopGUI.getInstance().versionHandler.getSpawnerType(e.getCurrentItem());
                            // The match ignores case, so a stored "zombie" matches ZOMBIE.
                            if (entity.toUpperCase().equalsIgnoreCase(entityType.toString().toUpperCase())) {
                                e.setCancelled(true);
                                player.sendMessage(Lang.CANNOT_DO_THAT.get());
                            }
                        }
                    }
                }
    }

}
