package net.cynelix.ship;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A post that can run along any axis and opens an arm toward each neighbouring post it joins.
 *
 * <p>An upright post is a mast and can be climbed.
 */
public class SailPostBlock extends RotatedPillarBlock {

    /** Half the width of the pole, used for its climbing box. */
    public static final float HALF_WIDTH = 0.1875F;

    /** One arm per side, open while a joining post stands that way. */
    private static final Map<Direction, BooleanProperty> ARMS = PipeBlock.PROPERTY_BY_DIRECTION;

    /**
     * The bare pole along each axis, 6 sixteenths square and a full block long, centred in the
     * block.
     */
    private static final Map<Direction.Axis, VoxelShape> CORE = Map.of(
            Direction.Axis.Y, box(5, 0, 5, 11, 16, 11),
            Direction.Axis.X, box(0, 5, 5, 16, 11, 11),
            Direction.Axis.Z, box(5, 5, 0, 11, 11, 16));

    /** The stub each open arm adds to the shape. */
    private static final Map<Direction, VoxelShape> ARM_SHAPES = Map.of(
            Direction.NORTH, box(5, 5, 0, 11, 11, 5),
            Direction.SOUTH, box(5, 5, 11, 11, 11, 16),
            Direction.WEST, box(0, 5, 5, 5, 11, 11),
            Direction.EAST, box(11, 5, 5, 16, 11, 11),
            Direction.DOWN, box(5, 0, 5, 11, 5, 11),
            Direction.UP, box(5, 11, 5, 11, 16, 11));

    /** Every shape the post can take, computed once per state. */
    private final Map<BlockState, VoxelShape> shapes = new HashMap<>();

    public SailPostBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState def = defaultBlockState();
        // Every arm starts closed; placement and neighbour updates open them.
        for (BooleanProperty arm : ARMS.values()) def = def.setValue(arm, false);
        registerDefaultState(def);
        // A shape is stored for every possible state, so the lookup in getShape never misses.
        for (BlockState state : stateDefinition.getPossibleStates()) {
            VoxelShape shape = CORE.get(state.getValue(AXIS));
            for (var e : ARMS.entrySet()) {
                if (state.getValue(e.getValue())) shape = Shapes.or(shape, ARM_SHAPES.get(e.getKey()));
            }
            shapes.put(state, shape);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The six arms are added beside the axis property from the pillar block.
        ARMS.values().forEach(builder::add);
    }

    /** Whether a post opens an arm toward the neighbour on the given side. */
    private static boolean joins(BlockState state, Direction side, BlockState other) {
        // no arm along the post's own axis, and none toward anything but another post
        if (state.getValue(AXIS) == side.getAxis()) return false;
        if (!(other.getBlock() instanceof SailPostBlock)) return false;
        // join when the neighbour points at this post or runs across it
        Direction.Axis theirs = other.getValue(AXIS);
        // Example: for a post on X with a neighbour to the north, a Z or Y neighbour joins, but a
        // parallel X neighbour does not.
        return theirs == side.getAxis() || theirs != state.getValue(AXIS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        if (state == null) return null;
        for (var e : ARMS.entrySet()) {
            BlockState other = context.getLevel().getBlockState(context.getClickedPos().relative(e.getKey()));
            state = state.setValue(e.getValue(), joins(state, e.getKey(), other));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction side, BlockState other, LevelAccessor level,
                                     BlockPos pos, BlockPos otherPos) {
        // Arms along the post's own axis stay closed, because joins refuses that side.
        return state.setValue(ARMS.get(side), joins(state, side, other));
    }

    // An arm belongs to a direction, and turning a mast turns its arms with it.
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        BlockState out = super.rotate(state, rotation);
        // Values are read from the unrotated state, so one arm moving never overwrites another not
        // yet moved. A clockwise quarter turn moves the north arm to the east. The up and down
        // arms keep their values.
        for (Direction d : Direction.Plane.HORIZONTAL) out = out.setValue(ARMS.get(rotation.rotate(d)), state.getValue(ARMS.get(d)));
        return out;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState out = state;
        // Reading from the original state keeps swapped pairs, such as east and west, from
        // overwriting each other. The axis does not change under a mirror.
        for (Direction d : Direction.Plane.HORIZONTAL) out = out.setValue(ARMS.get(mirror.mirror(d)), state.getValue(ARMS.get(d)));
        return out;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state);
    }

    /** Skylight passes through the post. */
    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    /** Whether a block is an upright post section, a mast. */
    public static boolean isMast(BlockState state) {
        // The block is checked first, because only posts carry AXIS.
        return state.getBlock() instanceof SailPostBlock && state.getValue(AXIS) == Direction.Axis.Y;
    }
}
