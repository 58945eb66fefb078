/*
 * A riding entity that anchors a player to a cannon. It keeps the cannon's block position in
 * synced entity data, which Cannons.seatedAt reads to decide which cannon a Fire packet uses. Each
 * server tick it removes itself once it has no passenger or the block at that position is no
 * longer a CannonBlock. It is never saved with the world, and its save hooks write nothing.
 */
package net.cynelix.cannon;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Entità invisibile su cui siede il cannoniere; tiene la posizione del cannone e sparisce
 * quando resta vuota o il cannone non c'è più.
 */
public class GunnerSeatEntity extends Entity {

    /**
     * Synced as a BlockPos so clients can read cannon() too. It defaults to BlockPos.ZERO until
     * the second constructor sets it.
     */
    private static final EntityDataAccessor<BlockPos> CANNON =
            SynchedEntityData.defineId(GunnerSeatEntity.class, EntityDataSerializers.BLOCK_POS);

    public GunnerSeatEntity(EntityType<? extends GunnerSeatEntity> type, Level level) {
        super(type, level);
        // With noPhysics the seat ignores block collisions.
        noPhysics = true;
    }

    public GunnerSeatEntity(Level level, BlockPos cannon) {
        this(Cannons.GUNNER_SEAT.get(), level);
        // immutable() guards against a MutableBlockPos changing after it is stored.
        entityData.set(CANNON, cannon.immutable());
    }

    public BlockPos cannon() {
        return entityData.get(CANNON);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(CANNON, BlockPos.ZERO);
    }

    @Override
    public void tick() {
        super.tick();
        // Removal is decided only on the server, and clients follow the discard.
        if (level().isClientSide) {
            return;
        }
        // The check runs on every tick, so a seat must get its rider before its first tick or it
        // is discarded at once.
        if (getPassengers().isEmpty() || !(level().getBlockState(cannon()).getBlock() instanceof CannonBlock)) {
            discard();
        }
    }

    @Override
    public boolean shouldRiderSit() {
        // The rider is not posed as sitting.
        return false;
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // Uses the passenger's own vehicle attachment point instead of a point from the seat's
        // tiny dimensions.
        return passenger.getVehicleAttachmentPoint(this);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * Il sedile non viene salvato col mondo.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
