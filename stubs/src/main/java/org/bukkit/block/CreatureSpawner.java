// Stand-in of the game server's API (Bukkit): the state of a spawner block, the creature it spawns.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public class CreatureSpawner extends BlockState {
    private EntityType spawnedType;

    CreatureSpawner(Block block) {
        super(block);
        this.spawnedType = block.spawnedType;
    }

    public EntityType getSpawnedType() {
        return spawnedType;
    }

    public void setSpawnedType(EntityType type) {
        this.spawnedType = type;
    }

    @Override
    public boolean update() {
        block.spawnedType = spawnedType;
        return true;
    }
}
