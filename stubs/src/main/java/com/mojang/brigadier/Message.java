// Stand-in for com.mojang.brigadier.Message of Mojang's brigadier library: only what the mod uses.
package com.mojang.brigadier;

/** A text shown to whoever typed a command (an error message, a tooltip). */
public interface Message {
    String getString();
}
