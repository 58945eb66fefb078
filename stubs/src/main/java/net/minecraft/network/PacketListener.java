// Stand-in for net.minecraft.network.PacketListener of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network;

/** Something that handles packets of one side of the protocol. */
public interface PacketListener {
}
