// Stand-in for com.mojang.datafixers.util.Function3 of Mojang's DataFixerUpper library: only what the mod uses.
package com.mojang.datafixers.util;

/** A function of 3 arguments. */
@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
