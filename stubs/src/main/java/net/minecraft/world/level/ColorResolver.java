// Stand-in for net.minecraft.world.level.ColorResolver of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

/** Picks a colour (grass, foliage, water) from a biome at a column. */
@FunctionalInterface
public interface ColorResolver {
    int getColor(Biome biome, double x, double z);
}
