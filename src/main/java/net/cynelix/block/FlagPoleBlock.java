/*
 * A flag pole is stacked from pieces, each of which tracks through TOP whether another pole piece
 * stands right above it; placement reads the block above once, and updates from above keep TOP
 * current as pieces are added or broken.
 */
package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin pole that flags hang from. TOP marks the highest piece of a pole (it has the cap); it is
 * true by default and turns false while another pole piece stands on it.
 */
public class FlagPoleBlock extends Block {
    public static final MapCodec<FlagPoleBlock> CODEC = simpleCodec(FlagPoleBlock::new);
    /**
     * True draws the cap; only the upper neighbour changes it.
     */
    public static final BooleanProperty TOP = BooleanProperty.create("top");

    /**
     * A centred column two pixels wide, 7 to 9 on both X and Z, the full block height.
     */
    private static final VoxelShape SHAPE = Block.box(7, 0, 7, 9, 16, 9);

    public FlagPoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A lone piece is its own top.
        registerDefaultState(stateDefinition.any().setValue(TOP, true));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TOP);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placed under an existing pole piece, the new piece gets TOP false; placed on top of a
        // pole, it gets TOP true, and the piece below it turns false through updateShape.
        BlockState above = context.getLevel().getBlockState(context.getClickedPos().above());
        return defaultBlockState().setValue(TOP, !(above.getBlock() instanceof FlagPoleBlock));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the piece above decides TOP.
        if (dir == Direction.UP) return state.setValue(TOP, !(neighbor.getBlock() instanceof FlagPoleBlock));
        // Updates from any other side leave the state as the base class returns it.
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The cap does not change the shape, so both TOP values share it.
        return SHAPE;
    }
}
