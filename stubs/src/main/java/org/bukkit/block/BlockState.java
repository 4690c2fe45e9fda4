// Stand-in of the game server's API (Bukkit): a snapshot of a block; update() writes it back.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {
    protected final Block block;

    BlockState(Block block) {
        this.block = block;
    }

    public Material getType() {
        return block.getType();
    }

    public boolean update() {
        return true;
    }
}
