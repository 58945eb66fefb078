// Stand-in for net.minecraft.network.protocol.common.ClientCommonPacketListener of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.protocol.common;

import net.minecraft.network.PacketListener;

/** The client's handler of packets common to every phase. */
public interface ClientCommonPacketListener extends PacketListener {
}
