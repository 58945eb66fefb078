package net.cynelix.entity;

import java.util.EnumSet;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Wild fish: panda shark, elephant tuna and flying fish. One swimmer with per-kind stats
 * ({@link Kind}). The shark bites back when hurt, the others flee; flying fish now and then leap
 * from the surface and glide.
 */
public class WildFish extends WaterAnimal {

    /**
     * Constructor order is health, damage, speed and xp.
     */
    public enum Kind {
        PANDA_SHARK(30, 5, 1.2, 10), ELEPHANT_TUNA(20, 0, 0.9, 5), FLYING_FISH(4, 0, 1.0, 1);
        final double health, damage, speed;
        final int xp;

        Kind(double health, double damage, double speed, int xp) {
            this.health = health;
            this.damage = damage;
            this.speed = speed;
            this.xp = xp;
        }
    }

    /**
     * Worked out from the entity type on every call. Any type not listed counts as a flying fish.
     */
    public Kind kind() {
        EntityType<?> t = getType();
        if (t == ModEntities.PANDA_SHARK.get()) return Kind.PANDA_SHARK;
        if (t == ModEntities.ELEPHANT_TUNA.get()) return Kind.ELEPHANT_TUNA;
        return Kind.FLYING_FISH;
    }

    public WildFish(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
        this.moveControl = new SwimControl(this);
        this.xpReward = kind().xp;
    }

    public static AttributeSupplier.Builder attributes(Kind k) {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, k.health)
                .add(Attributes.ATTACK_DAMAGE, k.damage)
                .add(Attributes.MOVEMENT_SPEED, k.speed);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        if (kind() == Kind.PANDA_SHARK) {
            goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2, true));
            targetSelector.addGoal(1, new HurtByTargetGoal(this));
        } else {
            goalSelector.addGoal(1, new PanicGoal(this, 1.25));
        }
        if (kind() == Kind.FLYING_FISH) goalSelector.addGoal(3, new LeapGoal());
        goalSelector.addGoal(4, new RandomSwimmingGoal(this, 1.0, 40));
    }

    @Override
    public void aiStep() {
        Vec3 v = getDeltaMovement();
        if (!isInWater() && onGround() && verticalCollision) {
            // Stranded: flop about.
            setDeltaMovement(v.add((random.nextFloat() * 2.0F - 1.0F) * 0.05F, 0.4F,
                    (random.nextFloat() * 2.0F - 1.0F) * 0.05F));
            setOnGround(false);
            hasImpulse = true;
            playSound(SoundEvents.COD_FLOP, getSoundVolume(), getVoicePitch());
        } else if (kind() == Kind.FLYING_FISH && !isInWater() && !onGround() && v.y < 0.0) {
            // A flying fish glides: its fall is damped each tick it is out of the water.
            setDeltaMovement(v.x, v.y * 0.6, v.z);
        }
        super.aiStep();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.COD_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.COD_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // The bigger the fish, the deeper the voice.
        float base = switch (kind()) {
            case PANDA_SHARK -> 0.5f;
            case ELEPHANT_TUNA -> 0.6f;
            case FLYING_FISH -> 1.2f;
        };
        return base + (random.nextFloat() - 0.5F) * 0.1F;
    }

    /**
     * Swims straight toward the wanted spot while in water, speeding up by a twentieth of its
     * speed each tick up to a quarter of it, and turns its body that way. Out of water it does
     * nothing.
     */
    private static class SwimControl extends MoveControl {
        SwimControl(WildFish fish) {
            super(fish);
        }

        @Override
        public void tick() {
            if (operation != Operation.MOVE_TO || !mob.isInWater()) {
                return;
            }
            Vec3 to = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
            double d = to.length();
            if (d < 1.0E-4) {
                operation = Operation.WAIT;
                return;
            }
            double speed = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
            Vec3 v = mob.getDeltaMovement().add(to.scale(speed * 0.05 / d));
            double cap = speed * 0.25;
            if (v.length() > cap) v = v.normalize().scale(cap);
            mob.setDeltaMovement(v);
            float yaw = (float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90.0F;
            mob.setYRot(rotlerp(mob.getYRot(), yaw, 10.0F));
            mob.yBodyRot = mob.getYRot();
        }
    }

    /** Now and then, near the surface, a flying fish jumps forward out of the water. */
    private class LeapGoal extends Goal {
        LeapGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // About one chance in 80 checks, and only with open air right above its head.
            return isInWater() && level().getBlockState(blockPosition().above()).isAir()
                    && getRandom().nextInt(reducedTickDelay(80)) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // The leap is a single push; the glide in aiStep does the rest.
            return false;
        }

        @Override
        public void start() {
            Vec3 forward = Vec3.directionFromRotation(0.0F, getYRot());
            setDeltaMovement(forward.x * 0.8, 0.7, forward.z * 0.8);
            hasImpulse = true;
        }
    }
}
