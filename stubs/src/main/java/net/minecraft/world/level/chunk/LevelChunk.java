// Stand-in for net.minecraft.world.level.chunk.LevelChunk of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import org.jetbrains.annotations.Nullable;

/** A 16x16 column of a live level; it reads and writes the level's own blocks. */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkPos chunkPos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.chunkPos = pos;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    @Override
    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    /** Sets a block of this chunk, leaving its neighbours' shapes as they are. */
    @Nullable
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = level.getBlockState(pos);
        return level.setBlock(pos, state, isMoving ? 64 | 16 | 2 : 16 | 2) ? old : null;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    /** The block entities in this chunk, by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntityList()) {
            BlockPos pos = be.getBlockPos();
            if (pos.getX() >> 4 == chunkPos.x && pos.getZ() >> 4 == chunkPos.z) out.put(pos, be);
        }
        return out;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return level.getHeight(type, (chunkPos.x << 4) + (x & 15), (chunkPos.z << 4) + (z & 15)) - 1;
    }

    public boolean isEmpty() {
        return false;
    }
}
