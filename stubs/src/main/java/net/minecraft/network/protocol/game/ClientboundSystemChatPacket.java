// Stand-in for net.minecraft.network.protocol.game.ClientboundSystemChatPacket of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/** A message for the player: in chat, or above the hotbar when {@code overlay}. */
public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<ClientGamePacketListener> {
}
