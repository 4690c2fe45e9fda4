// Stand-in of the game server's API (Bukkit): a snapshot of a block; update() writes it back.
package org.bukkit.block;

public class BlockState {
    protected final Block block;

    BlockState(Block block) {
        this.block = block;
    }

    public boolean update() {
        return true;
    }
}
