// Stand-in for net.minecraft.world.entity.player.Player of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jetbrains.annotations.Nullable;

/**
 * A player's body: account, inventory, ender chest, hunger, abilities, item cooldowns, experience,
 * the open menu, and the pose the loader may force. Its tick is wrapped in the loader's player
 * tick events.
 */
public abstract class Player extends LivingEntity {
    /** Where a player sits on a vehicle: 0.6 above the feet. */
    public static final net.minecraft.world.phys.Vec3 DEFAULT_VEHICLE_ATTACHMENT = new net.minecraft.world.phys.Vec3(0.0, 0.6, 0.0);
    /**
     * Carries a player's state and the loader's events much as the game does, but some actions are
     * reduced. Attacks deal only the attack-damage attribute, the main arm is always right, and
     * the shown skin parts never change. Flying only coasts.
     */
    public static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F)
            .withAttachments(net.minecraft.world.entity.EntityAttachments.builder()
                    .attach(net.minecraft.world.entity.EntityAttachment.VEHICLE, DEFAULT_VEHICLE_ATTACHMENT));

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    protected PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    @Nullable
    private Pose forcedPose;
    /** The skin parts shown, one bit a part: all of them, as the skin settings start. */
    private byte shownModelParts = 0x7F;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    /** The attributes a player has. */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1F)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(Attributes.BLOCK_BREAK_SPEED)
                .add(Attributes.SUBMERGED_MINING_SPEED)
                .add(Attributes.SNEAKING_SPEED)
                .add(Attributes.MINING_EFFICIENCY)
                .add(Attributes.SWEEPING_DAMAGE_RATIO);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean isHurt() {
        return getHealth() > 0.0F && getHealth() < getMaxHealth();
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide) foodData.addExhaustion(exhaustion);
    }

    @Override
    public ItemStack eat(Level level, ItemStack food, net.minecraft.world.food.FoodProperties properties) {
        foodData.eat(properties);
        return super.eat(level, food, properties);
    }

    /** The luck attribute, which loot rolls use. */
    public float getLuck() {
        return (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.LUCK);
    }

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.needsFood();
    }

    /** Shows a message to this player, in chat or above the hotbar; a plain player shows nothing. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** Plays a sound only this player hears (nothing is heard here). */
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
    }

    public void giveExperiencePoints(int xp) {
        experienceProgress += (float) xp / getXpNeededForNextLevel();
        totalExperience = Math.max(0, Math.min(totalExperience + xp, Integer.MAX_VALUE));
        while (experienceProgress < 0.0F) {
            float progress = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + progress / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        // Zeroes progress and total whenever the level ends at 0, even when 0 levels are given at
        // level 0. The game zeroes them only when the sum goes below 0, and plays the level-up
        // sound at each fifth level gained.
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0) {
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // ---- pose and size --------------------------------------------------------

    /** The pose forced on this player (by a mod), or null. */
    @Nullable
    public Pose getForcedPose() {
        return forcedPose;
    }

    /** Forces a pose on this player until set back to null. */
    public void setForcedPose(@Nullable Pose pose) {
        this.forcedPose = pose;
        updatePlayerPose();
    }

    protected void updatePlayerPose() {
        Pose pose;
        // Takes the wanted pose without checking that the body fits; the game falls back to
        // crouching or swimming when it would not, and also picks the spin-attack pose.
        if (forcedPose != null) pose = forcedPose;
        else if (isFallFlying()) pose = Pose.FALL_FLYING;
        else if (isSleeping()) pose = Pose.SLEEPING;
        else if (isSwimming()) pose = Pose.SWIMMING;
        else if (isShiftKeyDown() && !abilities.flying) pose = Pose.CROUCHING;
        else pose = Pose.STANDING;
        if (pose != getPose()) {
            setPose(pose);
            refreshDimensions();
        }
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return switch (pose) {
            case CROUCHING -> EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);
            case SLEEPING, DYING -> EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F);
            default -> STANDING_DIMENSIONS;
        };
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /**
     * Starts gliding when the player is in the air, not gliding yet, out of water and not
     * levitating, and the chest item lets them glide.
     */
    public boolean tryToStartFallFlying() {
        if (!onGround() && !isFallFlying() && !isInWater() && !hasEffect(net.minecraft.world.effect.MobEffects.LEVITATION)
                && getItemBySlot(EquipmentSlot.CHEST).canElytraFly(this)) {
            return startFallFlying();
        }
        return false;
    }

    public boolean startFallFlying() {
        setFallFlying(true);
        updatePlayerPose();
        return true;
    }

    public void stopFallFlying() {
        setFallFlying(false);
        updatePlayerPose();
    }

    // ---- equipment ------------------------------------------------------------

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * Sets the stack without the game's equip handling, which plays the equip sound for the new
     * stack.
     */
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            default -> {
            }
        }
    }

    @Override
    public HumanoidArm getMainArm() {
        // Always right here; the game reads the synced main-hand choice.
        return HumanoidArm.RIGHT;
    }

    /** Throws a stack from this player; returns the dropped item entity, or null. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        if (dropAround) {
            float power = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Math.sin(angle) * power, 0.2, Math.cos(angle) * power);
        } else {
            // Throws along the look direction at 0.3, with 0.1 upward and no random spread; the
            // game adds a small random scatter.
            item.setDeltaMovement(getLookAngle().scale(0.3).add(0, 0.1, 0));
        }
        // Adds the item to the level here; in the game the plain player only builds and returns
        // it, and the server player adds it.
        level().addFreshEntity(item);
        return item;
    }

    // ---- menus ----------------------------------------------------------------

    /** Opens a menu for this player; a plain player opens none. */
    public OptionalInt openMenu(@Nullable MenuProvider menu) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    protected void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // ---- fighting and using -------------------------------------------------------

    /** A melee hit on {@code target}; the loader's AttackEntityEvent may stop it. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable() || target.skipAttackInteraction(this)) return;
        // Deals the attack-damage attribute as is, with none of the game's attack-strength
        // scaling, critical hits, sweeps, sprint knockback or enchantment bonuses.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurt(damageSources().playerAttack(this), damage);
        if (hurt) {
            float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0 && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Math.sin(getYRot() * (float) (Math.PI / 180.0)),
                        -Math.cos(getYRot() * (float) (Math.PI / 180.0)));
            }
            setLastHurtMob(target);
            // The weapon hears of the hit (and wears from it).
            ItemStack weapon = getMainHandItem();
            if (!level().isClientSide && !weapon.isEmpty() && target instanceof LivingEntity living
                    && weapon.hurtEnemy(living, this)) {
                weapon.postHurtEnemy(living, this);
            }
            causeFoodExhaustion(0.1F);
        }
    }

    /** Uses the item in hand on an entity; the loader's EntityInteract event may stop it. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        // A spectator gets PASS here; the game first opens the target's menu when the target
        // provides one.
        if (isSpectator()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) return result;
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            InteractionResult used = stack.interactLivingEntity(this, living, hand);
            if (used.consumesAction()) return used;
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Passes the amount on as is; the game first scales damage that scales with difficulty and
        // refuses zero damage or a dying player.
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!dead) return;
        if (!level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
    }

    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public boolean canUseGameMasterBlocks() {
        return abilities.instabuild && hasPermissions(2);
    }

    public boolean hasPermissions(int level) {
        return false;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public boolean isModelPartShown(PlayerModelPart part) {
        // Reads a field that nothing here changes; the game reads synced data that follows the
        // client's skin settings.
        return (shownModelParts & part.getMask()) != 0;
    }

    public double blockInteractionRange() {
        return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
    }

    // ---- ticking --------------------------------------------------------------

    /** A player's tick, between the loader's PlayerTickEvent.Pre and Post. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        noPhysics = isSpectator();
        if (isSpectator()) setOnGround(false);
        super.tick();
        if (!level().isClientSide && containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
        if (!level().isClientSide) foodData.tick(this);
        cooldowns.tick();
        inventory.tick();
        updatePlayerPose();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        // Flying ignores the input and only coasts, slowing every axis to 0.6 each tick; the game
        // moves by the input and slows only the vertical speed.
        if (abilities.flying && !isPassenger()) {
            move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.6));
            return;
        }
        super.travel(input);
    }

    @Override
    protected void checkFallDamage(float distance) {
        if (abilities.mayfly) return;
        super.checkFallDamage(distance);
    }

    // ---- saving ---------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
        tag.put("EnderItems", enderChestInventory.createTag(registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
        if (tag.contains("EnderItems", Tag.TAG_LIST))
            enderChestInventory.fromTag(tag.getList("EnderItems", Tag.TAG_COMPOUND), registryAccess());
    }
}
