// Stand-in for net.minecraft.world.level.lighting.LevelLightEngine of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;

/** The light of a level: no propagation here, each reading is taken from the level's own brightness. */
public class LevelLightEngine {
    private final BlockAndTintGetter level;

    public LevelLightEngine(BlockAndTintGetter level) {
        this.level = level;
    }

    /** The brighter of block light and sky light less the sky's darkening. */
    public int getRawBrightness(BlockPos pos, int amount) {
        return Math.max(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos) - amount);
    }
}
