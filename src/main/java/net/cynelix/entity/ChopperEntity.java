/*
 * Drives a tameable companion mob whose combat form is held in a synced integer and applied
 * through one shared set of attribute modifiers and a resized hitbox. Each server tick runs a
 * state machine over fields that persist between ticks: forced forms, Monster Point, exhaustion
 * and timed random shifts, followed by leaps, owner healing and slow regeneration. Incoming damage
 * is reshaped per form and fills a short-lived attacker memory. That memory feeds the grave-danger
 * check, the area attacks and taming refusal. Outgoing hits add per-form effects. Shift-clicks
 * cycle the follow modes, and the form, timers and modes are saved and reapplied on load.
 */
package net.cynelix.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.cynelix.RedLineEvents;
import net.cynelix.item.ModItems;

/**
 * Chopper, a tameable companion. It follows and fights for its owner, heals a
 * wounded owner, and shifts between forms depending on whether it is fighting.
 * In grave danger it enters Monster Point, and once that wears off it is left
 * exhausted for a while.
 */
public class ChopperEntity extends TamableAnimal {

    /**
     * Form index, stored as the enum ordinal and synced so clients can size the hitbox and render
     * the right form.
     */
    private static final EntityDataAccessor<Integer> FORM = SynchedEntityData.defineId(ChopperEntity.class,
            EntityDataSerializers.INT);
    /**
     * Era flag, synced to clients; it is set on the first server tick or restored from save.
     */
    private static final EntityDataAccessor<Boolean> POST_TIMESKIP = SynchedEntityData.defineId(
            ChopperEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Identifier shared by every form modifier, so removing it drops the previous form's bonus on
     * each attribute.
     */
    private static final ResourceLocation FORM_BONUS = ResourceLocation.fromNamespaceAndPath(
            "onepiece", "chopper_form");

    /**
     * 6000 ticks, five minutes at twenty ticks per second: the hard cap on one Monster Point.
     */
    private static final int MONSTER_MAX_TICKS = 20 * 300;
    /**
     * Monster Point ends after 200 consecutive ticks without a live target or mob damage.
     */
    private static final int CALM_TICKS = 200;
    private static final int EXHAUSTION_TICKS = 20 * 120;
    private static final int ATTACKER_MEMORY = 200;
    private static final int HEAL_COOLDOWN = 240;

    /**
     * Attacker UUID mapped to the tickCount of its latest hit; entries older than ATTACKER_MEMORY
     * are pruned every server tick.
     */
    private final Map<UUID, Integer> attackers = new HashMap<>();
    /**
     * Countdown to the next automatic form change; it starts at 200 ticks so a new entity waits
     * ten seconds first.
     */
    private int nextTransform = ATTACKER_MEMORY;
    private int monsterTicks;
    private int calmTicks;
    private int exhaustedTicks;
    private int healCooldown;
    /**
     * Counts successful Arm Point hits so every fourth one can be singled out.
     */
    private int punches;
    private int leapCooldown;

    /** Player-locked: stay in this form, no monster point, until released. */
    private boolean formLocked;
    /** Captain's order: roam and fight but don't follow. */
    private boolean roaming;
    /** Era chosen once from where the entity first ticks. */
    private boolean eraSet;

    public ChopperEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // Starts untamed; taming happens only through the item in mobInteract.
        this.setTame(false, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base stats before any form bonus; forms add modifiers on top of these values.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ATTACK_KNOCKBACK, 0.3)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to BASE, so a fresh entity and any save without a matching form id both start
        // in the base form.
        builder.define(FORM, ChopperForm.BASE.ordinal());
        builder.define(POST_TIMESKIP, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete, so floating beats sitting and sitting beats
        // attacking and following.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.25D, true));
        // Following is switched off by the roaming order, both at start and mid-path, so a roaming
        // entity stops trailing its owner at once.
        this.goalSelector.addGoal(5, new FollowOwnerGoal(this, 1.15D, 8.0F, 3.0F) {
            @Override
            public boolean canUse() {
                return !roaming && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !roaming && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Seeks hostiles only once tamed, checks about every 10 ticks, needs line of sight, and
        // leaves Creepers alone.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> this.isTame() && e instanceof Enemy && !(e instanceof Creeper)));
    }

    public boolean isPostTimeskip() {
        return this.entityData.get(POST_TIMESKIP);
    }

    public ChopperForm form() {
        // Synced data may not exist yet when dimensions are first queried, so BASE stands in until
        // it does.
        if (this.entityData == null) {
            return ChopperForm.BASE;
        }
        return ChopperForm.byId(this.entityData.get(FORM));
    }

    // --- Forms ---------------------------------------------------------

    private void setForm(ChopperForm form) {
        // Skips repeat requests so particles, sound and the modifier reset happen only on a real
        // change.
        if (form == this.form()) return;
        this.entityData.set(FORM, form.ordinal());
        applyFormStats(form);
        // Recomputes the hitbox from getDefaultDimensions, which reads the new form.
        this.refreshDimensions();
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + this.getBbHeight() / 2.0,
                    this.getZ(), 30, this.getBbWidth() / 2.0, this.getBbHeight() / 3.0F,
                    this.getBbWidth() / 2.0, 0.03);
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.NEUTRAL, 0.7F, 1.5F);
        }
    }

    private void applyFormStats(ChopperForm form) {
        // Speed scales the base value: a form speed of 0.5 adds 0.28 × 0.5 = 0.14. The other four
        // stats add flat points.
        bonus(Attributes.MOVEMENT_SPEED, form.speed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        bonus(Attributes.ATTACK_DAMAGE, form.attack, AttributeModifier.Operation.ADD_VALUE);
        bonus(Attributes.ARMOR, form.armor, AttributeModifier.Operation.ADD_VALUE);
        bonus(Attributes.ARMOR_TOUGHNESS, form.toughness, AttributeModifier.Operation.ADD_VALUE);
        bonus(Attributes.KNOCKBACK_RESISTANCE, form.knockbackResistance, AttributeModifier.Operation.ADD_VALUE);
    }

    private void bonus(Holder<Attribute> attribute,
                       double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = this.getAttribute(attribute);
        if (inst == null) return;
        // Removing before adding keeps one form bonus at most per attribute, so repeated shifts
        // never stack.
        inst.removeModifier(FORM_BONUS);
        // A zero bonus leaves the attribute at its base value with no modifier.
        if (amount != 0.0) {
            // Transient modifiers are not written to the save, which is why readAdditionalSaveData
            // reapplies the form stats.
            inst.addTransientModifier(new AttributeModifier(FORM_BONUS, amount, op));
        }
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        ChopperForm f = form();
        // Width and height come straight from the current form; scalable lets the dimensions
        // follow the entity's scale.
        return EntityDimensions.scalable(f.width, f.height);
    }

    @Override
    public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Keep the hitbox in step with the form on the client as well as the server.
        if (FORM.equals(key)) {
            // The client never calls setForm, so this is where its hitbox learns about a form
            // change.
            this.refreshDimensions();
        }
    }

    // --- Ability loop --------------------------------------------------

    @Override
    public void aiStep() {
        super.aiStep();
        if (!this.level().isClientSide) {
            // All ability logic runs only on the server; clients just see the synced form and era.
            serverTick();
        }
    }

    private void serverTick() {
        // The era is fixed once, by the dimension the entity first ticks in:
        // post-timeskip in the Grand Line, the original timeline elsewhere.
        if (!this.eraSet) {
            this.entityData.set(POST_TIMESKIP, this.level().dimension() == RedLineEvents.GRAND_LINE);
            this.eraSet = true;
        }

        // Forget attackers who have been quiet long enough.
        attackers.values().removeIf(t -> this.tickCount - t > ATTACKER_MEMORY);
        if (healCooldown > 0) healCooldown--;
        if (leapCooldown > 0) leapCooldown--;

        LivingEntity target = this.getTarget();
        boolean fighting = target != null && target.isAlive();

        // Order matters: exhaustion blocks everything, an active Monster Point only counts down,
        // grave danger can start one, and only then does the random timer run.
        if (!formLocked) {
            if (exhaustedTicks > 0) {
                // Exhaustion counts down only while the form is unlocked, because forceForm clears
                // it.
                exhaustedTicks--; // exhausted: no transforming until this runs out
            } else if (form() == ChopperForm.MONSTER) {
                monsterTicks++;
                // A threat is a live target or mob damage within the last 200 ticks, and any
                // threat resets the calm counter.
                boolean threat = fighting
                        || this.tickCount - this.getLastHurtByMobTimestamp() < ATTACKER_MEMORY;
                calmTicks = threat ? 0 : calmTicks + 1;
                if (monsterTicks >= MONSTER_MAX_TICKS || calmTicks >= CALM_TICKS) {
                    endMonsterPoint();
                }
            } else if (inGraveDanger()) {
                startMonsterPoint();
            } else if (!this.isInSittingPose() && --nextTransform <= 0) {
                randomTransform(fighting);
            }
        }

        // Jumping form lunges only from the ground, only at a target more than 3 blocks away
        // (squared distance 9), and only once its cooldown is spent.
        if (form() == ChopperForm.JUMPING && fighting && this.onGround()
                && leapCooldown == 0 && this.distanceToSqr(target) > 9.0D) {
            // Unit vector toward the target; its horizontal part scaled by 0.7, plus a fixed 0.85
            // upward, gives the arc.
            Vec3 to = target.position().subtract(this.position()).normalize();
            this.setDeltaMovement(to.x * 0.7D, 0.85D, to.z * 0.7D);
            // Flags the new velocity so it is sent to clients.
            this.hasImpulse = true;
            // The next leap comes 40 to 79 ticks later.
            leapCooldown = 40 + this.random.nextInt(40);
        }

        // A tame doctor mends a wounded captain. Never in Monster Point.
        if (this.isTame() && healCooldown == 0 && form() != ChopperForm.MONSTER
                && this.getOwner() instanceof Player owner
                && owner.isAlive() && this.distanceToSqr(owner) < 100.0D
                && owner.getHealth() < owner.getMaxHealth() * 0.7F) {
            treat(owner);
        }

        // Slow natural recovery when out of combat.
        if (!fighting && this.tickCount % 60 == 0 && this.getHealth() < this.getMaxHealth()) {
            this.heal(1.0F);
        }
    }

    /** Voluntarily take a form; it is held until {@link #releaseForm()} is called. */
    public void forceForm(ChopperForm form) {
        // Locking skips the whole automatic branch of serverTick, so Monster Point, exhaustion
        // countdown and random shifts all pause.
        this.formLocked = true;
        this.exhaustedTicks = 0;
        // Ends the exhaustion penalties early, since a forced form cancels exhaustion.
        this.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        this.removeEffect(MobEffects.WEAKNESS);
        setForm(form);
    }

    /** Release a forced form; automatic transforming resumes shortly after. */
    public void releaseForm() {
        this.formLocked = false;
        // Gives 40 ticks, two seconds, before the random timer can pick a new form.
        this.nextTransform = 40;
    }

    /** Hopeless: badly hurt while under attack, or just overrun by enemies. */
    private boolean inGraveDanger() {
        // Under attack means any remembered attacker or a live target.
        boolean underAttack = !attackers.isEmpty()
                || (this.getTarget() != null && this.getTarget().isAlive());
        // With base health 60 the threshold is below 15; five distinct remembered attackers
        // trigger it whatever the health.
        return (underAttack && this.getHealth() < this.getMaxHealth() * 0.25F)
                || attackers.size() >= 5;
    }

    private void randomTransform(boolean fighting) {
        ChopperForm next;
        if (fighting) {
            // Pick a combat form different from the current one.
            do {
                // Redraws until the pick differs from the current form, so a fight always produces
                // a visible change.
                next = ChopperForm.COMBAT[this.random.nextInt(ChopperForm.COMBAT.length)];
            } while (next == form());
            // Combat forms hold for 100 to 239 ticks.
            this.nextTransform = 100 + this.random.nextInt(140);
        } else {
            // From BASE there is a 50% chance of a random combat form; from any other form it
            // always returns to BASE.
            next = (form() == ChopperForm.BASE && !random.nextBoolean())
                    ? ChopperForm.COMBAT[this.random.nextInt(ChopperForm.COMBAT.length)]
                    : ChopperForm.BASE;
            // BASE lasts 600 to 1799 ticks, and a peaceful combat form 200 to 499.
            this.nextTransform = (next == ChopperForm.BASE)
                    ? 600 + this.random.nextInt(1200)
                    : 200 + this.random.nextInt(300);
        }
        setForm(next);
    }

    private void startMonsterPoint() {
        if (this.level() instanceof ServerLevel server) {
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 1.0F, 1.2F);
            server.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 1.0,
                    this.getZ(), 6, 1.0, 1.0, 1.0, 0.0);
            // Shows an action-bar message to every player within 32 blocks of the hitbox.
            for (Player p : server.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(32.0))) {
                p.displayClientMessage(Component.translatable("chopper.rumble_ball"), true);
            }
        }
        setForm(ChopperForm.MONSTER);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.NEUTRAL, 2.0F, 0.8F);
        // Counters restart so the cap and calm limits are measured from this activation.
        this.monsterTicks = 0;
        this.calmTicks = 0;
    }

    private void endMonsterPoint() {
        setForm(ChopperForm.BASE);
        // Slowness IV and Weakness II last exactly as long as exhaustedTicks, so the debuffs and
        // the transform ban end together.
        this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EXHAUSTION_TICKS, 3));
        this.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EXHAUSTION_TICKS, 1));
        this.exhaustedTicks = EXHAUSTION_TICKS;
        // After exhaustion, the random timer waits another 200 ticks.
        this.nextTransform = ATTACKER_MEMORY;
        // Clearing the memory keeps old attackers from counting toward grave danger as soon as
        // exhaustion ends.
        this.attackers.clear();
    }

    /** A tame doctor patches up a wounded captain. */
    private void treat(Player owner) {
        owner.heal(6.0F);
        owner.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
        this.swing(InteractionHand.MAIN_HAND);
        this.healCooldown = HEAL_COOLDOWN;
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER, owner.getX(), owner.getY() + 1.0,
                    owner.getZ(), 12, 0.4, 0.6, 0.4, 0.0);
            server.sendParticles(ParticleTypes.HEART, owner.getX(), owner.getY() + 2.0, owner.getZ(),
                    2, 0.3, 0.2, 0.3, 0.0);
            this.level().playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                    SoundEvents.BREWING_STAND_BREW, SoundSource.NEUTRAL, 0.6F, 1.6F);
        }
    }

    // --- Combat: incoming ---------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The client defers to vanilla; every rule below runs on the server.
        if (this.level().isClientSide) return super.hurt(source, amount);
        if (source.is(DamageTypes.IN_WALL)) return false; // immune to suffocation damage

        ChopperForm f = form();
        // Jumping and Monster Point take no fall damage.
        if (source.is(DamageTypeTags.IS_FALL)
                && (f == ChopperForm.JUMPING || f == ChopperForm.MONSTER)) {
            return false;
        }
        // Forms with a dodge chance may evade direct hits.
        Entity by = source.getEntity();
        // A dodge applies only when the causing entity is also the direct one, so melee hits can
        // be evaded and projectiles cannot.
        if (by != null && by == source.getDirectEntity() && f.dodge > 0.0F
                && this.random.nextFloat() < f.dodge) {
            if (this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + this.getBbHeight() / 2.0,
                        this.getZ(), 6, 0.3, 0.3, 0.3, 0.02);
            }
            // Dodged, wall and fall damage return before the attacker is recorded, so they never
            // add to the memory.
            return false;
        }

        // Scales every remaining hit by the form's damage factor.
        amount *= f.damageTaken;
        if (f == ChopperForm.GUARD && source.is(DamageTypeTags.IS_FIRE)) {
            // Cancels the factor and applies 1.6 instead: with a factor of 0.5, 10 fire damage
            // becomes 5, then 5 × 3.2 = 16.
            amount *= 1.6F / f.damageTaken; // fire ignores Guard Point's reduction and deals 1.6x
        }

        // Records living attackers other than the owner, refreshing the timestamp on every hit.
        if (by instanceof LivingEntity attacker && !isOwnedBy(attacker)) {
            attackers.put(attacker.getUUID(), this.tickCount);
        }
        return super.hurt(source, amount);
    }

    // --- Combat: outgoing ---------------------------------------------

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // Extras run only when the base hit landed and on the server.
        if (!hit || !(this.level() instanceof ServerLevel server)) return hit;

        // Includes the current form's attack bonus.
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        switch (form()) {
            case HORN -> {
                target.push(0.0D, 0.8D, 0.0D);
                // Marks the velocity change so clients see the target launched.
                target.hurtMarked = true;
            }
            case ARM -> {
                server.sendParticles(ParticleTypes.CHERRY_LEAVES, target.getX(),
                        target.getY() + target.getBbHeight() / 2.0, target.getZ(), 25, 0.4, 0.4, 0.4, 0.05);
                // Counts only successful Arm Point hits and persists across targets, so the
                // fourth, eighth and later Arm hits trigger.
                if (++punches % 4 == 0) { // every fourth blow lands hard
                    // Clears the damage cooldown from the first hit so this second full-damage hit
                    // is not ignored.
                    target.invulnerableTime = 0;
                    target.hurt(this.damageSources().mobAttack(this), damage);
                    knock(target, 1.6D);
                }
            }
            case KUNG_FU -> {
                // A wide sweep catches everyone near the struck foe.
                server.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 1.0,
                        target.getZ(), 3, 0.6, 0.2, 0.6, 0.0);
                // Each nearby enemy takes half the attack value and a light knockback; the struck
                // target is excluded because it already took the full hit.
                for (LivingEntity e : enemiesAround(target, 3.0D)) {
                    e.hurt(this.damageSources().mobAttack(this), damage * 0.5F);
                    knock(e, 0.6D);
                }
            }
            case GUARD -> knock(target, 1.4D);
            case MONSTER -> {
                // Shockwave that damages and launches enemies near the target.
                server.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY(), target.getZ(),
                        4, 1.0, 0.3, 1.0, 0.0);
                this.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.GENERIC_EXPLODE.value(), SoundSource.NEUTRAL, 0.6F, 1.3F);
                for (LivingEntity e : enemiesAround(target, 4.0D)) {
                    // Enemies within 4 blocks of the target take 60% of the attack value and are
                    // thrown upward.
                    e.hurt(this.damageSources().mobAttack(this), damage * 0.6F);
                    e.push(0.0D, 0.5D, 0.0D);
                    e.hurtMarked = true;
                }
            }
            default -> { }
        }
        // A landed hit always reports success, whatever extra hits did.
        return true;
    }

    private void knock(Entity e, double strength) {
        // Direction from this entity to the victim with the vertical part removed, so the push is
        // horizontal plus a fixed 0.3 lift.
        Vec3 away = e.position().subtract(this.position()).multiply(1, 0, 1).normalize();
        e.push(away.x * strength, 0.3D, away.z * strength);
        e.hurtMarked = true;
    }

    private List<LivingEntity> enemiesAround(Entity center, double radius) {
        AABB box = center.getBoundingBox().inflate(radius);
        // Excludes itself, the struck target, dead entities, the owner and the owner's other pets.
        // It includes hostiles, remembered attackers and any mob that is targeting this entity.
        return this.level().getEntitiesOfClass(LivingEntity.class, box, e -> e != this && e != center
                && e.isAlive() && !isOwnedBy(e)
                && !(e instanceof TamableAnimal t && this.getOwner() != null && t.isOwnedBy(this.getOwner()))
                && (e instanceof Enemy || attackers.containsKey(e.getUUID())
                    || (e instanceof Mob m && m.getTarget() == this)));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Never attacks its own owner, even when the owner hits it.
        return !isOwnedBy(target) && super.canAttack(target);
    }

    @Override
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        if (target == owner) return false;
        // Owner-based targeting goals consult this, so they never turn on the owner or the owner's
        // other tamed animals.
        return !(target instanceof TamableAnimal t && t.isOwnedBy(owner));
    }

    // --- Taming & commands --------------------------------------------

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Taming: offer the Jolly Roger. Refused by anyone it is fighting
        // or who has recently attacked it.
        if (stack.is(ModItems.HIRILUK_JOLLY_ROGER.get()) && !this.isTame()) {
            // The client reports success without changes; the server decides the outcome.
            if (this.level().isClientSide) return InteractionResult.SUCCESS;
            // Refuses its current target or any remembered attacker; the cast is sound because the
            // client returned earlier.
            if (this.getTarget() == player || attackers.containsKey(player.getUUID())) {
                player.displayClientMessage(Component.translatable("chopper.distrust"), true);
                ((ServerLevel) this.level()).sendParticles(ParticleTypes.ANGRY_VILLAGER,
                        this.getX(), this.getY() + this.getBbHeight(), this.getZ(), 4, 0.3, 0.2, 0.3, 0.0);
                return InteractionResult.CONSUME;
            }
            // The item is used up only on a successful taming.
            stack.consume(1, player);
            this.tame(player);
            this.navigation.stop();
            // Drops any current fight and sitting order so it starts out following the new owner.
            this.setTarget(null);
            this.setOrderedToSit(false);
            this.level().broadcastEntityEvent(this, (byte) 7); // hearts: tamed
            player.displayClientMessage(Component.translatable("chopper.joined"), false);
            return InteractionResult.SUCCESS;
        }

        // Shift + empty hand: cycle between waiting, roaming, and following.
        if (this.isTame() && this.isOwnedBy(player) && hand == InteractionHand.MAIN_HAND
                && stack.isEmpty() && player.isShiftKeyDown()) {
            if (this.level().isClientSide) return InteractionResult.SUCCESS;
            String mode;
            // Cycles sitting, then roaming, then following, then back to sitting.
            if (this.isOrderedToSit()) {
                this.setOrderedToSit(false);
                this.roaming = true;
                mode = "chopper.roam";
            } else if (this.roaming) {
                this.roaming = false;
                mode = "chopper.follow";
            } else {
                this.setOrderedToSit(true);
                mode = "chopper.wait";
            }
            this.navigation.stop();
            // Clears the target so a new order takes effect at once instead of after a running
            // chase.
            this.setTarget(null);
            player.displayClientMessage(Component.translatable(mode), true);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, so feeding and breeding through items never happen.
        return false;
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return null;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns for distance, tamed or not.
        return false;
    }

    // --- Persistence ---------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The form is saved by its id string rather than its ordinal, so the save does not depend
        // on enum order.
        tag.putString("Form", form().id);
        tag.putInt("MonsterTicks", monsterTicks);
        tag.putInt("Exhausted", exhaustedTicks);
        tag.putInt("NextTransform", nextTransform);
        tag.putBoolean("Roaming", roaming);
        tag.putBoolean("FormLocked", formLocked);
        tag.putBoolean("PostTimeskip", isPostTimeskip());
        // Saving this flag keeps the era from being recomputed in a different dimension after a
        // reload.
        tag.putBoolean("EraSet", eraSet);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An unknown or missing id matches nothing and leaves the current form, which is BASE on a
        // new entity.
        for (ChopperForm f : ChopperForm.values()) {
            if (f.id.equals(tag.getString("Form"))) {
                this.entityData.set(FORM, f.ordinal());
                // Transient modifiers are not restored from the save, so the form's bonuses are
                // reapplied here.
                applyFormStats(f);
                this.refreshDimensions();
            }
        }
        this.monsterTicks = tag.getInt("MonsterTicks");
        this.exhaustedTicks = tag.getInt("Exhausted");
        // Keeps at least 20 ticks before the first random shift after loading. Attacker memory and
        // the other cooldowns are not saved and start again from zero.
        this.nextTransform = Math.max(20, tag.getInt("NextTransform"));
        this.roaming = tag.getBoolean("Roaming");
        this.formLocked = tag.getBoolean("FormLocked");
        this.entityData.set(POST_TIMESKIP, tag.getBoolean("PostTimeskip"));
        this.eraSet = tag.getBoolean("EraSet");
    }
}
