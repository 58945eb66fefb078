// Stand-in for com.mojang.serialization.RecordBuilder of Mojang's DataFixerUpper library: only what the mod uses.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the fields of an encoded map; build merges them into a prefix. */
public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    default RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops().createString(key), value);
    }

    default <E> RecordBuilder<T> add(String key, E input, Encoder<E> encoder) {
        return add(key, encoder.encodeStart(ops(), input));
    }

    DataResult<T> build(T prefix);

    /** The plain builder: an ordered map, and the first error met. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> entries = new LinkedHashMap<>();
        private DataResult.Error<T> error;

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(T key, T value) {
            entries.put(key, value);
            return this;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            if (value instanceof DataResult.Error<T> e) {
                // Only the first error is kept and the messages of later ones are dropped, while
                // DataFixerUpper's MapBuilder joins the messages of all failed fields into one
                // error.
                if (error == null) error = e;
                e.partialValue().ifPresent(v -> entries.put(key, v));
            } else {
                entries.put(key, value.result().orElseThrow());
            }
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> merged = ops.mergeToMap(prefix, entries);
            if (error == null) return merged;
            DataResult.Error<T> first = error;
            return merged.result().<DataResult<T>>map(v -> DataResult.error(first.messageSupplier(), v))
                    .orElse(DataResult.error(first.messageSupplier()));
        }
    }
}
