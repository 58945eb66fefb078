// Stand-in for net.minecraft.network.codec.StreamEncoder of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.codec;

/** Writes a value to a buffer. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
