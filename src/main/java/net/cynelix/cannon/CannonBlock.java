package net.cynelix.cannon;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Il cannone: punta verso FACING e si usa sedendosi dietro di lui.
 *
 * <p>Drawn entirely by its block entity renderer. Using it seats the player on a new
 * {@link GunnerSeatEntity} behind the barrel, under the gunner camera.
 */
public class CannonBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<CannonBlock> CODEC = simpleCodec(CannonBlock::new);
    /**
     * The carriage and wheels; the barrel above is left out so it never blocks a shot.
     */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 13, 15);

    public CannonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** Punta dove guarda chi lo piazza, così il cannoniere siede dal suo lato. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block model is empty; CannonRenderer draws it.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * Seats the player at the gun, unless someone already mans it or the player is riding.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success; the server spawns the seat, and the riding syncs back.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (player.isPassenger() || manned(level, pos)) {
            return InteractionResult.PASS;
        }
        Direction facing = state.getValue(FACING);
        // Feet at the block's base, straight under the gunner camera of CannonClient (1.15 behind
        // the pivot).
        Vec3 at = Cannons.pivot(pos, state).add(-facing.getStepX() * 1.15, -Cannons.PIVOT_UP, -facing.getStepZ() * 1.15);
        GunnerSeatEntity seat = new GunnerSeatEntity(level, pos);
        seat.moveTo(at.x, at.y, at.z, facing.toYRot(), 0f);
        level.addFreshEntity(seat);
        if (!player.startRiding(seat)) {
            seat.discard();
            return InteractionResult.PASS;
        }
        return InteractionResult.CONSUME;
    }

    /** Se un sedile di questo cannone ha già un cannoniere. */
    private static boolean manned(Level level, BlockPos pos) {
        // The same two-block search as CannonRenderer's gunner lookup.
        return !level.getEntitiesOfClass(GunnerSeatEntity.class, new AABB(pos).inflate(2),
                s -> s.cannon().equals(pos) && !s.getPassengers().isEmpty()).isEmpty();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CannonBlockEntity(pos, state);
    }
}
