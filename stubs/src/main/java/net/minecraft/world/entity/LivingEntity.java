// Stand-in for net.minecraft.world.entity.LivingEntity of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.jetbrains.annotations.Nullable;

/**
 * An entity with a body: health and death, attributes with modifiers, effects, the items in its
 * hands and armour slots, item use, and falling. A hit goes through the loader's incoming damage
 * event, then armour, resistance and absorption.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected float lastHurt;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private float speed;
    private boolean fallFlying;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedHand;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable
    private Entity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private DamageSource lastDamageSource;
    /** The container of the hit being applied, handed from hurt to actuallyHurt. */
    private DamageContainer damageContainer;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.yHeadRot = getYRot();
    }

    /** The attributes every living entity has. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH)
                .add(Attributes.OXYGEN_BONUS)
                .add(Attributes.BURNING_TIME)
                .add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY)
                .add(Attributes.MOVEMENT_EFFICIENCY)
                .add(Attributes.ATTACK_KNOCKBACK)
                .add(NeoForgeMod.SWIM_SPEED)
                .add(NeoForgeMod.NAMETAG_DISTANCE);
    }

    // ---- attributes ---------------------------------------------------------

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose).scale(getScale());
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions();
    }

    public int getArmorValue() {
        return Mth.floor(getAttributeValue(Attributes.ARMOR));
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    // ---- health -------------------------------------------------------------

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // The game first posts the loader's heal event, which may change or cancel the amount; not
        // here.
        float current = getHealth();
        if (current > 0.0F) setHealth(current + amount);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Mth.clamp(amount, 0.0F, getMaxAbsorption());
    }

    public float getMaxAbsorption() {
        return (float) getAttributeValue(Attributes.MAX_ABSORPTION);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public boolean isBaby() {
        return false;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    public boolean isSensitiveToWater() {
        return false;
    }

    public boolean isAffectedByPotions() {
        return !isDeadOrDying();
    }

    public boolean attackable() {
        return true;
    }

    public boolean canAttack(LivingEntity target) {
        // The game also refuses a player target on peaceful difficulty; no difficulty is checked
        // here.
        return !(target instanceof Player player && player.isSpectator()) && target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    // ---- damage -------------------------------------------------------------

    /**
     * Takes a hit: the loader's incoming damage event first (it may cancel or change the hit and
     * its reductions), then the cooldown after a hit, armour, resistance and absorption.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide) return false;
        if (isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        DamageContainer container = new DamageContainer(source, amount);
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container));
        if (event.isCanceled()) return false;
        amount = container.getNewDamage();
        if (amount < 0.0F) amount = 0.0F;
        // The game also tries a shield block, multiplies freezing damage for types that take extra
        // and cuts falling-block damage by a quarter under a helmet; none of that happens here.
        boolean fullHit = true;
        if (invulnerableTime > 10.0F && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            container.setNewDamage(amount - lastHurt);
            damageContainer = container;
            actuallyHurt(source, container.getNewDamage());
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = container.getPostAttackInvulnerabilityTicks();
            damageContainer = container;
            actuallyHurt(source, container.getNewDamage());
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        // The game also knocks the entity back from the attacker on a full hit; here a hit gives
        // no knockback.
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living && !source.is(DamageTypeTags.NO_ANGER)) setLastHurtByMob(living);
            if (attacker instanceof Player player) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = player;
            }
        }
        if (fullHit) markHurt();
        lastDamageSource = source;
        // No totem of undying is checked, and the death sound comes from die; in the game a held
        // totem can stop the death, and hurt plays that sound on a full hit.
        if (isDeadOrDying()) {
            die(source);
        } else if (fullHit) {
            playHurtSound(source);
        }
        return amount > 0.0F || fullHit;
    }

    /** Armour, resistance and absorption, then the health loss. */
    protected void actuallyHurt(DamageSource source, float damageAmount) {
        // The game's signature takes the amount; the loader keeps the hit's container beside it.
        DamageContainer container = damageContainer != null ? damageContainer : new DamageContainer(source, damageAmount);
        damageContainer = null;
        container.setNewDamage(damageAmount);
        if (isInvulnerableTo(source)) return;
        float amount = container.getNewDamage();
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float afterArmor = getDamageAfterArmorAbsorb(amount);
            container.setReduction(DamageContainer.Reduction.ARMOR, amount - afterArmor);
        }
        amount = container.getNewDamage();
        // The game also takes off enchantment protection in this step unless the source bypasses
        // enchantments.
        if (!source.is(DamageTypeTags.BYPASSES_EFFECTS) && hasEffect(MobEffects.DAMAGE_RESISTANCE)
                && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int level = (getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier() + 1) * 5;
            float after = amount * (25 - level) / 25.0F;
            container.setReduction(DamageContainer.Reduction.MOB_EFFECTS, amount - after);
        }
        amount = container.getNewDamage();
        float absorbed = container.setReduction(DamageContainer.Reduction.ABSORPTION, Math.min(amount, getAbsorptionAmount()));
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        // The game posts the loader's Pre and Post damage events around the health loss and
        // records the hit in the combat tracker; neither happens here.
        float damage = container.getNewDamage();
        if (damage > 0.0F) {
            if (this instanceof Player player) player.causeFoodExhaustion(source.getFoodExhaustion());
            setHealth(getHealth() - damage);
        }
    }

    /** Damage left after armour: the game's armour and toughness formula. */
    protected float getDamageAfterArmorAbsorb(float damage) {
        // Unlike the game, worn armour loses no durability and the weapon's enchantments don't
        // change how well armour works.
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float f = 2.0F + toughness / 4.0F;
        float effective = Mth.clamp(armor - damage / f, armor * 0.2F, 20.0F);
        return damage * (1.0F - effective / 25.0F);
    }

    protected void playHurtSound(DamageSource source) {
        SoundEvent sound = getHurtSound(source);
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F
                : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    /** Dies of this cause; the loader's death event may stop it. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
        setPose(Pose.DYING);
        // The game sends these drops through the loader's drops event, which can cancel or change
        // them, and also drops equipment and experience.
        if (level() instanceof net.minecraft.server.level.ServerLevel server
                && server.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DOMOBLOOT)) {
            dropFromLootTable(source, lastHurtByPlayerTime > 0);
            dropCustomDeathLoot(server, source, lastHurtByPlayerTime > 0);
        }
        SoundEvent sound = getDeathSound();
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Below the world a living entity takes void damage instead of vanishing. */
    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    protected void tickDeath() {
        deathTime++;
        // Removal here happens on both sides; the game removes the dying entity only on the
        // server.
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Nullable
    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    @Nullable
    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = tickCount;
    }

    @Nullable
    public Entity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity;
        this.lastHurtMobTimestamp = tickCount;
    }

    /** Pushed away from (x, z) with this strength, less by knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        while (x * x + z * z < 1.0E-5F) {
            x = (Math.random() - Math.random()) * 0.01;
            z = (Math.random() - Math.random()) * 0.01;
        }
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // The loader's fall event comes first: it may cancel the damage or change the numbers.
        net.neoforged.neoforge.event.entity.living.LivingFallEvent fall = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingFallEvent(this, distance, multiplier));
        if (fall.isCanceled()) return false;
        distance = fall.getDistance();
        multiplier = fall.getDamageMultiplier();
        int damage = calculateFallDamage(distance, multiplier);
        if (damage > 0) {
            hurt(source, damage);
            return true;
        }
        return false;
    }

    protected int calculateFallDamage(float distance, float multiplier) {
        double safe = getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        // Types in the fall-damage-immune entity tag take none in the game; there is no such check
        // here.
        return Mth.ceil((distance - safe) * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
    }

    @Override
    protected void checkFallDamage(float distance) {
        // The block landed on decides (by default it deals the fall damage).
        net.minecraft.core.BlockPos below = net.minecraft.core.BlockPos.containing(getX(), getY() - 0.2, getZ());
        net.minecraft.world.level.block.state.BlockState ground = level().getBlockState(below);
        ground.getBlock().fallOn(level(), ground, below, this, distance);
    }

    // ---- effects ------------------------------------------------------------

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(activeEffects.values());
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public final boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Adds an effect, or merges it with the one already there (the stronger or longer wins). */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect, source);
            return true;
        }
        if (old.update(effect)) {
            onEffectUpdated(old, true, source);
            return true;
        }
        return false;
    }

    public void forceAddEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.put(effect.getEffect(), effect);
        if (old == null) onEffectAdded(effect, source);
        else onEffectUpdated(effect, true, source);
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        // Every effect is accepted here; in the game, types in the tags for ignoring poison and
        // regeneration, or immune to infested or oozing, refuse those effects.
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    @Nullable
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return activeEffects.remove(effect);
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance effect : List.copyOf(activeEffects.values())) removeEffect(effect.getEffect());
        return true;
    }

    protected void onEffectAdded(MobEffectInstance effect, @Nullable Entity source) {
        effect.getEffect().value().addAttributeModifiers(getAttributes(), effect.getAmplifier());
        effect.onEffectStarted(this);
        if (effect.getEffect().value().isInstantenous()) {
            effect.getEffect().value().applyEffectTick(this, effect.getAmplifier());
        }
        onEffectsChanged();
    }

    protected void onEffectUpdated(MobEffectInstance effect, boolean reapply, @Nullable Entity source) {
        if (reapply) {
            MobEffect value = effect.getEffect().value();
            value.removeAttributeModifiers(getAttributes());
            value.addAttributeModifiers(getAttributes(), effect.getAmplifier());
        }
        onEffectsChanged();
    }

    protected void onEffectRemoved(MobEffectInstance effect) {
        effect.getEffect().value().removeAttributeModifiers(getAttributes());
        onEffectsChanged();
    }

    private void onEffectsChanged() {
        setInvisible(hasEffect(MobEffects.INVISIBILITY));
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        refreshDimensions();
    }

    protected void tickEffects() {
        Iterator<Holder<MobEffect>> it = List.copyOf(activeEffects.keySet()).iterator();
        while (it.hasNext()) {
            Holder<MobEffect> key = it.next();
            MobEffectInstance effect = activeEffects.get(key);
            if (effect == null) continue;
            if (!effect.tick(this, () -> onEffectUpdated(effect, true, null))) {
                // Expired effects go on either side here; the game removes them only on the
                // server, after posting the loader's Expired event.
                if (activeEffects.get(key) == effect) {
                    activeEffects.remove(key);
                    onEffectRemoved(effect);
                }
            }
        }
    }

    // ---- equipment ----------------------------------------------------------

    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public boolean hasItemInSlot(EquipmentSlot slot) {
        return !getItemBySlot(slot).isEmpty();
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** The slot an item goes to when equipped: an equipable item's own slot, else the main hand. */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        // The game asks the loader's item hook first, also finds slots for equipable blocks such
        // as carved pumpkins and checks the entity can use the slot.
        if (stack.getItem() instanceof net.minecraft.world.item.Equipable equipable) return equipable.getEquipmentSlot();
        return EquipmentSlot.MAINHAND;
    }

    /** Eats a stack with this food: one item of it is used up. */
    public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
        food.consume(1, this);
        return food;
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // updateSelf is ignored and nothing goes to clients, unlike the game, where the server
        // broadcasts the swing.
        swing(hand);
    }

    /** How far through its arm swing (0..1) the entity is, last tick and this one. */
    public float attackAnim;
    public float oAttackAnim;

    /** The swing progress between the last tick and this one. */
    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) delta++;
        return oAttackAnim + delta * partialTick;
    }

    // ---- using items --------------------------------------------------------

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand == null ? InteractionHand.MAIN_HAND : usedHand;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    /** Starts using the item in this hand; the loader's Start event may refuse it. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        LivingEntityUseItemEvent.Start event = NeoForge.EVENT_BUS.post(
                new LivingEntityUseItemEvent.Start(this, stack, stack.getUseDuration(this)));
        if (event.isCanceled()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = event.getDuration();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedHand = null;
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    protected void completeUsingItem() {
        if (useItem.isEmpty()) return;
        InteractionHand hand = getUsedItemHand();
        // The loader's Finish event is told of the item as it was before use.
        ItemStack used = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish event = NeoForge.EVENT_BUS.post(
                new LivingEntityUseItemEvent.Finish(this, used, 0, result));
        if (event.getResultStack() != useItem) setItemInHand(hand, event.getResultStack());
        stopUsingItem();
    }

    private void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(getUsedItemHand()) != useItem) {
            stopUsingItem();
            return;
        }
        // The game also posts the loader's Tick event, which can change the remaining ticks, and
        // finishes only on the server and not for items used on release.
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0) completeUsingItem();
    }

    // ---- flying and rotation ----------------------------------------------------

    public boolean isFallFlying() {
        return fallFlying;
    }

    /** Sets the elytra glide state (the game keeps it in a shared flag). */
    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    public boolean isBlocking() {
        return false;
    }

    public boolean isSleeping() {
        return false;
    }

    public boolean onClimbable() {
        return false;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    public float getVisualRotationYInDegrees() {
        return yBodyRot;
    }

    /** Whether a ray from these eyes to the other's, at most 128 blocks long, meets no block that collides. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator() && !onClimbable();
    }

    // ---- ticking ------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) detectEquipmentUpdates();
        updatingUsingItem();
        aiStep();
        if (swinging) swinging = false;
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
    }

    /** What each slot held at the last check, so the items' attribute modifiers can be swapped. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    /** Brings the attribute modifiers of held and worn items in line with what each slot holds now. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack was = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(was, now)) continue;
            // The game also posts the loader's equipment-change event and takes modifiers from the
            // loader's item attribute event and enchantments; this reads only the item's
            // attribute-modifier component.
            for (var e : was.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                    net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY).modifiers()) {
                AttributeInstance instance = getAttribute(e.attribute());
                if (e.slot().test(slot) && instance != null) instance.removeModifier(e.modifier().id());
            }
            for (var e : now.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                    net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY).modifiers()) {
                AttributeInstance instance = getAttribute(e.attribute());
                if (e.slot().test(slot) && instance != null) instance.addOrUpdateTransientModifier(e.modifier());
            }
            lastEquipment.put(slot, now.copy());
        }
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && isEyeInFluid(net.minecraft.tags.FluidTags.WATER) && !canBreatheUnderwater()
                && !hasEffect(MobEffects.WATER_BREATHING)) {
            // Air drops by exactly one a tick: the oxygen bonus attribute is not read, and conduit
            // power does not count as water breathing as it does in the game.
            setAirSupply(getAirSupply() - 1);
            if (getAirSupply() == -20) {
                setAirSupply(0);
                hurt(damageSources().drown(), 2.0F);
            }
        } else if (getAirSupply() < getMaxAirSupply()) {
            setAirSupply(Math.min(getAirSupply() + 4, getMaxAirSupply()));
        }
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        // Only the player credit expires; the game also clears lastHurtByMob once that mob is dead
        // or 100 ticks after the hit.
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        tickEffects();
    }

    /** One tick of the body: server AI for mobs, then movement with gravity. */
    public void aiStep() {
        if (isDeadOrDying()) {
            xxa = 0;
            yya = 0;
            zza = 0;
        } else if (!level().isClientSide) {
            serverAiStep();
        }
        if (jumping && !isDeadOrDying()) {
            // In water or lava a jump is a slow rise; on the ground it is a normal jump.
            if (isInWater() || isInLava()) setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
            else if (onGround()) jumpFromGround();
        }
        travel(new Vec3(xxa, yya, zza));
        if (!level().isClientSide && !isDeadOrDying()) {
            // Out of powder snow, frozen ticks thaw by 2 a tick; fully frozen, it takes freeze damage every 2 s.
            setTicksFrozen(Math.max(0, getTicksFrozen() - 2));
            if (tickCount % 40 == 0 && isFullyFrozen() && canFreeze()) hurt(damageSources().freeze(), 1.0F);
        }
        if (!level().isClientSide) pushEntities();
    }

    /** Pushes away the pushable entities this one overlaps. */
    protected void pushEntities() {
        for (Entity e : level().getEntities(this, getBoundingBox(), e -> e.isPushable() && !e.isSpectator())) {
            doPush(e);
        }
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    /** Getting off a vehicle puts a living entity where the vehicle says. */
    @Override
    public void stopRiding() {
        Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null && vehicle != getVehicle() && !level().isClientSide && !isRemoved()) {
            // For a vehicle that is gone the game keeps the rider's own x and z at the higher of
            // the two y values; here it goes to the vehicle's position.
            Vec3 at = vehicle.isRemoved() ? vehicle.position() : vehicle.getDismountLocationForPassenger(this);
            setPos(at.x, at.y, at.z);
        }
    }

    /**
     * One roll of the type's loot table (entities/ID in its namespace), dropped where it died; with the luck of
     * the player who hit it, if one did lately.
     */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        if (id == null || !(level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        // No attacker or last-damage-player parameter is given, unlike the game, so loot
        // conditions such as killed by player never pass here.
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position()).withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withLuck(recentlyHit && lastHurtByPlayer != null ? lastHurtByPlayer.getLuck() : 0.0F)
                .create(LootContextParamSets.ENTITY);
        for (ItemStack stack : level.getServer().reloadableRegistries().getLootTable(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.LOOT_TABLE, id.withPrefix("entities/"))).getRandomItems(params, 0L)) {
            net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY(), getZ(), stack);
            item.setDefaultPickUpDelay();
            level.addFreshEntity(item);
        }
    }

    /** Drops beyond the loot table: a mob's equipment, a dummy's pockets. */
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void serverAiStep() {
    }

    /** Moves by the current motion, with gravity, then slows down by friction. */
    public void travel(Vec3 input) {
        // Only ground, air and water are handled, with no lava, elytra, levitation or slow
        // falling, and ground friction is fixed at an ordinary block's 0.546 rather than read from
        // the block below.
        if (isNoGravity() && getDeltaMovement().lengthSqr() == 0 && input.lengthSqr() == 0) return;
        Vec3 motion = getDeltaMovement();
        if (input.lengthSqr() > 1.0E-7) {
            double walk = speed > 0 ? speed : getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.1;
            Vec3 dir = input.lengthSqr() > 1 ? input.normalize() : input;
            float sin = Mth.sin(getYRot() * (float) (Math.PI / 180.0));
            float cos = Mth.cos(getYRot() * (float) (Math.PI / 180.0));
            motion = motion.add((dir.x * cos - dir.z * sin) * walk, 0, (dir.z * cos + dir.x * sin) * walk);
        }
        setDeltaMovement(motion);
        move(MoverType.SELF, getDeltaMovement());
        double gravity = getGravity();
        Vec3 after = getDeltaMovement();
        if (isInWater()) {
            // Water holds a body up: a sixteenth of the gravity, and it slows everything down.
            setDeltaMovement(after.x * 0.8, after.y * 0.8 - gravity / 16.0, after.z * 0.8);
            return;
        }
        double y = onGround() ? 0.0 : after.y - gravity;
        float friction = onGround() ? 0.546F : 0.91F;
        setDeltaMovement(after.x * friction, y * 0.98, after.z * friction);
    }

    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    protected void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        // The game also adds jump boost, the block's jump factor and a sprint push, then posts the
        // loader's jump event; here the jump is the attribute alone.
        setDeltaMovement(motion.x, getAttributeValue(Attributes.JUMP_STRENGTH), motion.z);
        hasImpulse = true;
    }

    // ---- saving -------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.put("attributes", getAttributes().save());
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance effect : activeEffects.values()) list.add(effect.save());
            tag.put("active_effects", list);
        }
        tag.putBoolean("FallFlying", isFallFlying());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes", Tag.TAG_LIST)) getAttributes().load(tag.getList("attributes", Tag.TAG_COMPOUND));
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            ListTag list = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance effect = MobEffectInstance.load(list.getCompound(i));
                if (effect != null) activeEffects.put(effect.getEffect(), effect);
            }
        }
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) setHealth(tag.getFloat("Health"));
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        fallFlying = tag.getBoolean("FallFlying");
    }
}
