// Stand-in for net.minecraft.world.level.chunk.ChunkAccess of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A 16x16 column of blocks, during generation or in a live level. */
public abstract class ChunkAccess implements LevelHeightAccessor {
    public abstract ChunkPos getPos();

    public abstract BlockState getBlockState(BlockPos pos);

    /** Sets a block of this chunk; the block there before, or null if nothing changed. */
    @Nullable
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving);
}
