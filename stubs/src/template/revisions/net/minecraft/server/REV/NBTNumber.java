// Stand-in of the game server's internals (revision @REV@): the numeric tags (byte, short, int, long,
// float, double) in one class; value is boxed as the matching Java type.
package net.minecraft.server.@REV@;

final class NBTNumber extends NBTBase {
    private static final String SUFFIXES = " bs Lfd";
    private final byte type;
    final Number value;

    NBTNumber(byte type, Object value) {
        this.type = type;
        this.value = (Number) value;
    }

    @Override
    public byte getTypeId() {
        return type;
    }

    @Override
    public NBTBase clone() {
        return this;
    }

    @Override
    Object toValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTNumber && ((NBTNumber) o).type == type && ((NBTNumber) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value + SUFFIXES.substring(type, type + 1).trim();
    }
}
