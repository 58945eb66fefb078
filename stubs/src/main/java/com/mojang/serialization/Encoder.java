// Stand-in for com.mojang.serialization.Encoder of Mojang's DataFixerUpper library: only what the mod uses.
package com.mojang.serialization;

/** Writes a value into the format of some DynamicOps. */
public interface Encoder<A> {
    /** Encodes input and merges it into prefix (ops.empty() for none). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }
}
