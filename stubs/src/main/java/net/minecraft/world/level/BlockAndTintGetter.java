// Stand-in for net.minecraft.world.level.BlockAndTintGetter of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

/** Something blocks, and their light and tint, can be read from. */
public interface BlockAndTintGetter extends BlockGetter {
    /** How much a face pointing this way is darkened: the overworld's fixed shading, or none. */
    default float getShade(net.minecraft.core.Direction direction, boolean shade) {
        if (!shade) return 1.0F;
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }

    /** The light of this getter, read through {@link #getBrightness}. */
    default net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() {
        return new net.minecraft.world.level.lighting.LevelLightEngine(this);
    }

    /** A biome-dependent colour (grass, foliage, water) at a position; white without biomes. */
    default int getBlockTint(net.minecraft.core.BlockPos pos, ColorResolver resolver) {
        return 0xFFFFFF;
    }

    /** The brighter of block light and sky light less the sky's darkening. */
    default int getRawBrightness(net.minecraft.core.BlockPos pos, int amount) {
        return Math.max(getBrightness(LightLayer.BLOCK, pos), getBrightness(LightLayer.SKY, pos) - amount);
    }

    /** The light (0..15) of one kind at a position; without a light source of its own, open sky and no block light. */
    default int getBrightness(LightLayer layer, net.minecraft.core.BlockPos pos) {
        return layer == LightLayer.SKY ? 15 : 0;
    }
}
