/*
 * Fills the canal channels of Red Line walls with water, one chunk at a time. Each column in the
 * chunk is mapped into its wall's v/u space. Columns that lie within the canal half-width of the
 * nearest canal leg get a current rock just under the canal floor, with water on top. The rock
 * faces the leg's flow direction and carries the leg's rising flag. The feature reports success
 * only if it changed at least one column.
 */
package net.cynelix.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;
import net.cynelix.block.CurrentRockBlock;
import net.cynelix.block.ModBlocks;

/**
 * Lays the canal water over each Red Line wall: a current rock on the canal
 * floor facing the flow, with water above it. Rising legs and the entry get
 * two blocks of water, the rest one; gorge water is ticked so it flows down.
 */
public class RedLineWaterFeature extends Feature<NoneFeatureConfiguration> {

    public RedLineWaterFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RedLineLayout layout = RedLineLayout.forLevel(level.getLevel());
        // forLevel gives null outside the Grand Line and outside overworlds using
        // BluesBiomeSource, so nothing is placed there.
        if (layout == null) return false;

        ChunkPos cp = new ChunkPos(context.origin());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean placed = false;
        for (int x = cp.getMinBlockX(); x <= cp.getMaxBlockX(); x++) {
            for (int z = cp.getMinBlockZ(); z <= cp.getMaxBlockZ(); z++) {
                RedLineLayout.Wall wall = layout.wallNear(x, z);
                if (wall == null) continue;

                int v = wall.v(x, z);
                int u = wall.u(x, z);
                if (Math.abs(v) > RedLineLayout.HALF_LEN || Math.abs(u) > RedLineLayout.HALF_THICK) continue;

                RedLineLayout.CanalPoint canal = RedLineLayout.canalAt(v, u);
                // This is the same distance test Wall.solidity uses to clear the channel, so water
                // only fills columns whose rock was carved away above the floor.
                if (canal.distance() > RedLineLayout.CANAL_HALF) continue;

                RedLineLayout.Segment seg = canal.segment();
                // Floor 61 gives surface 61: rock at y 60, then water at 61, plus 62 on a two-deep
                // leg.
                int surface = (int) Math.ceil(canal.floor());
                Direction flow = wall.flow(seg);
                BlockState rock = ModBlocks.CURRENT_ROCK.get().defaultBlockState()
                        .setValue(CurrentRockBlock.FACING, flow)
                        .setValue(CurrentRockBlock.RISING, seg.rising());

                level.setBlock(pos.set(x, surface - 1, z), rock, Block.UPDATE_CLIENTS);
                int depth = (seg.rising() || seg == RedLineLayout.ENTRY) ? 2 : 1;
                for (int y = surface; y < surface + depth; y++) {
                    level.setBlock(pos.set(x, y, z), Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                // Gorge floors follow the curved rampart top and are not level, so ticking the
                // water lets it spread down the slope.
                if (seg.gorge()) level.scheduleTick(pos.set(x, surface, z), Fluids.WATER, 1);
                placed = true;
            }
        }
        return placed;
    }
}
