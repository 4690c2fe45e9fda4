// Stand-in of the game server's internals (revision @REV@): a list tag; its elements share one type.
package net.minecraft.server.@REV@;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class NBTTagList extends NBTBase {
    private final List<NBTBase> list = new ArrayList<>();
    /** The elements' type id, 0 while none was added. */
    byte type;

    public NBTTagList() {
    }

    /** Adds the element; one of another type than the list's is skipped with a warning, as the server does. */
    public void add(NBTBase element) {
        if (accepts(element)) list.add(element);
    }

    /** Sets the element at the index (an index out of range is skipped with a warning). */
    public void a(int index, NBTBase element) {
        if (index < 0 || index >= list.size()) System.err.println("WARN: index out of bounds to set tag in tag list");
        else if (accepts(element)) list.set(index, element);
    }

    private boolean accepts(NBTBase element) {
        if (type == 0) type = element.getTypeId();
        if (type == element.getTypeId()) return true;
        System.err.println("WARN: Adding mismatching tag types to tag list");
        return false;
    }

    /** The compound at the index, or a new empty one when that element is none. */
    public NBTTagCompound get(int index) {
        NBTBase element = index >= 0 && index < list.size() ? list.get(index) : null;
        return element instanceof NBTTagCompound ? (NBTTagCompound) element : new NBTTagCompound();
    }

    /** The string at the index, or "" when that element is none. */
    public String getString(int index) {
        NBTBase element = index >= 0 && index < list.size() ? list.get(index) : null;
        return element instanceof NBTTagString ? (String) element.toValue() : "";
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public byte getTypeId() {
        return 9;
    }

    @Override
    public NBTBase clone() {
        NBTTagList copy = new NBTTagList();
        copy.type = type;
        for (NBTBase element : list) copy.list.add(element.clone());
        return copy;
    }

    @Override
    Object toValue() {
        List<Object> out = new ArrayList<>();
        for (NBTBase element : list) out.add(element.toValue());
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagList && ((NBTTagList) o).type == type && ((NBTTagList) o).list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (NBTBase element : list) out.add(element.toString());
        return out.toString();
    }
}
