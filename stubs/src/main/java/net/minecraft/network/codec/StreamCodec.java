// Stand-in for net.minecraft.network.codec.StreamCodec of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.codec;

public interface StreamCodec<T, U> {
}
