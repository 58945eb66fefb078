/*
 * Defines a horizontally facing block with an extra boolean state, rising, that nothing here ever
 * changes. Placement sets only the facing, which it takes from the direction the placer is
 * looking.
 */
package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CurrentRockBlock extends HorizontalDirectionalBlock {

    /**
     * The codec rebuilds the block from its properties alone and is what codec() returns.
     */
    public static final MapCodec<CurrentRockBlock> CODEC = simpleCodec(CurrentRockBlock::new);
    public static final BooleanProperty RISING = BooleanProperty.create("rising");

    public CurrentRockBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north and is not rising. Placement starts from it, so a placed
        // block always begins with rising false.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(RISING, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, RISING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing copies the direction the placer looks in, whereas FlagBlock takes the opposite.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }
}
