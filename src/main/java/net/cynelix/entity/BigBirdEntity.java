package net.cynelix.entity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The big bird: a tall, flightless bird that walks the land. It leaves players alone until hurt,
 * then fights back with its beak and wings. Its chick is a separate, smaller creature
 * ({@link Chick}) that keeps close to the nearest big bird.
 */
public class BigBirdEntity extends PathfinderMob {

    public BigBirdEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Only retaliation: it never seeks out a target of its own.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // Swings only when the hit landed, so the wings beat only on a real attack.
        if (hit) swing(InteractionHand.MAIN_HAND);
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.CHICKEN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.CHICKEN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.CHICKEN_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // A much deeper voice than a chicken's, varying by ±0.05.
        return 0.5F + (random.nextFloat() - 0.5F) * 0.1F;
    }

    /**
     * A big bird's chick. It is not a BigBirdEntity, so the model tells the two apart. It runs when
     * hurt and otherwise keeps within a few blocks of the nearest big bird.
     */
    public static class Chick extends PathfinderMob {

        public Chick(EntityType<? extends PathfinderMob> type, Level level) {
            super(type, level);
            this.xpReward = 1;
        }

        public static AttributeSupplier.Builder attributes() {
            return Mob.createMobAttributes()
                    .add(Attributes.MAX_HEALTH, 6.0)
                    .add(Attributes.MOVEMENT_SPEED, 0.25);
        }

        @Override
        protected void registerGoals() {
            goalSelector.addGoal(0, new FloatGoal(this));
            goalSelector.addGoal(1, new PanicGoal(this, 1.4));
            goalSelector.addGoal(3, new FollowParentGoal(this));
            goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
            goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6));
            goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        }

        @Override
        protected SoundEvent getAmbientSound() {
            return SoundEvents.CHICKEN_AMBIENT;
        }

        @Override
        protected SoundEvent getHurtSound(DamageSource source) {
            return SoundEvents.CHICKEN_HURT;
        }

        @Override
        protected SoundEvent getDeathSound() {
            return SoundEvents.CHICKEN_DEATH;
        }

        @Override
        public float getVoicePitch() {
            // Higher than a chicken, varying by ±0.1.
            return 1.5F + (random.nextFloat() - 0.5F) * 0.2F;
        }
    }

    /**
     * Walks a chick back to the nearest big bird within 16 blocks once it is more than 3 blocks
     * away, and stops within 2.
     */
    private static class FollowParentGoal extends Goal {
        private final Chick chick;
        private BigBirdEntity parent;
        private int timeToRecalcPath;

        FollowParentGoal(Chick chick) {
            this.chick = chick;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            List<BigBirdEntity> near = chick.level().getEntitiesOfClass(BigBirdEntity.class,
                    chick.getBoundingBox().inflate(16.0, 4.0, 16.0), BigBirdEntity::isAlive);
            BigBirdEntity best = null;
            double bestD = Double.MAX_VALUE;
            for (BigBirdEntity bird : near) {
                double d = chick.distanceToSqr(bird);
                if (d < bestD) {
                    bestD = d;
                    best = bird;
                }
            }
            // 9.0 is three blocks squared.
            if (best == null || bestD < 9.0) return false;
            parent = best;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // 256.0 is sixteen blocks squared and 4.0 two blocks squared.
            if (!parent.isAlive()) return false;
            double d = chick.distanceToSqr(parent);
            return d >= 4.0 && d <= 256.0;
        }

        @Override
        public void start() {
            timeToRecalcPath = 0;
        }

        @Override
        public void stop() {
            parent = null;
            chick.getNavigation().stop();
        }

        @Override
        public void tick() {
            // The path is rebuilt every 10 ticks, since the parent keeps moving.
            if (--timeToRecalcPath <= 0) {
                timeToRecalcPath = adjustedTickDelay(10);
                chick.getNavigation().moveTo(parent, 1.1);
            }
        }
    }
}
