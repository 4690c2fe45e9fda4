// Stand-in of the game server's internals (revision @REV@): the server's own item stack; the item type is
// held as Bukkit's Material.
package net.minecraft.server.@REV@;

import org.bukkit.Material;

public final class ItemStack {
    private final Material type;
    private final int count;
    private final int damage;
    private NBTTagCompound tag;

    public ItemStack(Material type, int count, int damage) {
        this.type = type;
        this.count = count;
        this.damage = damage;
    }

    public Material getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getData() {
        return damage;
    }

    public boolean hasTag() {
        return tag != null;
    }

    /** The live tag, or null. */
    public NBTTagCompound getTag() {
        return tag;
    }

    public void setTag(NBTTagCompound tag) {
        this.tag = tag;
    }
}
