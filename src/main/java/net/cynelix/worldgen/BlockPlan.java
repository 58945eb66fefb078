package net.cynelix.worldgen;

import java.util.function.BiConsumer;
import java.util.function.IntBinaryOperator;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.block.state.properties.WallSide;

/**
 * A sparse plan of block states around an origin, filled by the island builders and then placed
 * one chunk at a time. Callers write in plan coordinates: offsets from the origin, through an
 * optional mirror (x flipped) and an optional turned sub-frame (rotated about a point and lifted).
 * The plan stores what lands in the world, keyed by world position, with the states turned and
 * mirrored to match.
 */
public final class BlockPlan {

    private final int ox, oy, oz;
    /** Whether plan x runs against world x: world x = ox - x. */
    private boolean mirrored;
    /**
     * Plan-relative y of the top solid block in a plan column. Until setGround, the ground is the
     * layer under the origin.
     */
    private IntBinaryOperator ground = (dx, dz) -> -1;

    /** The turned sub-frame: its centre in plan x/z, its rotation and its lift. */
    private int turnX, turnZ, lift;
    private Rotation rotation = Rotation.NONE;

    /**
     * Planned states per chunk (by ChunkPos long), each keyed by packed world position. Keeping
     * chunks apart lets placeChunk read only its own share.
     */
    private final Long2ObjectLinkedOpenHashMap<Long2ObjectLinkedOpenHashMap<BlockState>> chunks =
            new Long2ObjectLinkedOpenHashMap<>();
    /** Block-entity data by packed world position, loaded once the block stands. */
    private final Long2ObjectLinkedOpenHashMap<CompoundTag> blockEntities = new Long2ObjectLinkedOpenHashMap<>();
    /** How many non-air cells each world column holds, keyed like ChunkPos (x low, z high). */
    private final Long2IntOpenHashMap columns = new Long2IntOpenHashMap();

    public BlockPlan(int ox, int oy, int oz) {
        this.ox = ox;
        this.oy = oy;
        this.oz = oz;
    }

    // ---- Frame -----------------------------------------------------------------------

    /** Flips plan x against world x for everything written from now on. */
    public void mirror() {
        mirrored = true;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /** Sets the ground: (dx, dz) in the plan's own frame to the plan y of the top solid block. */
    public void setGround(IntBinaryOperator ground) {
        this.ground = ground;
    }

    /**
     * Y of the top solid block at a column, in the current frame: under a turn the column is
     * turned first and the lift taken off, so {@code set(x, ground(x, z), z, ..)} still lands on
     * the ground.
     */
    public int ground(int x, int z) {
        return ground.applyAsInt(planX(x, z), planZ(x, z)) - lift;
    }

    /**
     * Turns the frame: from here until straighten(), (x, y, z) are offsets from plan column
     * (cx, cz), rotated by {@code rotation} and raised by {@code lift}; states are turned with
     * them.
     */
    public void turn(int cx, int cz, Rotation rotation, int lift) {
        this.turnX = cx;
        this.turnZ = cz;
        this.rotation = rotation;
        this.lift = lift;
    }

    /** Back to the plan's own frame. */
    public void straighten() {
        turn(0, 0, Rotation.NONE, 0);
    }

    /** Plan x of a point in the current frame. */
    private int planX(int x, int z) {
        return turnX + switch (rotation) {
            case CLOCKWISE_90 -> -z;
            case CLOCKWISE_180 -> -x;
            case COUNTERCLOCKWISE_90 -> z;
            default -> x;
        };
    }

    private int planZ(int x, int z) {
        return turnZ + switch (rotation) {
            case CLOCKWISE_90 -> x;
            case CLOCKWISE_180 -> -z;
            case COUNTERCLOCKWISE_90 -> -x;
            default -> z;
        };
    }

    private int worldX(int x, int z) {
        int px = planX(x, z);
        return mirrored ? ox - px : ox + px;
    }

    private int worldY(int y) {
        return oy + lift + y;
    }

    private int worldZ(int x, int z) {
        return oz + planZ(x, z);
    }

    /** The world position of a point in the current frame. */
    public BlockPos pos(int x, int y, int z) {
        return new BlockPos(worldX(x, z), worldY(y), worldZ(x, z));
    }

    /** A state as it lands in the world: turned with the frame, then mirrored with the plan. */
    private BlockState toWorld(BlockState state) {
        BlockState s = state.rotate(rotation);
        return mirrored ? s.mirror(Mirror.FRONT_BACK) : s;
    }

    /** The inverse of toWorld, so get answers in the same frame set writes in. */
    private BlockState fromWorld(BlockState state) {
        BlockState s = mirrored ? state.mirror(Mirror.FRONT_BACK) : state;
        return s.rotate(switch (rotation) {
            case CLOCKWISE_90 -> Rotation.COUNTERCLOCKWISE_90;
            case COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_90;
            default -> rotation;
        });
    }

    // ---- Writes ----------------------------------------------------------------------

    public void set(int x, int y, int z, Block block) {
        set(x, y, z, block.defaultBlockState());
    }

    public void set(int x, int y, int z, BlockState state) {
        set(x, y, z, state, null);
    }

    /** Plans a state with block-entity data for it; null data drops any planned before. */
    public void set(int x, int y, int z, BlockState state, @Nullable CompoundTag blockEntity) {
        long at = BlockPos.asLong(worldX(x, z), worldY(y), worldZ(x, z));
        put(at, toWorld(state));
        if (blockEntity != null) blockEntities.put(at, blockEntity);
        else blockEntities.remove(at);
    }

    /** Plans a state at a world position, as it stands (no turn or mirror). */
    public void setWorld(BlockPos pos, BlockState state) {
        put(pos.asLong(), state);
    }

    private void put(long at, BlockState state) {
        int x = BlockPos.getX(at), z = BlockPos.getZ(at);
        BlockState old = chunks.computeIfAbsent(ChunkPos.asLong(x >> 4, z >> 4),
                k -> new Long2ObjectLinkedOpenHashMap<>()).put(at, state);
        // The column count follows only changes between air and not-air.
        int change = (state.isAir() ? 0 : 1) - (old == null || old.isAir() ? 0 : 1);
        if (change != 0) columns.addTo(ChunkPos.asLong(x, z), change);
    }

    public void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        fill(x0, y0, z0, x1, y1, z1, block.defaultBlockState());
    }

