// Stand-in for net.minecraft.world.level.dimension.DimensionType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.dimension;

/** What a dimension is like: sky light, ceiling, height range. */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean natural, int minY, int height) {
}
