/*
 * Stationary 1000-health mob for measuring hits. actuallyHurt reads how far health fell and
 * restores full health unless the damage bypasses invulnerability. For a ServerPlayer attacker, it
 * then adds the hit to a running combo and shows the result on that player's action bar. A synced
 * power value drives the visible name. A synced unconscious counter, counted down on the server,
 * gates looting: only while it is above zero does interaction pass the 27-slot pockets to
 * Unconscious.openLoot.
 */
package net.cynelix.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Containers;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.cynelix.haki.HakiServer;
import net.cynelix.haki.PowerLevel;
import net.cynelix.haki.PowerSense;
import net.cynelix.haki.Unconscious;

/**
 * A stationary test dummy without AI. It heals back to full after each hit and tells
 * the attacking player the damage dealt, the armament bonus and the running combo.
 */
public class PowerDummy extends Mob {

	private static final EntityDataAccessor<Float> POWER =
			SynchedEntityData.defineId(PowerDummy.class, EntityDataSerializers.FLOAT);

	private final SimpleContainer pockets = new SimpleContainer(27);
	/**
	 * Remaining unconscious ticks, synced so clients see the same value that gates mobInteract.
	 */
	private static final EntityDataAccessor<Integer> UNCONSCIOUS =
			SynchedEntityData.defineId(PowerDummy.class, EntityDataSerializers.INT);

	/** Hits within this many ticks of each other count as one combo. */
	private static final int COMBO_GAP = 60;
	private float comboTotal;
	private int comboHits;
	/**
	 * Starts far in the past so the first hit always resets the combo: at tickCount 0 the gap is 0
	 * - (-1000) = 1000, which is above 60.
	 */
	private int lastHitTick = -1000;

	public PowerDummy(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		setNoAi(true);
		// Together with removeWhenFarAway returning false, this keeps the dummy from despawning.
		setPersistenceRequired();
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 1000d)
				.add(Attributes.KNOCKBACK_RESISTANCE, 1d);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(POWER, 10F);
		builder.define(UNCONSCIOUS, 0);
	}

	public float power() { return entityData.get(POWER); }

	public void setPower(float power) {
		// Stored power is clamped at zero, so setPower(-5) stores 0.
		entityData.set(POWER, Math.max(0F, power));
		setCustomName(Component.literal(
				"Test Dummy - power " + PowerLevel.shown(power)));
		setCustomNameVisible(true);
	}

	// A dummy that comes into the world (by /summon) starts with full pockets.
	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data) {
		fillPockets();
		return super.finalizeSpawn(level, difficulty, reason, data);
	}

	/** Refills the pockets with a fixed set of items. */
	public void fillPockets() {
		// Clears first, so a refill replaces the contents instead of stacking onto them.
		pockets.clearContent();
		pockets.addItem(new ItemStack(Items.GOLD_INGOT, 5));
		pockets.addItem(new ItemStack(Items.BREAD, 8));
		pockets.addItem(new ItemStack(Items.IRON_SWORD));
		pockets.addItem(new ItemStack(Items.EMERALD, 3));
	}

	public SimpleContainer pockets() { return pockets; }

	public int unconscious() { return entityData.get(UNCONSCIOUS); }

	public boolean isUnconscious() { return unconscious() > 0; }

	public void knockOut(int ticks) {
		// Never shortens a knockout: with 100 ticks left, knockOut(40) keeps 100, while
		// knockOut(200) raises it to 200.
		entityData.set(UNCONSCIOUS, Math.max(unconscious(), ticks));
	}

	public void wake() { entityData.set(UNCONSCIOUS, 0); }

	@Override
	public void tick() {
		super.tick();
		// The countdown and healing run only on the server; clients get the counter through synced
		// data.
		if (level().isClientSide) return;
		if (isUnconscious()) entityData.set(UNCONSCIOUS, unconscious() - 1);
		// Also heals damage that actuallyHurt left in place, so a bypassing hit that does not kill
		// is undone on the next tick.
		if (getHealth() < getMaxHealth()) setHealth(getMaxHealth());
	}

	/** Measures the damage actually dealt, heals back up and reports it to the attacking player. */
	@Override
	protected void actuallyHurt(DamageSource source, float amount) {
		float before = getHealth();
		super.actuallyHurt(source, amount);
		// Measured as a health difference, so armour, absorption and other reductions applied
		// inside super.actuallyHurt are already counted.
		float dealt = before - getHealth();
		if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) setHealth(getMaxHealth());
		if (source.getEntity() instanceof ServerPlayer attacker && dealt > 0F) {
			// Combo example: hits at ticks 100 and 150 are 50 apart, within 60, so they add up. A
			// third hit at 220 comes 70 after the last and starts a new combo.
			if (tickCount - lastHitTick > COMBO_GAP) { comboTotal = 0F; comboHits = 0; }
			lastHitTick = tickCount;
			comboTotal += dealt;
			comboHits++;
			float armament = HakiServer.armamentBonus(attacker, source);
			// Produces, for example, "Hit: 7.0 damage   |   2 hits, 13.5 total", with the armament
			// part inserted only when the bonus is positive.
			String line = String.format("Hit: %.1f damage", dealt)
					+ (armament > 0F ? String.format(" (Armament +%.1f)", armament) : "")
					+ String.format("   |   %d hit%s, %.1f total", comboHits, comboHits == 1 ? "" : "s", comboTotal);
			// Passing true sends the line to the action bar instead of chat.
			attacker.displayClientMessage(Component.literal(line), true);
		}
	}

	// Its pockets can only be looted while it is unconscious.
	@Override
	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		if (!isUnconscious()) return InteractionResult.PASS;
		// Only the server opens the loot view; sidedSuccess returns SUCCESS on the client and
		// CONSUME on the server.
		if (player instanceof ServerPlayer sp) Unconscious.openLoot(sp, this);
		return InteractionResult.sidedSuccess(level().isClientSide);
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		super.dropCustomDeathLoot(level, source, recentlyHit);
		// Pocket items drop after the regular death loot.
		Containers.dropContents(level, this, pockets);
	}

	// Uses the colour PowerSense assigns to this entity, if any.
	@Override
	public int getTeamColor() {
		Integer c = PowerSense.colourFor(getId());
		return c != null ? c : super.getTeamColor();
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putFloat("power", power());
		tag.putInt("unconscious", unconscious());
		tag.put("pockets", pockets.createTag(registryAccess()));
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// Going through setPower applies the zero clamp and rebuilds the name tag on load.
		setPower(tag.getFloat("power"));
		entityData.set(UNCONSCIOUS, tag.getInt("unconscious"));
		// 10 is the NBT compound tag id; each stored stack is one compound in the list.
		pockets.fromTag(tag.getList("pockets", 10), registryAccess());
	}

	@Override
	public boolean isPushable() { return false; }

	@Override
	public void push(Entity entity) { }

	@Override
	public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

	@Override
	protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PLAYER_HURT; }

	@Override
	protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }
}
