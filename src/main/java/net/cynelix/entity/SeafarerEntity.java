/*
 * A townsfolk-based mob that fights as a pirate or a marine, chosen by its entity type, and as
 * either a gunner or a melee fighter, chosen by the gunner flag. When it spawns, arm picks its
 * look, the flag and a weapon, and sets its attack damage to match; the flag is then saved and
 * read back with the entity's data. The two attack goals share priority 1 and each tests the flag,
 * so only the one matching it can start. Every target goal filters candidates through hates, which
 * sets the two sides against each other and against players by mode and profile affiliation.
 */
package net.cynelix.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.cynelix.haki.PowerLevel;
import net.cynelix.item.ModItems;
import net.cynelix.profile.Affiliation;
import net.cynelix.profile.ProfileServer;

public class SeafarerEntity extends TownsfolkEntity implements RangedAttackMob, PowerLevel.KillPower {

    @Override
    public long killPower() {
        return 1_000L;
    }

    /**
     * False until arm runs or saved data is read; it decides which attack goal may run and which
     * base attack damage arm sets.
     */
    private boolean gunner;

    public SeafarerEntity(EntityType<? extends SeafarerEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The 2.0 attack damage is only a starting value, because arm replaces the base value with 2,
     * 6 or 7 depending on the weapon.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TownsfolkEntity.createAttributes()
            .add(Attributes.MAX_HEALTH, 26.0)
            .add(Attributes.ATTACK_DAMAGE, 2.0)
            .add(Attributes.FOLLOW_RANGE, 32.0)
            .add(Attributes.MOVEMENT_SPEED, 0.5);
    }

    /**
     * Compares the entity type by identity, so any type other than PIRATE, the marine type
     * included, counts as not a pirate.
     */
    public boolean pirate() {
        return getType() == ModEntities.PIRATE.get();
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Walks at speed 0.6, fires every 35 to 55 ticks and starts within 14 blocks; both checks
        // test the flag, so a running ranged goal also stops if the flag turns false.
        goalSelector.addGoal(1, new RangedAttackGoal(this, 0.6, 35, 55, 14f) {
            @Override public boolean canUse() {
                return gunner && super.canUse();
            }

            @Override public boolean canContinueToUse() {
                return gunner && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 0.75, true) {
            @Override public boolean canUse() {
                return !gunner && super.canUse();
            }
        });
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.45));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(SeafarerEntity.class));
        // Retaliation comes first, then players, then other townsfolk; each target goal rechecks
        // about one tick in ten, needs line of sight, and accepts only entities for which hates is
        // true.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::hates));
        // TownsfolkEntity.class also matches seafarers, because SeafarerEntity extends it, so
        // opposing seafarers are found through this goal.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, TownsfolkEntity.class, 10, true, false, this::hates));
    }

    /**
     * Creative and spectator players are never targets, and pirates target every other player.
     * Marines target only server players whose profile affiliation is PIRATE or REVOLUTIONARY; any
     * other player gives a null affiliation and so false. The seafarer test has to come before the
     * townsfolk test: every seafarer is also townsfolk, and a seafarer reaching the townsfolk
     * branch would be judged by role instead of by side.
     */
    private boolean hates(LivingEntity entity) {
        if (entity instanceof Player player) {
            if (player.isCreative() || player.isSpectator()) return false;
            if (pirate()) return true;
            Affiliation a = player instanceof ServerPlayer sp ? ProfileServer.get(sp).affiliation() : null;
            return a == Affiliation.PIRATE || a == Affiliation.REVOLUTIONARY;
        }
        if (entity instanceof SeafarerEntity other) return other.pirate() != pirate();
        if (entity instanceof TownsfolkEntity t) return pirate() && t.role() == 1;
        return false;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, SpawnGroupData data) {
        // Gear is picked after the parent's spawn setup and draws on the level's random;
        // SeafarerSpawner calls this for each mob it places.
        SpawnGroupData out = super.finalizeSpawn(level, difficulty, reason, data);
        arm(level.getRandom());
        return out;
    }

    /**
     * The look index is 0 to 14. nextInt(10) < 3 accepts 0, 1 or 2, so about 30% become gunners
     * with a flintlock. The rest get a cutlass or a studded club with even odds if they are
     * pirates, or a marine sword if they are marines. The base damage is 2 for gunners, whose
     * shots deal their own 8, 7 for a pirate with a club, and 6 for any other melee weapon. The
     * main-hand drop chance is 5%.
     */
    public void arm(RandomSource random) {
        int l = random.nextInt(15);
        setSeafarerLook(pirate() ? TownsfolkLook.pirate(l) : TownsfolkLook.marine(l));
        gunner = random.nextInt(10) < 3;
        ItemStack weapon = gunner ? new ItemStack(ModItems.FLINTLOCK.get())
            : pirate() ? new ItemStack(random.nextBoolean() ? ModItems.CUTLASS.get() : ModItems.STUDDED_CLUB.get())
            : new ItemStack(ModItems.MARINE_SWORD.get());
        setItemSlot(EquipmentSlot.MAINHAND, weapon);
        setDropChance(EquipmentSlot.MAINHAND, 0.05f);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(gunner ? 2.0
            : pirate() && weapon.is(ModItems.STUDDED_CLUB.get()) ? 7.0 : 6.0);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // The ball leaves 0.15 below eye level and aims at the target's mid-height. The horizontal
        // offsets are measured from the shooter, whose x and z the ball shares. The power argument
        // is unused, and 4.0 is the spread.
        SteelBallEntity ball = new SteelBallEntity(level(), this);
        ball.setPos(getX(), getEyeY() - 0.15, getZ());
        double dx = target.getX() - getX(), dy = target.getY(0.5) - ball.getY(), dz = target.getZ() - getZ();
        ball.shoot(dx, dy, dz, SteelBallEntity.SPEED, 4.0f);
        level().addFreshEntity(ball);
        level().playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.5f, 1.8f);
        swing(InteractionHand.MAIN_HAND);
    }

    @Override
    public boolean isPersistenceRequired() {
        return hasCustomName();
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return !hasCustomName();
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Gunner", gunner);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without the key reads as false, so such an entity fights in melee.
        gunner = tag.getBoolean("Gunner");
    }
}
