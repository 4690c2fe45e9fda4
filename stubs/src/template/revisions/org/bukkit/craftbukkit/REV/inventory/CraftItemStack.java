// Stand-in of the game server's internals (revision @REV@): copies item stacks between Bukkit's form (the tag
// as nested maps and lists) and the server's own (the tag as NBT). The real class extends Bukkit's ItemStack.
package org.bukkit.craftbukkit.@REV@.inventory;

import net.minecraft.server.@REV@.NBTTagCompound;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class CraftItemStack {
    private CraftItemStack() {
    }

    /** A deep copy in the server's form; a null stack gives air of amount 0. */
    public static net.minecraft.server.@REV@.ItemStack asNMSCopy(ItemStack original) {
        if (original == null) return new net.minecraft.server.@REV@.ItemStack(Material.AIR, 0, 0);
        net.minecraft.server.@REV@.ItemStack stack =
                new net.minecraft.server.@REV@.ItemStack(original.getType(), original.getAmount(), original.getDurability());
        if (original.getTag() != null) stack.setTag(NBTTagCompound.fromMap(original.getTag()));
        return stack;
    }

    /** A deep copy in Bukkit's form; a null stack gives air. */
    public static ItemStack asBukkitCopy(net.minecraft.server.@REV@.ItemStack original) {
        if (original == null) return new ItemStack(Material.AIR);
        ItemStack stack = new ItemStack(original.getType(), original.getCount(), (short) original.getData());
        if (original.hasTag()) stack.setTag(original.getTag().toMap());
        return stack;
    }
}
