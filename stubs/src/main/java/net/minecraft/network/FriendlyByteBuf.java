package net.minecraft.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/** Stand-in for net.minecraft.network.FriendlyByteBuf: a growable big-endian byte buffer with a read and a write index. */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void ensure(int more) {
        if (writerIndex + more > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + more));
        }
    }

    private void check(int need) {
        if (readableBytes() < need) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + need
                + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        check(1);
        return data[readerIndex++];
    }

    public short readUnsignedByte() {
        return (short) (readByte() & 0xFF);
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeByte(value >>> shift);
        }
        return this;
    }

    public int readInt() {
        check(4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | readByte() & 0xFF;
        }
        return value;
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /**
     * Returns a copied byte array, where Netty's readBytes(int) returns a new ByteBuf.
     */
    public byte[] readBytes(int length) {
        check(length);
        byte[] bytes = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return bytes;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /** A VarInt byte count, then the UTF-8 bytes; fails if longer than the maximum. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            // Throws IllegalStateException here; Minecraft throws Netty's EncoderException for an
            // over-long string.
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf m_130070_(String text) {
        return writeUtf(text);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) {
            // Throws IllegalStateException here; Minecraft throws Netty's DecoderException when
            // these received lengths are out of range.
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        String text = new String(readBytes(length), StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String m_130136_(int maxLength) {
        return readUtf(maxLength);
    }

    /** Binary NBT (NbtIo); a null tag is the single byte 0. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        if (tag == null) {
            return writeByte(Tag.TAG_END);
        }
        try {
            NbtIo.writeAnyTag(tag, new DataOutputStream(new OutputStream() {
                @Override
                public void write(int b) {
                    writeByte(b);
                }
            }));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to write NBT", e);
        }
        return this;
    }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        return writeNbt(tag);
    }

    public CompoundTag readNbt() {
        Tag tag;
        try {
            // Reads with no size limit here, unlike Minecraft, which reads network NBT under an
            // NbtAccounter byte quota.
            tag = NbtIo.readAnyTag(new DataInputStream(new InputStream() {
                @Override
                public int read() {
                    return readableBytes() > 0 ? readByte() & 0xFF : -1;
                }
            }));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read NBT", e);
        }
        if (tag != null && !(tag instanceof CompoundTag)) {
            throw new IllegalStateException("Not a compound tag: " + tag);
        }
        return (CompoundTag) tag;
    }

    public CompoundTag m_130260_() {
        return readNbt();
    }
}
