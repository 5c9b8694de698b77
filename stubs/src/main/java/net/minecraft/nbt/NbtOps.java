package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.serialization.DynamicOps;

/** Stand-in for net.minecraft.nbt.NbtOps: NBT tags as a DynamicOps format. */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    public static final NbtOps f_128958_ = INSTANCE;

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    /** Ints make an int array; other lists hold one tag type, mixed types each wrapped in a compound under the key "". */
    @Override
    public Tag createList(Stream<Tag> values) {
        List<Tag> tags = values.filter(tag -> tag.getId() != Tag.TAG_END).toList();
        // Only all-int lists become arrays here; Minecraft's NbtOps also turns all-byte and
        // all-long lists into byte and long array tags.
        if (!tags.isEmpty() && tags.stream().allMatch(tag -> tag instanceof IntTag)) {
            return new IntArrayTag(tags.stream().mapToInt(tag -> ((IntTag) tag).getAsInt()).toArray());
        }
        boolean mixed = tags.stream().map(Tag::getId).distinct().count() > 1;
        ListTag list = new ListTag();
        for (Tag tag : tags) {
            if (mixed && !(tag instanceof CompoundTag compound && !compound.isEmpty())) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", tag);
                tag = wrapper;
            }
            list.add(tag);
        }
        return list;
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag compound = new CompoundTag();
        map.forEach((key, value) -> {
            if (value.getId() != Tag.TAG_END) {
                compound.put(key.getAsString(), value);
            }
        });
        return compound;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        if (input instanceof CompoundTag compound) {
            Map<U, U> map = new LinkedHashMap<>();
            for (String key : compound.getAllKeys()) {
                map.put(out.createString(key), convertTo(out, compound.get(key)));
            }
            return out.createMap(map);
        }
        if (input instanceof ListTag list) {
            return out.createList(list.stream().map(tag -> convertTo(out, tag)));
        }
        if (input instanceof IntArrayTag array) {
            return out.createList(java.util.Arrays.stream(array.getAsIntArray()).mapToObj(out::createInt));
        }
        if (input instanceof StringTag) {
            return out.createString(input.getAsString());
        }
        if (input instanceof NumericTag number) {
            return switch (input.getId()) {
                case Tag.TAG_BYTE -> out.createByte(number.getAsByte());
                case Tag.TAG_SHORT -> out.createShort(number.getAsShort());
                case Tag.TAG_INT -> out.createInt(number.getAsInt());
                case Tag.TAG_LONG -> out.createLong(number.getAsLong());
                case Tag.TAG_FLOAT -> out.createFloat(number.getAsFloat());
                default -> out.createDouble(number.getAsDouble());
            };
        }
        // Byte and long array tags fall through to empty() here, where Minecraft converts them to
        // lists.
        return out.empty();
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
