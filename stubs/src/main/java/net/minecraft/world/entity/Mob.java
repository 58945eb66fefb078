// Stand-in for net.minecraft.world.entity.Mob of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;

/**
 * A living entity with a mind: goals chosen by two selectors (behaviour and targets), a path
 * navigation and move, look and jump controls, a target, a home restriction and despawn rules.
 * Its server AI runs from LivingEntity's aiStep through {@link #serverAiStep}.
 */
public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID =
            SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BYTE);
    private static final int MOB_FLAG_NO_AI = 1;
    private static final int MOB_FLAG_LEFTHANDED = 2;
    private static final int MOB_FLAG_AGGRESSIVE = 4;

    public int ambientSoundTime;
    protected int xpReward;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    public final GoalSelector goalSelector;
    public final GoalSelector targetSelector;
    private LivingEntity target;
    private boolean persistenceRequired;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        goalSelector = new GoalSelector();
        targetSelector = new GoalSelector();
        lookControl = new LookControl(this);
        moveControl = new MoveControl(this);
        jumpControl = new JumpControl(this);
        navigation = createNavigation(level);
        if (level != null && !level.isClientSide) {
            registerGoals();
        }
    }

    protected void registerGoals() {
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MOB_FLAGS_ID, (byte) 0);
    }

    private boolean flag(int bit) {
        return (entityData.get(DATA_MOB_FLAGS_ID) & bit) != 0;
    }

    private void setFlag(int bit, boolean on) {
        byte b = entityData.get(DATA_MOB_FLAGS_ID);
        entityData.set(DATA_MOB_FLAGS_ID, (byte) (on ? b | bit : b & ~bit));
    }

    // ---- AI ----------------------------------------------------------------------------------

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public float getPathfindingMalus(PathType type) {
        Float own = pathfindingMalus.get(type);
        return own != null ? own : type.getMalus();
    }

    public void setPathfindingMalus(PathType type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    public void setNoAi(boolean noAi) {
        setFlag(MOB_FLAG_NO_AI, noAi);
    }

    public boolean isNoAi() {
        return flag(MOB_FLAG_NO_AI);
    }

    public void setLeftHanded(boolean leftHanded) {
        setFlag(MOB_FLAG_LEFTHANDED, leftHanded);
    }

    public boolean isLeftHanded() {
        return flag(MOB_FLAG_LEFTHANDED);
    }

    public void setAggressive(boolean aggressive) {
        setFlag(MOB_FLAG_AGGRESSIVE, aggressive);
    }

    public boolean isAggressive() {
        return flag(MOB_FLAG_AGGRESSIVE);
    }

    /** Nothing in the stand-in leashes a mob. */
    public boolean isLeashed() {
        return false;
    }

    /** Only mobs with a baby form change; see AgeableMob. */
    public void setBaby(boolean baby) {
    }

    public LivingEntity getTarget() {
        return target;
    }

    /** The loader's LivingChangeTargetEvent may change the new target or cancel the change. */
    public void setTarget(LivingEntity target) {
        net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent event =
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent(
                        this, target, net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent.LivingTargetType.MOB_TARGET));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    /** Goals run on every other tick, staggered by id; the rest only tick the goals that ask for it. NoAI stops all of it. */
    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        // A mob with NoAI set thinks and steers no more.
        if (isNoAi()) return;
        if ((tickCount + getId()) % 2 == 0 || tickCount <= 1) {
            targetSelector.tick();
            goalSelector.tick();
        } else {
            targetSelector.tickEveryTickGoals();
            goalSelector.tickEveryTickGoals();
        }
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    // ---- Restriction -------------------------------------------------------------------------

    public boolean isWithinRestriction() {
        return isWithinRestriction(blockPosition());
    }

    public boolean isWithinRestriction(BlockPos pos) {
        return restrictRadius == -1.0F || restrictCenter.distSqr(pos) < (double) (restrictRadius * restrictRadius);
    }

    public void restrictTo(BlockPos center, int radius) {
        restrictCenter = center;
        restrictRadius = radius;
    }

    public BlockPos getRestrictCenter() {
        return restrictCenter;
    }

    public float getRestrictRadius() {
        return restrictRadius;
    }

    public void clearRestriction() {
        restrictRadius = -1.0F;
    }

    public boolean hasRestriction() {
        return restrictRadius != -1.0F;
    }

    // ---- Combat ------------------------------------------------------------------------------

    /** How far past its own box a mob reaches in a melee hit. */
    public static final double DEFAULT_ATTACK_REACH = Math.sqrt(2.04F) - 0.6F;

    protected AABB getAttackBoundingBox() {
        return getBoundingBox().inflate(DEFAULT_ATTACK_REACH, 0.0, DEFAULT_ATTACK_REACH);
    }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        return getAttackBoundingBox().intersects(entity.getBoundingBox());
    }

    /** A melee hit with the ATTACK_DAMAGE attribute, pushing the target by ATTACK_KNOCKBACK. */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
        // The game first raises the damage by the weapon's enchantments and later runs their
        // post-attack effects and plays an attack sound; this stub uses the bare attribute value
        // and does none of that.
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt) {
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                float yaw = getYRot() * ((float) Math.PI / 180F);
                living.knockback(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    // ---- Spawning and despawning -------------------------------------------------------------

    /** Called once by whatever spawns the mob, before it joins the level. */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        SpawnGroupData spawnGroupData) {
        // Unlike the game, which also gives each new mob a random bonus to its FOLLOW_RANGE
        // attribute here, this stub only rolls the 5% left-handed chance.
        setLeftHanded(getRandom().nextFloat() < 0.05F);
        return spawnGroupData;
    }

    /** Set by the loader's FinalizeSpawnEvent: the spawner must not add this mob. */
    private boolean spawnCancelled;

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    public void setSpawnCancelled(boolean cancelled) {
        spawnCancelled = cancelled;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean requiresCustomPersistence() {
        return isPassenger();
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    /** Removes the mob on peaceful if it must, or when no player is within 128 blocks and it may go. */
    @Override
    public void checkDespawn() {
        if (level().getDifficulty() == Difficulty.PEACEFUL && shouldDespawnInPeaceful()) {
            discard();
            return;
        }
        if (isPersistenceRequired() || requiresCustomPersistence()) return;
        // Unlike the game, which takes its despawn distances from the mob's category and may also
        // remove an idle mob at random beyond 32 blocks, this stub only uses a fixed 128-block
        // cut-off.
        Player nearest = level().getNearestPlayer(this, -1.0);
        if (nearest != null && distanceToSqr(nearest) > 128.0 * 128.0 && removeWhenFarAway(distanceToSqr(nearest))) {
            discard();
        }
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public float getEquipmentDropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, 0.085F);
    }

    /** Each piece of equipment drops by its chance when a player took part; a chance over 1 always drops. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getEquipmentDropChance(slot);
            // Unlike the game, this stub drops items with curse of vanishing, and it does not wear
            // down a damageable item whose chance is 1 or less.
            if (!stack.isEmpty() && (recentlyHit || chance > 1.0F) && random.nextFloat() < chance) {
                level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), stack.copy()));
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    // ---- Interaction -------------------------------------------------------------------------

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        // The game first handles leads, name tags and spawn eggs before calling mobInteract; this
        // stub goes straight to mobInteract.
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- Sound -------------------------------------------------------------------------------

    public int getAmbientSoundInterval() {
        return 80;
    }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    /** Counts toward the next ambient sound: one in a thousand ticks past the interval plays it. */
    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    // ---- Saving ------------------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Unlike the game, this stub saves neither the equipment drop chances nor the worn and
        // held items.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("LeftHanded", isLeftHanded());
        if (isNoAi()) tag.putBoolean("NoAI", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        setLeftHanded(tag.getBoolean("LeftHanded"));
        setNoAi(tag.getBoolean("NoAI"));
    }
}
