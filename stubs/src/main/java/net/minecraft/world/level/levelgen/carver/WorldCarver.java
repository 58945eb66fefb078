// Stand-in for net.minecraft.world.level.levelgen.carver.WorldCarver of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen.carver;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;
import org.apache.commons.lang3.mutable.MutableBoolean;

/** Carves caves and canyons out of generated chunks. */
public abstract class WorldCarver<C extends CarverConfiguration> {
    /**
     * Carves one block of a cave, returning whether it was carved. The stand-in's chunks are not
     * carved, so nothing is.
     */
    protected boolean carveBlock(CarvingContext context, C config, ChunkAccess chunk,
                                 Function<BlockPos, Holder<Biome>> biomeGetter, CarvingMask carvingMask,
                                 BlockPos.MutableBlockPos pos, BlockPos.MutableBlockPos checkPos, Aquifer aquifer,
                                 MutableBoolean reachedSurface) {
        return false;
    }
}
