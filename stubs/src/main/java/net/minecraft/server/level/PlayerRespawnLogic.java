// Stand-in for net.minecraft.server.level.PlayerRespawnLogic of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.level;

public class PlayerRespawnLogic {
}
