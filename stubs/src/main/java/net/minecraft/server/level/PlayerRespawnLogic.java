// Stand-in for net.minecraft.server.level.PlayerRespawnLogic of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Finds places where a player can be spawned. */
public class PlayerRespawnLogic {
    /**
     * The first column of the chunk whose surface is dry, solid ground (not leaves) with two free
     * blocks above it: the position standing on it. Null where no column qualifies.
     */
    @Nullable
    public static BlockPos getSpawnPosInChunk(ServerLevel level, ChunkPos chunk) {
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++)
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                BlockPos at = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
                BlockState below = level.getBlockState(at.below());
                if (!below.getFluidState().isEmpty() || !below.blocksMotion() || below.is(BlockTags.LEAVES)) continue;
                if (level.getBlockState(at).isAir() && level.getBlockState(at.above()).isAir()) return at;
            }
        return null;
    }
}
