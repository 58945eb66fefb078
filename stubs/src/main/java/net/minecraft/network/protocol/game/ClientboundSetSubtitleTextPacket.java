// Stand-in for net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** The line shown under the title. */
public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
