// Stand-in of the game server's internals (revision @REV@): a string tag.
package net.minecraft.server.@REV@;

/**
 * Holds a non-null string; its text form is double-quoted, with backslashes and quotes escaped.
 */
public class NBTTagString extends NBTBase {
    private final String value;

    public NBTTagString(String value) {
        if (value == null) throw new IllegalArgumentException("Null string not allowed");
        this.value = value;
    }

    @Override
    public byte getTypeId() {
        return 8;
    }

    @Override
    public NBTBase clone() {
        return new NBTTagString(value);
    }

    @Override
    Object toValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagString && ((NBTTagString) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
