// Stand-in for net.minecraft.network.codec.StreamMemberEncoder of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.codec;

/** Writes a value to a buffer, as a method of the value. */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
