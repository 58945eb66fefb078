// Stand-in for net.minecraft.world.level.chunk.CarvingMask of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.chunk;

public class CarvingMask {
}
