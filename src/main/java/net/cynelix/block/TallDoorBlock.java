package net.cynelix.block;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A door four blocks tall. PART 0 is the bottom block and 3 the top; all four share FACING, HINGE
 * and OPEN, and losing any part takes the whole door down.
 */
public class TallDoorBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /**
     * 0 to 3 from the bottom. Worldgen sets every part by this property, so door blocks that
     * share it (BossLockedDoorBlock) must use this same object.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 3);
    public static final int HEIGHT = 4;

    private final BlockSetType type;

    public TallDoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(HINGE, DoorHingeSide.LEFT).setValue(OPEN, false).setValue(PART, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // The codec has no set type to read, so it builds an oak door.
        return simpleCodec(p -> new TallDoorBlock(BlockSetType.OAK, p));
    }

    public BlockSetType type() {
        return type;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HINGE, OPEN, PART);
    }

    /**
     * A three-pixel slab: against the back of the block while shut, along the hinge side while
     * open, the same way for every part.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        Direction side = facing;
        if (state.getValue(OPEN)) {
            side = state.getValue(HINGE) == DoorHingeSide.RIGHT ? facing.getCounterClockWise() : facing.getClockWise();
        }
        return switch (side) {
            case NORTH -> Block.box(0, 0, 13, 16, 16, 16);
            case SOUTH -> Block.box(0, 0, 0, 16, 16, 3);
            case WEST -> Block.box(13, 0, 0, 16, 16, 16);
            default -> Block.box(0, 0, 0, 3, 16, 16);
        };
    }

    /** Room for all four parts, from the clicked spot upward. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        for (int part = 1; part < HEIGHT; part++) {
            if (level.isOutsideBuildHeight(pos.above(part))
                    || !level.getBlockState(pos.above(part)).canBeReplaced(context)) return null;
        }
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection()).setValue(PART, 0);
    }

    /** Puts the three upper parts over the bottom one just placed. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        for (int part = 1; part < HEIGHT; part++) {
            level.setBlock(pos.above(part), state.setValue(PART, part), Block.UPDATE_ALL);
        }
    }

    /**
     * A part keeps the FACING, HINGE and OPEN of its neighbour in the same door. A part whose
     * neighbour in the door (below unless it is the bottom, above unless it is the top) is gone
     * turns to air, and so the whole door goes.
     */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        int part = state.getValue(PART);
        boolean up = direction == Direction.UP && part < HEIGHT - 1;
        boolean down = direction == Direction.DOWN && part > 0;
        if (!up && !down) return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
        int want = up ? part + 1 : part - 1;
        if (neighborState.is(this) && neighborState.getValue(PART) == want) {
            return state.setValue(FACING, neighborState.getValue(FACING))
                    .setValue(HINGE, neighborState.getValue(HINGE))
                    .setValue(OPEN, neighborState.getValue(OPEN));
        }
        return Blocks.AIR.defaultBlockState();
    }

    /** Breaking any part clears the others, so only the broken part drops. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos bottom = pos.below(state.getValue(PART));
        for (int part = 0; part < HEIGHT; part++) {
            BlockPos p = bottom.above(part);
            if (!p.equals(pos) && level.getBlockState(p).is(this)) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        toggle(state, level, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Opens a shut door or shuts an open one, all four parts together. */
    protected void toggle(BlockState state, Level level, BlockPos pos) {
        boolean open = !state.getValue(OPEN);
        BlockPos bottom = pos.below(state.getValue(PART));
        for (int part = 0; part < HEIGHT; part++) {
            BlockPos p = bottom.above(part);
            BlockState s = level.getBlockState(p);
            if (s.is(this)) level.setBlock(p, s.setValue(OPEN, open), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
        }
    }

    /** Mirroring also swaps the hinge, as for a vanilla door. */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState s = super.mirror(state, mirror);
        return mirror == Mirror.NONE ? s : s.cycle(HINGE);
    }
}
