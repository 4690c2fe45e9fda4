package me.dramerio.economyshopgui.methodes;

import com.cryptomorin.xseries.XMaterial;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the plugin's items.
 */
public class CreateItemMethodes {

    private final GetSpawnerName spawnerName = new GetSpawnerName();

    /**
     * A spawner named after the creature it spawns; the version handler tags it with the type.
     */
    public ItemStack createSpawner(EntityType type) {
        ItemStack spawner = XMaterial.SPAWNER.parseItem();
        ItemMeta meta = spawner.getItemMeta();
        meta.setDisplayName(this.spawnerName.getname(type.toString()));
        spawner.setItemMeta(meta);
        return spawner;
    }
}
