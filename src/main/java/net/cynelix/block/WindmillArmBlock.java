/*
 * A beam block along AXIS that also carries WindmillHubBlock.SPINNING. Whenever
 * WindmillHubBlock.hidden reports its state hidden, it draws nothing, has an empty shape and takes
 * random ticks, each of which it hands to WindmillHubBlock.unstick. Otherwise it renders its model
 * and takes a six-pixel beam shape for its axis.
 */
package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A plain windmill arm beam along AXIS. Counts as an arm when the hub scans, and is hidden while
 * the wheel spins, so it carries WindmillHubBlock.SPINNING.
 */
public class WindmillArmBlock extends RotatedPillarBlock {
    public static final MapCodec<WindmillArmBlock> CODEC = simpleCodec(WindmillArmBlock::new);

    // A six-pixel square beam through the middle of the block, per axis.
    private static final VoxelShape X = Block.box(0, 5, 5, 16, 11, 11);
    private static final VoxelShape Y = Block.box(5, 0, 5, 11, 16, 11);
    private static final VoxelShape Z = Block.box(5, 5, 0, 11, 11, 16);

    public WindmillArmBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.Y)
                .setValue(WindmillHubBlock.SPINNING, false));
    }

    @Override
    protected MapCodec<? extends RotatedPillarBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent adds AXIS; SPINNING must be added here too, or setting it in the default
        // state would throw.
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
        // Random ticks are requested only for hidden states, so randomTick below runs just for
        // those.
        return WindmillHubBlock.hidden(state);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        WindmillHubBlock.unstick(state, level, pos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A hidden arm has an empty shape, so it can't be targeted, and by default nothing
        // collides with it.
        if (WindmillHubBlock.hidden(state)) return Shapes.empty();
        return switch (state.getValue(AXIS)) {
            case X -> X;
            case Z -> Z;
            // Axis has only X, Y and Z, so this branch is the vertical case.
            default -> Y;
        };
    }
}
