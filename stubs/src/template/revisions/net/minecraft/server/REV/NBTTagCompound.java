// Stand-in of the game server's internals (revision @REV@): a compound tag, its keys in insertion order.
package net.minecraft.server.@REV@;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Pattern;

public class NBTTagCompound extends NBTBase {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, NBTBase> map = new LinkedHashMap<>();

    public NBTTagCompound() {
    }

    public boolean hasKey(String key) {
        return map.containsKey(key);
    }

    /** Stores the tag itself (no copy). */
    public void set(String key, NBTBase value) {
        map.put(key, value);
    }

    public void remove(String key) {
        map.remove(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /** The stored compound (live), or a new detached empty one. */
    public NBTTagCompound getCompound(String key) {
        NBTBase value = map.get(key);
        return value instanceof NBTTagCompound ? (NBTTagCompound) value : new NBTTagCompound();
    }

    /** The stored list (live) when its elements are of the type (or it is empty), else a new detached empty one. */
    public NBTTagList getList(String key, int type) {
        NBTBase value = map.get(key);
        if (value instanceof NBTTagList && (((NBTTagList) value).isEmpty() || ((NBTTagList) value).type == type)) {
            return (NBTTagList) value;
        }
        return new NBTTagList();
    }

    public void setString(String key, String value) {
        set(key, new NBTTagString(value));
    }

    public String getString(String key) {
        NBTBase value = map.get(key);
        return value instanceof NBTTagString ? (String) value.toValue() : "";
    }

    public void setInt(String key, int value) {
        set(key, new NBTNumber((byte) 3, value));
    }

    public int getInt(String key) {
        return map.get(key) instanceof NBTNumber ? ((NBTNumber) map.get(key)).value.intValue() : 0;
    }

    public void setBoolean(String key, boolean value) {
        set(key, new NBTNumber((byte) 1, (byte) (value ? 1 : 0)));
    }

    public boolean getBoolean(String key) {
        return map.get(key) instanceof NBTNumber && ((NBTNumber) map.get(key)).value.byteValue() != 0;
    }

    public void setDouble(String key, double value) {
        set(key, new NBTNumber((byte) 6, value));
    }

    public double getDouble(String key) {
        return map.get(key) instanceof NBTNumber ? ((NBTNumber) map.get(key)).value.doubleValue() : 0.0;
    }

    /** Merges the other compound in: compounds on both sides are merged, else a copy of the other's value is put. */
    public void a(NBTTagCompound other) {
        for (Map.Entry<String, NBTBase> entry : other.map.entrySet()) {
            NBTBase mine = map.get(entry.getKey());
            if (entry.getValue() instanceof NBTTagCompound && mine instanceof NBTTagCompound) {
                ((NBTTagCompound) mine).a((NBTTagCompound) entry.getValue());
            } else {
                map.put(entry.getKey(), entry.getValue().clone());
            }
        }
    }

    /** Stand-in helper for CraftItemStack: a copy of the tree as the nested maps and lists of Bukkit's ItemStack. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> toMap() {
        return (Map<String, Object>) toValue();
    }

    /** Stand-in helper for CraftItemStack: the tree of nested maps and lists as in Bukkit's ItemStack. */
    public static NBTTagCompound fromMap(Map<String, ?> values) {
        NBTTagCompound compound = new NBTTagCompound();
        values.forEach((key, value) -> compound.set(key, NBTBase.of(value)));
        return compound;
    }

    @Override
    public byte getTypeId() {
        return 10;
    }

    @Override
    public NBTBase clone() {
        NBTTagCompound copy = new NBTTagCompound();
        map.forEach((key, value) -> copy.set(key, value.clone()));
        return copy;
    }

    @Override
    Object toValue() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> out.put(key, value.toValue()));
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagCompound && ((NBTTagCompound) o).map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        StringJoiner out = new StringJoiner(",", "{", "}");
        map.forEach((key, value) ->
                out.add((PLAIN_KEY.matcher(key).matches() ? key : NBTTagString.quote(key)) + ':' + value));
        return out.toString();
    }
}
