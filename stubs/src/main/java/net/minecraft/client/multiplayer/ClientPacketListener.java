// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
