// Stand-in of the game server's API (Bukkit): a placed block; a spawner also has the creature it spawns (a pig at first).
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class Block {
    private final Material type;
    EntityType spawnedType = EntityType.PIG;

    public Block(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A snapshot: a CreatureSpawner for a spawner. */
    public BlockState getState() {
        return type == Material.MOB_SPAWNER ? new CreatureSpawner(this) : new BlockState(this);
    }

    @Override
    public String toString() {
        return type + (type == Material.MOB_SPAWNER ? " (spawns " + spawnedType + ")" : "");
    }
}
