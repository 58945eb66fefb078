// Stand-in for com.mojang.serialization.Decoder of Mojang's DataFixerUpper library: only what the mod uses.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/** Reads a value from the format of some DynamicOps. */
public interface Decoder<A> {
    /** The value read, paired with the (unused rest of the) input. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }
}
