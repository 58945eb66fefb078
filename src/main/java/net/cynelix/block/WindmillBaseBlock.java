package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The works of a windmill, right behind its hub. POWERED follows the redstone signal of its
 * neighbours (a lever beside it, say), and a powered base drives the hub in front of it.
 */
public class WindmillBaseBlock extends Block {
    public static final MapCodec<WindmillBaseBlock> CODEC = simpleCodec(WindmillBaseBlock::new);
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public WindmillBaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    /**
     * Whether the hub at hubPos, facing hubFacing, is driven: a powered base stands directly
     * behind it.
     */
    public static boolean drives(Level level, BlockPos hubPos, Direction hubFacing) {
        BlockState base = level.getBlockState(hubPos.relative(hubFacing.getOpposite()));
        return base.getBlock() instanceof WindmillBaseBlock && base.getValue(POWERED);
    }

    /** Whether any neighbour gives this block a redstone signal. */
    private static boolean signalled(Level level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos at = pos.relative(d);
            if (level.getBlockState(at).getSignal(level, at, d) > 0) return true;
        }
        return false;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(POWERED, signalled(context.getLevel(), context.getClickedPos()));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (level.isClientSide) return;
        boolean powered = signalled(level, pos);
        if (powered != state.getValue(POWERED)) level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);
    }
}
