// Stand-in for net.minecraft.world.entity.TamableAnimal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * An animal a player can tame: it keeps its owner's UUID, can be ordered to sit, and sits in a
 * pose that the sitting goal sets. The tame and sitting flags and the owner are synced.
 */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    protected static final EntityDataAccessor<Byte> DATA_FLAGS_ID =
            SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.BYTE);
    protected static final EntityDataAccessor<Optional<UUID>> DATA_OWNERUUID_ID =
            SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final int FLAG_SITTING = 1;
    private static final int FLAG_TAME = 4;
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLAGS_ID, (byte) 0);
        builder.define(DATA_OWNERUUID_ID, Optional.empty());
    }

    private boolean flag(int bit) {
        return (entityData.get(DATA_FLAGS_ID) & bit) != 0;
    }

    private void setFlag(int bit, boolean on) {
        byte b = entityData.get(DATA_FLAGS_ID);
        entityData.set(DATA_FLAGS_ID, (byte) (on ? b | bit : b & ~bit));
    }

    public boolean isTame() {
        return flag(FLAG_TAME);
    }

    /** The side effects (in the game, attribute changes of some animals) run through applyTamingSideEffects. */
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        setFlag(FLAG_TAME, tame);
        if (applyTamingSideEffects) applyTamingSideEffects();
    }

    protected void applyTamingSideEffects() {
    }

    public void tame(Player player) {
        setTame(true, true);
        setOwnerUUID(player.getUUID());
    }

    @Override
    public UUID getOwnerUUID() {
        return entityData.get(DATA_OWNERUUID_ID).orElse(null);
    }

    public void setOwnerUUID(UUID uuid) {
        entityData.set(DATA_OWNERUUID_ID, Optional.ofNullable(uuid));
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity != null && entity == getOwner();
    }

    public boolean isInSittingPose() {
        return flag(FLAG_SITTING);
    }

    public void setInSittingPose(boolean sitting) {
        setFlag(FLAG_SITTING, sitting);
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    /** Whether this pet should take on a target its owner fought; the owner-target goals ask it. */
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        return true;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !isOwnedBy(target) && super.canAttack(target);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (getOwnerUUID() != null) tag.putUUID("Owner", getOwnerUUID());
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        UUID owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        setOwnerUUID(owner);
        setTame(owner != null, false);
        orderedToSit = tag.getBoolean("Sitting");
        setInSittingPose(orderedToSit);
    }
}
