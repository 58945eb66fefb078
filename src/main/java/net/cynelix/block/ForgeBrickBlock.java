package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A brick of a forge's ring. It glows (LIT) while the forge it rings burns, and setting or taking
 * one away makes the forges beside it check their ring again.
 */
public class ForgeBrickBlock extends Block {
    public static final MapCodec<ForgeBrickBlock> CODEC = simpleCodec(ForgeBrickBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public ForgeBrickBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(this)) recheck(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (!newState.is(this)) recheck(level, pos);
    }

    /** Every forge on this layer next to pos (diagonals too) checks its ring. */
    private static void recheck(Level level, BlockPos pos) {
        if (level.isClientSide) return;
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            BlockPos p = pos.offset(dx, 0, dz);
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof ForgeBlock) ForgeBlock.check(level, p, s);
        }
    }
}
