// Stand-in for net.minecraft.server.level.ServerPlayer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
}
