// Stand-in for com.mojang.datafixers.types.Type of Mojang's DataFixerUpper: only what the mod uses.
package com.mojang.datafixers.types;

/** A data-fixer type; the stand-in has no data fixing, so nothing is ever made of it. */
public abstract class Type<A> {
}
