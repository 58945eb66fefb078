// Stand-in for net.minecraft.world.level.WorldGenLevel of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The level a feature places into while a chunk generates. */
public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();

    /** Whether the position may be written while generating; a live level allows every position. */
    default boolean ensureCanWrite(BlockPos pos) {
        return true;
    }
}
