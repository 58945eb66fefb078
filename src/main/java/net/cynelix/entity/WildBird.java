package net.cynelix.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.cynelix.item.NewspaperItem;

/**
 * Wild birds: the monstrous bird and the news coo share this class, and only the registered type
 * tells them apart. Both fly. The monstrous bird stays aloft and dives at players; the news coo
 * is harmless and lands between flights.
 */
public class WildBird extends PathfinderMob {

    public WildBird(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // The monstrous bird hovers where it stops; the coo drops back to the ground.
        this.moveControl = new FlyingMoveControl(this, 20, monstrous());
        this.xpReward = monstrous() ? 20 : 1;
    }

    /** Worked out from the entity type; any type but MONSTROUS_BIRD counts as a news coo. */
    public boolean monstrous() {
        return getType() == ModEntities.MONSTROUS_BIRD.get();
    }

    /**
     * A big, hard-hitting flier that notices players from 24 blocks and follows to 32.
     */
    public static AttributeSupplier.Builder monstrousAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** A small messenger bird, as frail as a parrot. */
    public static AttributeSupplier.Builder cooAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0)
                .add(Attributes.FLYING_SPEED, 0.4)
                .add(Attributes.MOVEMENT_SPEED, 0.2);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        navigation.setCanPassDoors(true);
        return navigation;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        if (monstrous()) {
            // The true flag keeps it diving at a target that goes out of sight.
            goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
            targetSelector.addGoal(1, new HurtByTargetGoal(this));
            // Notices players within 24 blocks, compared squared. It needs sight but not a path.
            targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                    p -> p.distanceToSqr(this) < 24.0 * 24.0));
        }
        goalSelector.addGoal(5, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /** A news coo brings the player who reaches for it a freshly printed paper. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (monstrous()) return super.mobInteract(player, hand);
        if (player instanceof ServerPlayer sp) {
            sp.getInventory().placeItemBackInInventory(NewspaperItem.print(sp.serverLevel()));
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Birds never take fall damage.
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return monstrous();
    }

    @Override
    public SoundSource getSoundSource() {
        return monstrous() ? SoundSource.HOSTILE : SoundSource.NEUTRAL;
    }

    // ---- sounds: both borrow the parrot's voice, the monstrous bird far deeper ----

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.PARROT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PARROT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PARROT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Varies by ±0.1 around 0.5 for the monstrous bird and 1.1 for the coo.
        return (monstrous() ? 0.5F : 1.1F) + (random.nextFloat() - 0.5F) * 0.2F;
    }
}
