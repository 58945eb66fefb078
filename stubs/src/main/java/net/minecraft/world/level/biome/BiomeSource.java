// Stand-in for net.minecraft.world.level.biome.BiomeSource of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.biome;

public class BiomeSource {
}
