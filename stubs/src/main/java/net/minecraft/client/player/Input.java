// Stand-in for net.minecraft.client.player.Input of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.player;

public class Input {
}
