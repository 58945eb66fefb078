package net.cynelix.ship;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A block of sailcloth. Connected sails with the same facing make up a sheet
 * (see {@link SailCloth#scan}).
 *
 * {@link #FORMED} is a verdict shared by the whole sheet, set on every member
 * by {@link #settle}.
 */
public class SailBlock extends BaseEntityBlock {
    /**
     * The whole sheet shares one FORMED verdict, and only settle sets it. FACING is always
     * horizontal.
     */
    public static final MapCodec<SailBlock> CODEC = simpleCodec(SailBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    // The collision shape: a thin slab through the middle of the block.
    private static final VoxelShape NORTH_SOUTH = box(0.0, 0.0, 7.0, 16.0, 16.0, 9.0);
    private static final VoxelShape EAST_WEST = box(7.0, 0.0, 0.0, 9.0, 16.0, 16.0);

    // The picking shape, thicker than the collision slab so the sail is
    // easier to aim at.
    private static final VoxelShape AIM_NORTH_SOUTH = box(0.0, 0.0, 4.0, 16.0, 16.0, 12.0);
    private static final VoxelShape AIM_EAST_WEST = box(4.0, 0.0, 0.0, 12.0, 16.0, 16.0);

    /** The dye, {@link DyeColor#WHITE} by default. */
    public final DyeColor color;

    public SailBlock(BlockBehaviour.Properties props) {
        this(DyeColor.WHITE, props);
    }

    public SailBlock(DyeColor color, BlockBehaviour.Properties props) {
        super(props);
        this.color = color;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(FORMED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FORMED);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        if (!level.isClientSide && !old.is(this)) {
            // Only a new sail schedules a check. When settle changes FORMED, the old state is this
            // same block, so that change queues no extra tick.
            level.scheduleTick(pos, this, 2);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (!level.isClientSide()) {
            // Any neighbour change queues a re-check two ticks later. The state is returned
            // unchanged, because only settle changes FORMED.
            level.scheduleTick(pos, this, 2);
        }
        return state;
    }

    // Random ticks re-check the sheet now and then, besides the scheduled
    // ticks from placement and neighbour changes.
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        settle(level, pos);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        settle(level, pos);
    }

    private static void settle(ServerLevel level, BlockPos pos) {
        // A tick can arrive after the sail has gone. The scan would still list this position as a
        // member, and getValue(FORMED) below would then throw on a state that is not a sail.
        if (!(level.getBlockState(pos).getBlock() instanceof SailBlock)) return;
        List<BlockPos> members = new ArrayList<>();
        // The scan's visit callback fills members with one entry per sail in the sheet, the start
        // included.
        SailCloth.Sheet sheet = SailCloth.scan(level::getBlockState, pos, members::add);
        // A valid sheet stays formed once any part of it is formed; otherwise
        // it only forms when no other formed sail is close by.
        boolean rigged = sheet.valid()
                && (sheet.anyFormed() || !SailCloth.crowded(level::getBlockState, members, new HashSet<>(members)));
        // On forming, every member takes the flag of the ship's wheel, or none.
        if (rigged && !sheet.anyFormed() && level.getBlockEntity(pos) instanceof SailBlockEntity here) {
            // The wheel is looked up once, from the ticking position. Flags are set only at the
            // moment of forming, so a sheet that is already formed keeps its flags.
            ShipWheelBlockEntity wheel = ShipFlags.wheelOf(level, pos);
            String flag = wheel != null ? wheel.flag : "";
            for (BlockPos p : members) {
                if (level.getBlockEntity(p) instanceof SailBlockEntity s) {
                    s.setFlag(flag);
                }
            }
        }
        boolean lost = false;
        for (BlockPos p : members) {
            BlockState st = level.getBlockState(p);
            if (st.getValue(FORMED) != rigged) {
                lost |= !rigged; // only losing form makes neighbours re-check
                // Only members whose FORMED differs are written, so a sheet that is already
                // settled causes no block changes.
                level.setBlock(p, st.setValue(FORMED, rigged), Block.UPDATE_CLIENTS);
            }
        }
        if (lost) {
            // Re-check the other sails nearby, since this sheet no longer
            // crowds them.
            Set<BlockPos> own = new HashSet<>(members);
            // This matches the crowding radius in SailCloth, so every sail this sheet could have
            // kept from forming lies inside the box.
            int r = 3;
            for (BlockPos p : members) {
                for (BlockPos q : BlockPos.betweenClosed(p.offset(-r, -r, -r), p.offset(r, r, r))) {
                    if (!own.contains(q) && level.getBlockState(q).getBlock() instanceof SailBlock) {
                        // betweenClosed reuses one mutable position, so it is copied before
                        // scheduling. A sail near several members can be scheduled more than once.
                        level.scheduleTick(q.immutable(), level.getBlockState(q).getBlock(), 4);
                    }
                }
            }
        }
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState().setValue(FACING, chooseFacing(ctx));
    }

    /**
     * Picks the facing for a new sail: that of the sail it was placed
     * against or beside, else one laid along an adjacent post, else the
     * player's horizontal direction.
     */
    private static Direction chooseFacing(BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        Direction face = ctx.getClickedFace();
        // This is the block the click landed on. Placing onto a sail copies its facing, whichever
        // face was hit.
        BlockState against = level.getBlockState(pos.relative(face.getOpposite()));
        if (against.getBlock() instanceof SailBlock) {
            return against.getValue(FACING);
        }
        // A neighbouring sail that lies in the same plane hands on its facing.
        for (Direction d : Direction.values()) {
            BlockState n = level.getBlockState(pos.relative(d));
            // Up and down always qualify, since FACING is horizontal. When several neighbours
            // qualify, the first in Direction.values() order wins: down, up, north, south, west,
            // east.
            if (n.getBlock() instanceof SailBlock && n.getValue(FACING).getAxis() != d.getAxis()) {
                return n.getValue(FACING);
            }
        }
        // Without a player, the unit vector of the horizontal direction is used as the look.
        Vec3 look = ctx.getPlayer() != null ? ctx.getPlayer().getLookAngle()
                : Vec3.atLowerCornerOf(ctx.getHorizontalDirection().getNormal());
        if (against.getBlock() instanceof SailPostBlock) {
            Direction f = alongPost(face, against.getValue(SailPostBlock.AXIS), look);
            if (f != null) return f;
        }
        // Otherwise any adjacent post.
        for (Direction d : Direction.values()) {
            BlockState n = level.getBlockState(pos.relative(d));
            if (n.getBlock() instanceof SailPostBlock) {
                // d points from the new sail to the post, so its opposite is the post face the
                // sail sits on, like the clicked face above.
                Direction f = alongPost(d.getOpposite(), n.getValue(SailPostBlock.AXIS), look);
                if (f != null) return f;
            }
        }
        return ctx.getHorizontalDirection();
    }

    /**
     * The horizontal facing off both the side's axis and the post's axis that
     * best matches the look direction, or null if there is none.
     */
    @Nullable
    private static Direction alongPost(Direction side, Direction.Axis post, Vec3 look) {
        Direction best = null;
        // This is below the dot product of any unit look vector, so the first candidate always
        // takes over.
        double bestDot = -2;
        for (Direction f : Direction.Plane.HORIZONTAL) {
            // Example: side EAST on a vertical post leaves NORTH and SOUTH. A look of (0.6, 0,
            // -0.8) gives 0.8 for NORTH and -0.8 for SOUTH, so NORTH wins. A horizontal side on a
            // post along the other horizontal axis skips every facing and returns null.
            if (f.getAxis() == side.getAxis() || f.getAxis() == post) continue;
            double dot = f.getStepX() * look.x + f.getStepZ() * look.z;
            if (dot > bestDot) {
                bestDot = dot;
                best = f;
            }
        }
        return best;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // A sail facing north or south lies in the X–Y plane, so its slabs are thin along Z.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? AIM_NORTH_SOUTH : AIM_EAST_WEST;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? NORTH_SOUTH : EAST_WEST;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block entity's renderer draws the sail, not a block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    // Sky light passes through the cloth.
    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SailBlockEntity(pos, state);
    }
}
