// Stand-in for com.mojang.datafixers.kinds.Applicative of Mojang's DataFixerUpper library: only what the mod uses.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/** Combines several values of F into one (what Products.Pn.apply hands on to). */
public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    <A> App<F, A> point(A a);

    /** Combines the arguments into one, which builds its value with function from their values in order. */
    <R> App<F, R> apN(Function<Object[], R> function, List<? extends App<F, ?>> args);

    interface Mu extends K1 {
    }
}
