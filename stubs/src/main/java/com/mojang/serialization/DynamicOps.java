// Stand-in for com.mojang.serialization.DynamicOps of Mojang's DataFixerUpper library: only what the mod uses.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** How values of one format (tags, JSON ...) are made and read: numbers, strings, lists and maps. */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number number);

    T createString(String value);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> input);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    T remove(T input, String key);

    default T emptyMap() {
        return createMap(Stream.empty());
    }

    default T emptyList() {
        return createList(Stream.empty());
    }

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

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    default Number getNumberValue(T input, Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(s -> {
            Map<T, T> map = new LinkedHashMap<>();
            // A repeated key just overwrites the earlier value in this stub, while
            // DataFixerUpper's default getMap collects the entries with Pair.toMap and returns an
            // error on a duplicate key.
            s.forEach(p -> map.put(p.getFirst(), p.getSecond()));
            return MapLike.forMap(map, this);
        });
    }

    /** A primitive value stands alone: the prefix must be empty. */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        // Calling equals on prefix throws for a null prefix in this stub, while DataFixerUpper
        // compares with Objects.equals at this point.
        if (!prefix.equals(empty())) return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
        return DataResult.success(value);
    }

    /** The prefix map (or an empty one) with the given entries added. */
    default DataResult<T> mergeToMap(T prefix, Map<T, T> values) {
        if (prefix.equals(empty())) return DataResult.success(createMap(values));
        return getMapValues(prefix).map(old -> {
            Map<T, T> merged = new LinkedHashMap<>();
            old.forEach(p -> merged.put(p.getFirst(), p.getSecond()));
            merged.putAll(values);
            return createMap(merged);
        });
    }

    default DataResult<T> mergeToList(T prefix, List<T> values) {
        if (prefix.equals(empty())) return DataResult.success(createList(values.stream()));
        return getStream(prefix).map(old -> createList(Stream.concat(old, values.stream())));
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }
}
