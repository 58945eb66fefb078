// Stand-in for net.minecraft.server.level.ServerLevel of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
}
