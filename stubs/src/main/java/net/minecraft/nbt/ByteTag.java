package net.minecraft.nbt;

/** Stand-in for net.minecraft.nbt.ByteTag (booleans are bytes 0 and 1). */
public class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        // A new tag per call here; Minecraft returns cached shared instances.
        return new ByteTag(data);
    }

    public static ByteTag valueOf(boolean data) {
        return data ? ONE : ZERO;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
