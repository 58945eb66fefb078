// Stand-in for net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.protocol.game;

public class ClientboundSetSubtitleTextPacket {
}
