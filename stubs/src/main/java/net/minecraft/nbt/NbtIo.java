package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Stand-in for net.minecraft.nbt.NbtIo: the binary NBT format (type byte, then payload; no root name). */
public class NbtIo {
    private NbtIo() {
    }

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        writePayload(tag, out);
    }

    public static Tag readAnyTag(DataInput in) throws IOException {
        byte type = in.readByte();
        // A leading end byte gives null here; Minecraft returns EndTag.INSTANCE.
        return type == Tag.TAG_END ? null : readPayload(type, in, 0);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag compound) {
            for (String key : compound.getAllKeys()) {
                Tag value = compound.get(key);
                out.writeByte(value.getId());
                out.writeUTF(key);
                writePayload(value, out);
            }
            out.writeByte(Tag.TAG_END);
        } else if (tag instanceof ListTag list) {
            out.writeByte(list.getElementType());
            out.writeInt(list.size());
            for (Tag value : list) {
                writePayload(value, out);
            }
        } else if (tag instanceof IntArrayTag array) {
            out.writeInt(array.getAsIntArray().length);
            for (int v : array.getAsIntArray()) {
                out.writeInt(v);
            }
        } else if (tag instanceof StringTag string) {
            out.writeUTF(string.getAsString());
        } else {
            NumericTag number = (NumericTag) tag;
            switch (tag.getId()) {
                case Tag.TAG_BYTE -> out.writeByte(number.getAsByte());
                case Tag.TAG_SHORT -> out.writeShort(number.getAsShort());
                case Tag.TAG_INT -> out.writeInt(number.getAsInt());
                case Tag.TAG_LONG -> out.writeLong(number.getAsLong());
                case Tag.TAG_FLOAT -> out.writeFloat(number.getAsFloat());
                default -> out.writeDouble(number.getAsDouble());
            }
        }
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        }
        // Byte and long arrays are unknown here and throw, unlike Minecraft, which reads both; no
        // size accounting is done.
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT:
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY:
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
                return new IntArrayTag(values);
            case Tag.TAG_LIST:
                byte element = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(element, in, depth + 1));
                }
                return list;
            case Tag.TAG_COMPOUND:
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(t, in, depth + 1));
                }
                return compound;
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
