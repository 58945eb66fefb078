// Stand-in for com.mojang.brigadier.exceptions.CommandExceptionType of Mojang's brigadier library: only what the mod uses.
package com.mojang.brigadier.exceptions;

/** A kind of command error. */
public interface CommandExceptionType {
}
