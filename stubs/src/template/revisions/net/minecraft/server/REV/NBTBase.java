// Stand-in of the game server's internals (revision @REV@): the common supertype of the NBT tags.
package net.minecraft.server.@REV@;

import java.util.List;
import java.util.Map;

public abstract class NBTBase {
    NBTBase() {
    }

    /** 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound. */
    public abstract byte getTypeId();

    /** A deep copy. */
    @Override
    public abstract NBTBase clone();

    /** The plain Java form of the tag (the value types of Bukkit's ItemStack tag). */
    abstract Object toValue();

    /** The tag of a plain Java value (the inverse of toValue). */
    @SuppressWarnings("unchecked")
    static NBTBase of(Object value) {
        if (value instanceof NBTBase) return ((NBTBase) value).clone();
        if (value instanceof String) return new NBTTagString((String) value);
        if (value instanceof Map) return NBTTagCompound.fromMap((Map<String, ?>) value);
        if (value instanceof List) {
            NBTTagList list = new NBTTagList();
            for (Object element : (List<?>) value) list.add(of(element));
            return list;
        }
        if (value instanceof Byte) return new NBTNumber((byte) 1, value);
        if (value instanceof Short) return new NBTNumber((byte) 2, value);
        if (value instanceof Integer) return new NBTNumber((byte) 3, value);
        if (value instanceof Long) return new NBTNumber((byte) 4, value);
        if (value instanceof Float) return new NBTNumber((byte) 5, value);
        if (value instanceof Double) return new NBTNumber((byte) 6, value);
        throw new IllegalArgumentException("Not an NBT value: " + value);
    }
}