    /** Plans every cell of the box, corners inclusive and in either order. */
    public void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                    set(x, y, z, state);
    }

    /** Clears the box to air. */
    public void air(int x0, int y0, int z0, int x1, int y1, int z1) {
        fill(x0, y0, z0, x1, y1, z1, Blocks.AIR.defaultBlockState());
    }

    /** Plans the state only where nothing is planned yet. */
    public void setIfFree(int x, int y, int z, BlockState state) {
        if (!has(x, y, z)) set(x, y, z, state);
    }

    /** The state at y, carried down to the ground so it never hangs over a dip. */
    public void footing(int x, int y, int z, BlockState state) {
        int g = ground(x, z);
        // The cell at y is always set; below it only down to the block above the ground.
        for (int k = y; k == y || k > g; k--) set(x, k, z, state);
    }

    /** A door with its lower half at y and its upper half above, facing {@code facing}. */
    public void door(int x, int y, int z, Block door, Direction facing) {
        BlockState s = door.defaultBlockState().setValue(DoorBlock.FACING, facing);
        set(x, y, z, s.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        set(x, y + 1, z, s.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    // ---- Reads -----------------------------------------------------------------------

    /** Whether anything, air included, is planned at the cell. */
    public boolean has(int x, int y, int z) {
        return at(BlockPos.asLong(worldX(x, z), worldY(y), worldZ(x, z))) != null;
    }

    /** The planned state at the cell in the current frame, or null where nothing is planned. */
    @Nullable
    public BlockState get(int x, int y, int z) {
        BlockState s = at(BlockPos.asLong(worldX(x, z), worldY(y), worldZ(x, z)));
        return s == null ? null : fromWorld(s);
    }

    @Nullable
    private BlockState at(long pos) {
        Long2ObjectLinkedOpenHashMap<BlockState> cells =
                chunks.get(ChunkPos.asLong(BlockPos.getX(pos) >> 4, BlockPos.getZ(pos) >> 4));
        return cells == null ? null : cells.get(pos);
    }

    // ---- World side ------------------------------------------------------------------

    /** Every planned cell, by world position, chunk by chunk. */
    public void forEach(BiConsumer<BlockPos, BlockState> action) {
        for (Long2ObjectLinkedOpenHashMap<BlockState> cells : chunks.values())
            for (Long2ObjectMap.Entry<BlockState> e : cells.long2ObjectEntrySet())
                action.accept(BlockPos.of(e.getLongKey()), e.getValue());
    }

    public boolean containsWorld(BlockPos pos) {
        return at(pos.asLong()) != null;
    }

    /** Whether a non-air cell is planned in any column within {@code r} (square) of the world column. */
    public boolean occupiedNear(int worldX, int worldZ, int r) {
        for (int x = worldX - r; x <= worldX + r; x++)
            for (int z = worldZ - r; z <= worldZ + r; z++)
                if (columns.get(ChunkPos.asLong(x, z)) > 0) return true;
        return false;
    }

    // ---- Output ----------------------------------------------------------------------

    /**
     * Places the plan's cells that fall in the chunk, then loads their block-entity data.
     * Returns whether the chunk held any.
     */
    public boolean placeChunk(WorldGenLevel level, ChunkPos chunk) {
        Long2ObjectLinkedOpenHashMap<BlockState> cells = chunks.get(chunk.toLong());
        if (cells == null || cells.isEmpty()) return false;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (Long2ObjectMap.Entry<BlockState> e : cells.long2ObjectEntrySet())
            level.setBlock(at.set(e.getLongKey()), e.getValue(), Block.UPDATE_CLIENTS); // no neighbour updates during gen
        // The data goes in after every block of the chunk stands, so its containers exist.
        for (Long2ObjectMap.Entry<CompoundTag> e : blockEntities.long2ObjectEntrySet()) {
            long pos = e.getLongKey();
            if (BlockPos.getX(pos) >> 4 != chunk.x || BlockPos.getZ(pos) >> 4 != chunk.z) continue;
            BlockEntity be = level.getBlockEntity(at.set(pos));
            if (be != null) be.loadWithComponents(e.getValue(), level.registryAccess());
        }
        return true;
    }

    /** Loads the block-entity data into the blocks already placed in a live level. */
    public void applyBlockEntityData(ServerLevel level) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (Long2ObjectMap.Entry<CompoundTag> e : blockEntities.long2ObjectEntrySet()) {
            BlockEntity be = level.getBlockEntity(at.set(e.getLongKey()));
            if (be == null) continue;
            be.loadWithComponents(e.getValue(), level.registryAccess());
            be.setChanged();
        }
    }

    /**
     * Resolves the shapes that depend on neighbours from the plan itself: fence, pane and bar
     * sides, wall sides and posts, and stair corners. Unplanned neighbours count as nothing, so
     * the plan can be placed without neighbour updates.
     */
    public void connect() {
        for (Long2ObjectLinkedOpenHashMap<BlockState> cells : chunks.values())
            for (Long2ObjectMap.Entry<BlockState> e : cells.long2ObjectEntrySet()) {
                BlockState s = e.getValue();
                long pos = e.getLongKey();
                // Sides and shapes read only the neighbours' blocks, facings and halves, which this
                // pass never changes, so writing back as it goes is safe.
                if (s.getBlock() instanceof CrossCollisionBlock) e.setValue(crossSides(s, pos));
                else if (s.getBlock() instanceof WallBlock) e.setValue(wallSides(s, pos));
                else if (s.getBlock() instanceof StairBlock) e.setValue(s.setValue(StairBlock.SHAPE, stairShape(s, pos)));
            }
    }

    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    @Nullable
    private BlockState near(long pos, Direction d) {
        return at(BlockPos.offset(pos, d));
    }

    /** Fences join fences and gates across them; panes and bars join each other and walls; both join whole blocks. */
    private BlockState crossSides(BlockState s, long pos) {
        boolean fence = s.getBlock() instanceof FenceBlock;
        for (Direction d : SIDES) {
            BlockState n = near(pos, d);
            boolean join = n != null && (n.canOcclude() || (fence
                    ? n.getBlock() instanceof FenceBlock
                            || n.getBlock() instanceof FenceGateBlock
                            && n.getValue(FenceGateBlock.FACING).getAxis() != d.getAxis()
                    : n.getBlock() instanceof CrossCollisionBlock && !(n.getBlock() instanceof FenceBlock)
                            || n.getBlock() instanceof WallBlock));
            s = s.setValue(side(d), join);
        }
        return s;
    }

    /** Walls join walls, panes and bars, gates across them and whole blocks; the post stays up except mid-run. */
    private BlockState wallSides(BlockState s, long pos) {
        boolean[] join = new boolean[4];
        for (int i = 0; i < 4; i++) {
            Direction d = SIDES[i];
            BlockState n = near(pos, d);
            join[i] = n != null && (n.canOcclude() || n.getBlock() instanceof WallBlock
                    || n.getBlock() instanceof CrossCollisionBlock && !(n.getBlock() instanceof FenceBlock)
                    || n.getBlock() instanceof FenceGateBlock && n.getValue(FenceGateBlock.FACING).getAxis() != d.getAxis());
            s = s.setValue(wallSide(d), join[i] ? WallSide.LOW : WallSide.NONE);
        }
        // A straight run, joined on exactly two opposite sides, has no post.
        boolean straight = join[0] == join[2] && join[1] == join[3] && join[0] != join[1];
        return s.setValue(WallBlock.UP, !straight);
    }

    /**
     * A stair turns into an outer corner where the stair behind it runs across it, and into an
     * inner corner where the stair in front does; otherwise it stays straight. Only stairs of the
     * same half count.
     */
    private StairsShape stairShape(BlockState s, long pos) {
        Direction f = s.getValue(StairBlock.FACING);
        Half half = s.getValue(StairBlock.HALF);
        BlockState back = near(pos, f);
        if (stair(back, half)) {
            Direction b = back.getValue(StairBlock.FACING);
            if (b.getAxis() != f.getAxis() && !sameStair(near(pos, b.getOpposite()), f, half))
                return b == f.getCounterClockWise() ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
        }
        BlockState front = near(pos, f.getOpposite());
        if (stair(front, half)) {
            Direction t = front.getValue(StairBlock.FACING);
            if (t.getAxis() != f.getAxis() && !sameStair(near(pos, t), f, half))
                return t == f.getCounterClockWise() ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
        }
        return StairsShape.STRAIGHT;
    }

    private static boolean stair(@Nullable BlockState s, Half half) {
        return s != null && s.getBlock() instanceof StairBlock && s.getValue(StairBlock.HALF) == half;
    }

    private static boolean sameStair(@Nullable BlockState s, Direction facing, Half half) {
        return stair(s, half) && s.getValue(StairBlock.FACING) == facing;
    }

    private static BooleanProperty side(Direction d) {
        return switch (d) {
            case NORTH -> BlockStateProperties.NORTH;
            case SOUTH -> BlockStateProperties.SOUTH;
            case EAST -> BlockStateProperties.EAST;
            default -> BlockStateProperties.WEST;
        };
    }

    private static EnumProperty<WallSide> wallSide(Direction d) {
        return switch (d) {
            case NORTH -> WallBlock.NORTH_WALL;
            case SOUTH -> WallBlock.SOUTH_WALL;
            case EAST -> WallBlock.EAST_WALL;
            default -> WallBlock.WEST_WALL;
        };
    }

    // ---- States ----------------------------------------------------------------------

    /** A bottom stair facing {@code facing}. */
    public static BlockState stairs(Block block, Direction facing) {
        return stairs(block, facing, Half.BOTTOM);
    }

    public static BlockState stairs(Block block, Direction facing, Half half) {
        return block.defaultBlockState().setValue(StairBlock.FACING, facing).setValue(StairBlock.HALF, half);
    }

    /** The block turned to face {@code facing}, where it has a facing; else its default state. */
    public static BlockState facing(Block block, Direction facing) {
        BlockState s = block.defaultBlockState();
        if (s.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
            return s.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        if (s.hasProperty(BlockStateProperties.FACING)) return s.setValue(BlockStateProperties.FACING, facing);
        return s;
    }

    /** The block laid along {@code axis}, where it has an axis; else its default state. */
    public static BlockState axis(Block block, Direction.Axis axis) {
        BlockState s = block.defaultBlockState();
        return s.hasProperty(BlockStateProperties.AXIS) ? s.setValue(BlockStateProperties.AXIS, axis) : s;
    }
}
