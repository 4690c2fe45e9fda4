/*
 * When a spawner block is placed, asks the version handler for a mob type stored on the item in
 * hand and writes it to the placed block's spawner state. When no type is found, the spawner is
 * left as the server placed it.
 */
package me.dramerio.economyshopgui.events;

import me.dramerio.economyshopgui.EconomyShopGUI;
import com.cryptomorin.xseries.XMaterial;

import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

public class SpawnerPlaceEvent implements Listener {

    EconomyShopGUI plugin;

    public SpawnerPlaceEvent(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }


    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        Block b = e.getBlock();
        if (b.getType() == XMaterial.SPAWNER.parseMaterial()) {
            String spawnertype = EconomyShopGUI.versionHandler.getSpawnerType(e.getItemInHand());
            if (spawnertype != null) {
                CreatureSpawner spawner = (CreatureSpawner) b.getState();
                // valueOf needs the upper-cased enum name and throws for a name that has no
                // EntityType. update() writes the changed snapshot back to the block, and without
                // it the new type would not reach the block.
                spawner.setSpawnedType(EntityType.valueOf(spawnertype.toUpperCase()));
                spawner.update();
            }
        }
    }
}
