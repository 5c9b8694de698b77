package com.mojang.serialization;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Stand-in for com.mojang.serialization.JsonOps: Gson JSON as a DynamicOps format. */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<JsonElement, JsonElement> map) {
        JsonObject object = new JsonObject();
        map.forEach((key, value) -> object.add(key.getAsString(), value));
        return object;
    }

    /** Whole numbers become the smallest integer type that holds them, others float or double, as DataFixerUpper does. */
    @Override
    public <U> U convertTo(DynamicOps<U> out, JsonElement input) {
        if (input instanceof JsonObject object) {
            Map<U, U> map = new LinkedHashMap<>();
            object.entrySet().forEach(e -> map.put(out.createString(e.getKey()), convertTo(out, e.getValue())));
            return out.createMap(map);
        }
        if (input instanceof JsonArray array) {
            return out.createList(array.asList().stream().map(e -> convertTo(out, e)));
        }
        if (input == null || input.isJsonNull()) {
            return out.empty();
        }
        JsonPrimitive primitive = input.getAsJsonPrimitive();
        if (primitive.isString()) {
            return out.createString(primitive.getAsString());
        }
        if (primitive.isBoolean()) {
            return out.createBoolean(primitive.getAsBoolean());
        }
        BigDecimal value = primitive.getAsBigDecimal();
        try {
            long l = value.longValueExact();
            if ((byte) l == l) {
                return out.createByte((byte) l);
            }
            if ((short) l == l) {
                return out.createShort((short) l);
            }
            if ((int) l == l) {
                return out.createInt((int) l);
            }
            return out.createLong(l);
        } catch (ArithmeticException e) {
            double d = value.doubleValue();
            return (float) d == d ? out.createFloat((float) d) : out.createDouble(d);
        }
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
