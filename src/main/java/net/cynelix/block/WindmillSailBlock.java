/*
 * A full-cube sail that adds the SPINNING property to DecorBlock's state. The hub floods outward
 * from its arms to find connected sails and flips SPINNING on them at start and stop. While
 * WindmillHubBlock.hidden reports true, the sail renders nothing, has no shape, and random ticks
 * pass it to WindmillHubBlock.unstick.
 */
package net.cynelix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A full-cube sail block. Sails connected to a windmill arm turn with the
 * wheel, and are hidden while it spins.
 */
public class WindmillSailBlock extends DecorBlock {

    public WindmillSailBlock(BlockBehaviour.Properties properties) {
        super(properties, Shapes.block());
        // Starting from the current default keeps the values DecorBlock registered and only adds
        // SPINNING as false.
        registerDefaultState(defaultBlockState().setValue(WindmillHubBlock.SPINNING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties go in first, so the sail keeps DecorBlock's state alongside
        // SPINNING.
        super.createBlockStateDefinition(builder);
        builder.add(WindmillHubBlock.SPINNING);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The spinning wheel draws it while it is hidden.
        return WindmillHubBlock.hidden(state) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return WindmillHubBlock.hidden(state);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        WindmillHubBlock.unstick(state, level, pos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty shape while hidden, otherwise the same full cube passed to the parent.
        return WindmillHubBlock.hidden(state) ? Shapes.empty() : Shapes.block();
    }
}
