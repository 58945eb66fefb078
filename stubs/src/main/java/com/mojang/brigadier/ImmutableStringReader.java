// Stand-in for com.mojang.brigadier.ImmutableStringReader of Mojang's brigadier library: only what the mod uses.
package com.mojang.brigadier;

/** Read access to a command line and a cursor in it. */
public interface ImmutableStringReader {
    String getString();

    int getRemainingLength();

    int getTotalLength();

    int getCursor();

    String getRead();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();

    char peek(int offset);
}
