// Stand-in for net.minecraft.world.level.levelgen.carver.WorldCarver of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen.carver;

public class WorldCarver {
}
