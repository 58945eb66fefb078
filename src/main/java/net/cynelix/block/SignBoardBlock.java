package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A sign board two blocks wide, hung on the wall behind it. Seen from the front, the LEFT half is
 * on the left and the RIGHT half one block to its right (the counter-clockwise side of FACING).
 */
public class SignBoardBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<SignBoardBlock> CODEC = simpleCodec(SignBoardBlock::new);
    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    /** A two-pixel board against the back of the block, drawn for NORTH. */
    private static final VoxelShape NORTH_SHAPE = Block.box(0, 3, 14, 16, 13, 16);

    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public enum Part implements StringRepresentable {
        /**
         * Serialized lower-case, as state values must be.
         */
        LEFT, RIGHT;
        @Override
        public String getSerializedName() { return name().toLowerCase(); }
    }

    public SignBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        for (Direction d : Direction.Plane.HORIZONTAL) shapes.put(d, DecorBlock.turn(NORTH_SHAPE, d));
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, Part.LEFT));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    /** Which way the other half is. */
    private static Direction toOther(BlockState state) {
        Direction right = state.getValue(FACING).getCounterClockWise();
        return state.getValue(PART) == Part.LEFT ? right : right.getOpposite();
    }

    /** The clicked spot takes the left half; the right half needs room beside it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState left = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        BlockPos right = context.getClickedPos().relative(toOther(left));
        return context.getLevel().getBlockState(right).canBeReplaced(context) ? left : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        level.setBlock(pos.relative(toOther(state)), state.setValue(PART, Part.RIGHT), Block.UPDATE_ALL);
    }

    /** A half whose other half is gone falls too. */
    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (dir == toOther(state)) {
            boolean paired = neighbor.is(this) && neighbor.getValue(PART) != state.getValue(PART)
                    && neighbor.getValue(FACING) == state.getValue(FACING);
            return paired ? state : Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.getValue(FACING));
    }
}
