// Stand-in for net.minecraft.network.codec.StreamDecoder of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.codec;

/** Reads a value from a buffer. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
