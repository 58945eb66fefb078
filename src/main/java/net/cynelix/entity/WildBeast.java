/*
 * Melee monster that serves four entity types, branching stats, goals, sounds and pitch on a Kind
 * looked up from its own type. Attributes come from attributes(Kind); the constructor takes the
 * kind's xp reward. Players closer than the kind's notice distance become targets, and whoever
 * hurts it is fought back. For bears the server sets a synced STANDING flag from target distance,
 * and each client eases a local stand value towards it for standAmount to interpolate.
 */
package net.cynelix.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wild beasts: tiger, bear, giant centipede and boar. One melee monster with per-kind
 * stats ({@link Kind}); they go after players within their notice range and fight back
 * when hurt. Bears rear up and roar when their target is close.
 */
public class WildBeast extends Monster {

    /**
     * Constructor order is health, damage, speed, notice, knockback resistance, xp; notice is a
     * radius in blocks.
     */
    public enum Kind {
        TIGER(150, 7, 0.32, 24, 0.7, 30), BEAR(180, 8, 0.27, 16, 0.9, 30),
        CENTIPEDE(130, 6, 0.30, 16, 0.7, 25), BOAR(110, 5, 0.30, 10, 0.5, 15);
        final double health, damage, speed, notice, knockback;
        final int xp;

        Kind(double health, double damage, double speed, double notice, double knockback, int xp) {
            this.health = health;
            this.damage = damage;
            this.speed = speed;
            this.notice = notice;
            this.knockback = knockback;
            this.xp = xp;
        }
    }

    /**
     * Any type other than the first three falls through to BOAR, so an extra type built on this
     * class acts as a boar.
     */
    public Kind kind() {
        EntityType<?> t = getType();
        if (t == ModEntities.BIG_TIGER.get()) return Kind.TIGER;
        if (t == ModEntities.WILD_BEAR.get()) return Kind.BEAR;
        if (t == ModEntities.GIANT_CENTIPEDE.get()) return Kind.CENTIPEDE;
        return Kind.BOAR;
    }

    // Bear stand-up: set on the server, synced so clients can animate it
    private static final EntityDataAccessor<Boolean> STANDING =
            SynchedEntityData.defineId(WildBeast.class, EntityDataSerializers.BOOLEAN);
    /**
     * Client-side only: stand runs from 0 to 1, and standO holds the previous tick's value for
     * interpolation.
     */
    private float stand, standO;

    public WildBeast(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // kind() is usable here because it reads only getType(), which the super constructor has
        // already set.
        this.xpReward = kind().xp;
    }

    /**
     * Follow range is notice plus 8, so a tiger's 24 becomes 32; boars get full attack knockback
     * and a one-block step, the others half knockback and a block and a half.
     */
    public static AttributeSupplier.Builder attributes(Kind k) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, k.health)
                .add(Attributes.ATTACK_DAMAGE, k.damage)
                .add(Attributes.MOVEMENT_SPEED, k.speed)
                .add(Attributes.FOLLOW_RANGE, k.notice + 8)
                .add(Attributes.KNOCKBACK_RESISTANCE, k.knockback)
                .add(Attributes.ATTACK_KNOCKBACK, k == Kind.BOAR ? 1.0 : 0.5)
                .add(Attributes.STEP_HEIGHT, k == Kind.BOAR ? 1.0 : 1.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // STANDING must be defined with its default here before aiStep can read or set it.
        builder.define(STANDING, false);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Boars chase at 1.35 times base speed, the others at 1.2; true keeps the pursuit going
        // when the target is out of sight.
        goalSelector.addGoal(2, new MeleeAttackGoal(this,
                kind() == Kind.BOAR ? 1.35 : 1.2, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The predicate squares notice to match distanceToSqr, so a bear with notice 16 only picks
        // players under 256, that is within 16 blocks; the target must also be visible.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> p.distanceToSqr(this) < kind().notice * kind().notice));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Bears rear up and roar when their target is within six blocks.
        if (!level().isClientSide && kind() == Kind.BEAR) {
            LivingEntity target = getTarget();
            // 36.0 is six squared, matching the six-block range.
            boolean up = target != null && target.isAlive() && distanceToSqr(target) < 36.0;
            // The roar plays only on the change from sitting to standing, not on every tick spent
            // standing.
            if (up && !entityData.get(STANDING)) {
                playSound(SoundEvents.POLAR_BEAR_WARNING, 2.0F, 0.7F);
            }
            entityData.set(STANDING, up);
        }
        if (level().isClientSide) {
            standO = stand;
            // Steps of 0.15 clamped to 0..1 take seven ticks to rise fully and seven to drop back.
            stand = Mth.clamp(stand + (entityData.get(STANDING) ? 0.15F : -0.15F), 0F, 1F);
        }
    }

    /**
     * partialTick runs 0 to 1 between ticks, blending the last two stand values.
     */
    public float standAmount(float partialTick) {
        return Mth.lerp(partialTick, standO, stand);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // The swing is sent only when the hit lands, so missed attacks show no arm motion.
        if (hit) swing(InteractionHand.MAIN_HAND);
        return hit;
    }

    // ---- sounds & voice: each kind borrows a vanilla voice at its own pitch ----

    @Override
    protected SoundEvent getAmbientSound() {
        return switch (kind()) {
            case TIGER -> SoundEvents.POLAR_BEAR_WARNING;
            case BEAR -> SoundEvents.POLAR_BEAR_AMBIENT;
            case CENTIPEDE -> SoundEvents.SILVERFISH_AMBIENT;
            case BOAR -> SoundEvents.HOGLIN_AMBIENT;
        };
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return switch (kind()) {
            case TIGER -> SoundEvents.CAT_HURT;
            case BEAR -> SoundEvents.POLAR_BEAR_HURT;
            case CENTIPEDE -> SoundEvents.SPIDER_HURT;
            case BOAR -> SoundEvents.HOGLIN_HURT;
        };
    }

    @Override
    protected SoundEvent getDeathSound() {
        return switch (kind()) {
            case TIGER -> SoundEvents.CAT_DEATH;
            case BEAR -> SoundEvents.POLAR_BEAR_DEATH;
            case CENTIPEDE -> SoundEvents.SPIDER_DEATH;
            case BOAR -> SoundEvents.HOGLIN_DEATH;
        };
    }

    @Override
    public float getVoicePitch() {
        float base = switch (kind()) {
            case TIGER -> 0.75f;
            case BEAR -> 0.7f;
            case CENTIPEDE -> 0.45f;
            case BOAR -> 0.9f;
        };
        // Adds up to 0.075 either way, so a bear's voice falls between 0.625 and 0.775.
        return base + (random.nextFloat() - 0.5F) * 0.15F;
    }

    @Override
    protected float getSoundVolume() {
        // Every kind except the boar is voiced 1.6 times louder.
        return kind() == Kind.BOAR ? 1.0F : 1.6F;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        if (kind() == Kind.CENTIPEDE) {
            // Centipedes replace the block's step sound with a quiet, low spider step.
            playSound(SoundEvents.SPIDER_STEP, 0.4F, 0.6F);
        } else {
            super.playStepSound(pos, state);
        }
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return true;
    }

    @Override
    public boolean isPersistenceRequired() {
        // Only a beast with a custom name is kept from despawning.
        return hasCustomName();
    }
}
