// Stand-in for net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** The big title shown in the middle of the screen. */
public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
