package net.cynelix.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.cynelix.fruit.ReviveServer;

/**
 * A Revive-Revive body. Mode 0 is the corpse left where its owner died and became a ghost: it
 * decays as it lies, and its owner comes back by reaching it. Mode 1 is the body left standing
 * during Soul Projection: a blow to it strikes its owner. The server side is run by
 * {@link ReviveServer}.
 */
public class BodyEntity extends Entity {

	/** Ticks a corpse lies per decay stage: five minutes each, bones after fifteen. */
	private static final int DECAY_TICKS = 6000;
	/** The last decay stage, the skeleton. */
	private static final int MAX_DECAY = 3;

	private static final EntityDataAccessor<Optional<UUID>> OWNER =
			SynchedEntityData.defineId(BodyEntity.class, EntityDataSerializers.OPTIONAL_UUID);
	private static final EntityDataAccessor<Integer> MODE =
			SynchedEntityData.defineId(BodyEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DECAY =
			SynchedEntityData.defineId(BodyEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> LOOK =
			SynchedEntityData.defineId(BodyEntity.class, EntityDataSerializers.INT);

	/** Ticks lain as a corpse; the decay stage follows from it. */
	private int age;

	public BodyEntity(EntityType<? extends BodyEntity> type, Level level) {
		super(type, level);
	}

	/** A body of {@code owner} where they stand, facing their way: mode 0 corpse, 1 projection. */
	public static BodyEntity create(ServerPlayer owner, int mode, int look) {
		BodyEntity body = new BodyEntity(ModEntities.BODY.get(), owner.level());
		body.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 0.0F);
		body.entityData.set(OWNER, Optional.of(owner.getUUID()));
		body.entityData.set(MODE, mode);
		body.entityData.set(LOOK, look);
		return body;
	}

	/** The owner's UUID, or null. */
	public UUID owner() {
		return entityData.get(OWNER).orElse(null);
	}

	/** 0 = corpse, 1 = Soul Projection body. */
	public int mode() {
		return entityData.get(MODE);
	}

	/** 0 = fresh, 1-2 = rotting, 3 = bones. Only a corpse decays. */
	public int decay() {
		return entityData.get(DECAY);
	}

	/** The owner's appearance id when the body was left (see ReviveServer.look). */
	public int look() {
		return entityData.get(LOOK);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(OWNER, Optional.empty());
		builder.define(MODE, 0);
		builder.define(DECAY, 0);
		builder.define(LOOK, 0);
	}

	@Override
	public void tick() {
		super.tick();
		// A body left in the air drops to the ground.
		if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
		move(MoverType.SELF, getDeltaMovement());
		setDeltaMovement(getDeltaMovement().scale(onGround() ? 0.5 : 0.98));
		if (level().isClientSide) return;
		if (mode() == 0 && decay() < MAX_DECAY) {
			age++;
			entityData.set(DECAY, Math.min(MAX_DECAY, age / DECAY_TICKS));
		}
		ReviveServer.tickBody(this);
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (level().isClientSide || isRemoved() || isInvulnerableTo(source)) return false;
		if (mode() == 1) {
			// The soul snaps back and takes the blow itself.
			ReviveServer.projectionBodyHit(this, source, amount);
		} else {
			// Any blow destroys a corpse; its ghost then comes back as bones.
			ReviveServer.bodyLost(this);
			discard();
		}
		return true;
	}

	@Override
	public boolean isPickable() {
		// So it can be struck.
		return !isRemoved();
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		entityData.set(OWNER, tag.hasUUID("Owner") ? Optional.of(tag.getUUID("Owner")) : Optional.empty());
		entityData.set(MODE, tag.getInt("Mode"));
		entityData.set(LOOK, tag.getInt("Look"));
		age = tag.getInt("Age");
		entityData.set(DECAY, Math.min(MAX_DECAY, age / DECAY_TICKS));
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		UUID owner = owner();
		if (owner != null) tag.putUUID("Owner", owner);
		tag.putInt("Mode", mode());
		tag.putInt("Look", look());
		tag.putInt("Age", age);
	}
}
