/*
 * Blocks taking items out of an anvil when they hold a spawner whose type matches a known entity
 * type. The one click handler checks the inventory type, the clicked item and the slot. It then
 * asks the plugin's shared version handler for the spawner type and compares it with every
 * EntityType, cancelling the click and sending the localized refusal on a match.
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

    EconomyShopGUI plugin;

    public DisableRename(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void inventoryClickEvent(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();

        // Stops spawners of a known entity type from being taken out of an anvil
        if (e.getInventory().getType().equals(InventoryType.ANVIL)) {
            // The guards run in order: null item, then air, then result slot or spawner material;
            // only an item passing all three reaches the loop.
            if (e.getCurrentItem() != null) if (e.getCurrentItem().getType() != XMaterial.AIR.parseMaterial()) if (e.getSlotType() == InventoryType.SlotType.RESULT || e.getCurrentItem().getType().equals(XMaterial.SPAWNER.parseMaterial())) for (EntityType entityType : EntityType.values())
                if (e.getCurrentItem().hasItemMeta() && EconomyShopGUI.versionHandler.getSpawnerType(e.getCurrentItem()) != null) {
                    String entity = EconomyShopGUI.versionHandler.getSpawnerType(e.getCurrentItem());
                    // Case is ignored, so a reported type of zombie matches the ZOMBIE constant.
                    if (entity.toUpperCase().equalsIgnoreCase(entityType.toString().toUpperCase())) {
                        e.setCancelled(true);
                        player.sendMessage(Lang.CANNOT_DO_THAT.get());
                    }
                }
        }
    }
}
