// Stand-in for net.minecraft.network.protocol.game.ClientGamePacketListener of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.common.ClientCommonPacketListener;

/** The client's handler of in-game packets. */
public interface ClientGamePacketListener extends ClientCommonPacketListener {
}
