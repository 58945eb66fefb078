// Stand-in for com.mojang.datafixers.kinds.App of Mojang's DataFixerUpper library: only what the mod uses.
package com.mojang.datafixers.kinds;

/** A value of the type F applied to A. */
public interface App<F extends K1, A> {
}
