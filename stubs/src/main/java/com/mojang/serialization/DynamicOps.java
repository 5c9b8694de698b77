package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Stand-in for com.mojang.serialization.DynamicOps: builds values of one data format and converts them to another. */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createList(Stream<T> values);

    /** A map keyed by string values of this format. */
    T createMap(Map<T, T> map);

    /** The same data in the other format. */
    <U> U convertTo(DynamicOps<U> out, T input);
}
