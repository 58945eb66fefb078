// Stand-in for net.minecraft.network.codec.ByteBufCodecs of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
