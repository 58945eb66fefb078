package net.cynelix.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An invisible, unsaved entity that someone sits on: one is placed on a seat block at its seat
 * height when a player or a villager sits down, and it discards itself once empty or once its
 * block is no longer a seat.
 */
public class SeatEntity extends Entity {

    /** A block that can be sat on. */
    public interface Seat {
        /** Height of the sitting surface above the block's base, in blocks. */
        double seatHeight();
    }

    /** The seat block; only the server knows it, since it is not synced. */
    private BlockPos seatPos;

    public SeatEntity(EntityType<? extends SeatEntity> type, Level level) {
        super(type, level);
        // No collision, so the seat can sit inside its block.
        noPhysics = true;
    }

    /** A player sitting down on a seat block; used by the block's use action. */
    public static InteractionResult sit(Level level, BlockPos pos, BlockState state, Player player, double height) {
        // The client only reports success. The server alone decides whether the player sits.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Sneaking players and players already riding something are left alone.
        if (player.isShiftKeyDown() || player.isPassenger()) return InteractionResult.PASS;
        return seat(level, pos, state, player, height) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /**
     * Seats the rider on the block at pos, at the given height above its base. Returns true once
     * the rider sits there, including when it already did; false on the client, when the seat is
     * taken by someone else, or when the rider rides something else.
     */
    public static boolean seat(Level level, BlockPos pos, BlockState state, LivingEntity rider, double height) {
        if (level.isClientSide) return false;
        if (rider.getVehicle() instanceof SeatEntity current) {
            return pos.equals(current.seatPos);
        }
        if (rider.isPassenger() || taken(level, pos)) return false;
        SeatEntity seat = ModEntities.SEAT.get().create(level);
        if (seat == null) return false;
        seat.seatPos = pos.immutable();
        // Faces the way the block faces, so a villager's body turns with it; a block without a
        // facing keeps the rider's own yaw.
        float yaw = state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING).toYRot() : rider.getYRot();
        seat.moveTo(pos.getX() + 0.5D, pos.getY() + height, pos.getZ() + 0.5D, yaw, 0.0F);
        level.addFreshEntity(seat);
        if (!rider.startRiding(seat)) {
            seat.discard();
            return false;
        }
        return true;
    }

    /** Whether someone already sits on the seat block at pos. */
    public static boolean taken(Level level, BlockPos pos) {
        // The box reaches two blocks up, so a seat higher than one block is still found.
        return !level.getEntitiesOfClass(SeatEntity.class, new AABB(pos).expandTowards(0.0D, 2.0D, 0.0D),
                s -> pos.equals(s.seatPos) && s.isVehicle()).isEmpty();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // Removal runs on the server only; clients drop the seat when the removal syncs.
        if (seatPos == null || getPassengers().isEmpty()
                || !(level().getBlockState(seatPos).getBlock() instanceof Seat)) {
            discard();
        }
    }

    /** Getting up puts the rider on top of the seat block rather than inside it. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return seatPos != null ? Vec3.atBottomCenterOf(seatPos.above()) : super.getDismountLocationForPassenger(passenger);
    }

    /**
     * Nothing to persist, since shouldBeSaved() returns false.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean shouldBeSaved() {
        // After a reload no seat exists; the sitter stands up.
        return false;
    }
}
