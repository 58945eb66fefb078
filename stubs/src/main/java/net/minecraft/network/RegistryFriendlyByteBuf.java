// Stand-in for net.minecraft.network.RegistryFriendlyByteBuf of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
