package net.cynelix.ship;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One part of an assembled crow's nest: a floor slab plus rails on any of its four sides.
 * A part flagged as hole has no floor. Breaking or blowing up a part takes down the
 * whole nest through its middle block.
 */
public class CrowsNestPartBlock extends Block {
    /**
     * The codec carries only the block properties; all other part data lives in the block state.
     */
    public static final MapCodec<CrowsNestPartBlock> CODEC = simpleCodec(CrowsNestPartBlock::new);
    /** Which sides carry a rail. */
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    /** Whether this part is the opening, i.e. has no floor. */
    public static final BooleanProperty HOLE = BooleanProperty.create("hole");
    /** Horizontal facing of the part. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /** Full-width floor slab, 2/16 tall. */
    private static final VoxelShape FLOOR = box(0, 0, 0, 16, 2, 16);
    /** Rails run above the floor along a side, 13/16 tall. */
    private static final Map<Direction, VoxelShape> RAILS = Map.of(
            Direction.NORTH, box(0, 2, 0, 16, 15, 2.5),
            Direction.SOUTH, box(0, 2, 13.5, 16, 15, 16),
            Direction.WEST, box(0, 2, 0, 2.5, 15, 16),
            Direction.EAST, box(13.5, 2, 0, 16, 15, 16));

    /** Shape depends only on the state, so it is built once per state and cached. */
    private static final Map<BlockState, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    public CrowsNestPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(NORTH, false)
                .setValue(EAST, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false)
                .setValue(HOLE, false)
                .setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, SOUTH, WEST, HOLE, FACING);
    }

    /**
     * Maps a horizontal side to its rail flag. Any other direction, including UP and DOWN, falls
     * through to WEST, so callers pass horizontal sides only.
     */
    public static BooleanProperty rail(Direction side) {
        return switch (side) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            default -> WEST;
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One entry per state: 2^5 flag combinations times 4 facings gives at most 128 entries.
        // Facing never changes the shape, so every four entries hold equal shapes.
        return SHAPES.computeIfAbsent(state, s -> {
            // A hole part starts empty, so its rails are added without any floor.
            VoxelShape shape = s.getValue(HOLE) ? Shapes.empty() : FLOOR;
            for (Direction d : Direction.Plane.HORIZONTAL)
                if (s.getValue(rail(d))) shape = Shapes.or(shape, RAILS.get(d));
            // Never empty, so the part stays targetable even without floor or rails.
            return shape.isEmpty() ? box(0, 0, 0, 16, 1, 16) : shape;
        });
    }

    /** Same as the outline, except that a hole part collides only with its rails. */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A part with a floor collides exactly like its cached outline.
        if (!state.getValue(HOLE)) return getShape(state, level, pos, context);
        // Hole: no floor, just the rails; with no rails nothing collides.
        VoxelShape shape = Shapes.empty();
        // Unlike the outline, this rail-only shape is rebuilt on every call and not cached.
        for (Direction d : Direction.Plane.HORIZONTAL)
            if (state.getValue(rail(d))) shape = Shapes.or(shape, RAILS.get(d));
        return shape;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking any part takes down the whole nest; creative players get no drop.
        if (!level.isClientSide) {
            // With no middle found, or with something else standing at the middle, only this part
            // breaks.
            BlockPos center = CrowsNestBlock.middleOf(level, pos);
            if (center != null && level.getBlockState(center).getBlock() instanceof CrowsNestBlock net) {
                // The rest of the nest is dismantled before the middle block is destroyed. The
                // part blocks have no loot table, so the middle block is the only source of a
                // drop.
                CrowsNestBlock.dismantle(level, center, net.radius());
                level.destroyBlock(center, !player.isCreative(), player);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public void wasExploded(Level level, BlockPos pos, Explosion explosion) {
        // Same teardown as breaking by hand, but the middle block always drops.
        BlockPos center = CrowsNestBlock.middleOf(level, pos);
        if (center == null || !(level.getBlockState(center).getBlock() instanceof CrowsNestBlock net)) return;
        CrowsNestBlock.dismantle(level, center, net.radius());
        level.destroyBlock(center, true);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        BlockPos center = CrowsNestBlock.middleOf(level, pos);
        // Pick-block gives the item of the block at the middle position, or nothing when no middle
        // is found.
        return center != null ? new ItemStack(level.getBlockState(center).getBlock()) : ItemStack.EMPTY;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Each flag is read from the unrotated state, so a rail moved onto a side is never moved a
        // second time. For example, CLOCKWISE_90 turns a north rail into an east rail.
        BlockState result = state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
        for (Direction side : Direction.Plane.HORIZONTAL)
            result = result.setValue(rail(rotation.rotate(side)), state.getValue(rail(side)));
        return result;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The sides on the mirrored axis swap their rails, and the other two sides keep theirs. As
        // in rotate, flags are read from the original state.
        BlockState result = state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
        for (Direction side : Direction.Plane.HORIZONTAL)
            result = result.setValue(rail(mirror.mirror(side)), state.getValue(rail(side)));
        return result;
    }

    /** Lets skylight pass straight through. */
    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // This holds for every state, including parts with a full floor.
        return true;
    }
}
