// Stand-in for com.mojang.datafixers.kinds.K1 of Mojang's DataFixerUpper library: only what the mod uses.
package com.mojang.datafixers.kinds;

/** Marks a type constructor (a "witness" type). */
public interface K1 {
}
