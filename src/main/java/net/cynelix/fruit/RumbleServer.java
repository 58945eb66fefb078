package net.cynelix.fruit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/// The Rumble Rumble abilities on the server. Abilities that strike after a delay queue their
/// second part with `later`, to run that many ticks on. All damage is dealt as `LIGHTNING`.
///
/// Every landed hit adds mastery to the fruit (`FruitData#addMastery`).
public final class RumbleServer {

	private RumbleServer() {
	}

	/**
	 * Holds the owner's UUID rather than the player object, so the action is given whichever
	 * entity has that UUID when it falls due. An action whose owner has left or died is dropped,
	 * never run later.
	 */
	private record Pending(UUID owner, long at, Consumer<ServerPlayer> action) {
	}

	/// Deferred actions, run on the server tick once due.
	private static final List<Pending> PENDING = new ArrayList<>();
	/**
	 * Counts server ticks and is never reset, because only the gap between it and a Pending's `at`
	 * matters.
	 */
	private static long now;
	/// How long the revival stays spent, ticks.
	private static final int REVIVE_COOLDOWN = 24000;

	public static final int BOLT = 0;
	public static final int BIRD = 1;
	public static final int TIGER = 2;
	public static final int DRAGON = 3;
	public static final int STREAM = 4;
	public static final int CLOUD = 5;
	public static final int FLASH = 6;
	public static final int COLUMN = 7;
	public static final int FIST = 8;
	public static final int SUN = 9;
	public static final int CROSS = 10;
	public static final int PILLAR = 11;
	public static final int LANCE = 12;
	public static final int FLASH_FIRE = 13;
	public static final int SLASH_H = 14;
	public static final int SLASH_V = 15;
	public static final int STREAK = 16;
	public static final int FROST_RING = 17;
	public static final int CLEF = 18;
	public static final int SOUL = 19;
	public static final int GUARD = 20;
	public static final int ROOM_DOME = 21;
	public static final int CUT = 22;
	public static final int GAMMA = 23;
	public static final int SWAP = 24;
	public static final int CUBE = 25;
	public static final int WILLE = 26;

	/// Damage type of every Rumble ability.
	public static final ResourceKey<DamageType> LIGHTNING = ResourceKey.create(Registries.DAMAGE_TYPE,
			ResourceLocation.fromNamespaceAndPath("onepiece", "rumble"));

	private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT,
			"onepiece");
	public static final DeferredHolder<SoundEvent, SoundEvent> HINO_SCREECH = SOUNDS.register("hino_screech",
			SoundEvent::createVariableRangeEvent);
	public static final DeferredHolder<SoundEvent, SoundEvent> KITEN_ROAR = SOUNDS.register("kiten_roar",
			SoundEvent::createVariableRangeEvent);
	public static final DeferredHolder<SoundEvent, SoundEvent> CONQUEROR_SURGE = SOUNDS.register("conqueror_surge",
			SoundEvent::createVariableRangeEvent);
	public static final DeferredHolder<SoundEvent, SoundEvent> CONQUEROR_CRACKLE = SOUNDS.register("conqueror_crackle",
			SoundEvent::createVariableRangeEvent);

	static void register(IEventBus modEventBus) {
		SOUNDS.register(modEventBus);
		NeoForge.EVENT_BUS.addListener(RumbleServer::onServerTick);
		// HIGH priority, so normal-priority damage listeners already see the Amaru bonus.
		NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, RumbleServer::onDamage);
		NeoForge.EVENT_BUS.addListener(RumbleServer::onDeath);
		// Pending actions are dropped when the server stops.
		NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> PENDING.clear());
	}

	/// Queue `action` to run `ticks` from now, for `player`.
	static void later(ServerPlayer player, int ticks, Consumer<ServerPlayer> action) {
		// `ticks` of 0 and 1 both run at the end of the next server tick, because the counter is
		// advanced before due entries are checked.
		PENDING.add(new Pending(player.getUUID(), now + ticks, action));
	}

	private static void onServerTick(ServerTickEvent.Post event) {
		now++;
		if (PENDING.isEmpty()) {
			return;
		}
		// Due entries are taken out first and only run afterwards. An action that queues another
		// only adds to PENDING after removeIf is done, and the new entry runs no sooner than the
		// next tick.
		List<Pending> due = new ArrayList<>();
		PENDING.removeIf(pending -> {
			if (pending.at() > now) {
				return false;
			}
			due.add(pending);
			return true;
		});
		for (Pending p : due) {
			// Looked up by UUID on each run. An offline or dead owner means the action is
			// discarded, not requeued.
			ServerPlayer player = event.getServer().getPlayerList().getPlayer(p.owner());
			if (player != null && player.isAlive()) {
				p.action().accept(player);
			}
		}
	}

	/// While Amaru is active, sparks at mid-height every fourth tick.
	static void tick(ServerPlayer player, FruitData data) {
		if (data.gear() != Ability.AMARU || player.tickCount % 4 != 0) {
			return;
		}
		spark(player, player.position().add(0.0, player.getBbHeight() / 2.0F, 0.0), 3, player.getBbWidth());
	}

	private static boolean user(Entity entity) {
		return entity instanceof Player p && FruitServer.get(p).has(DevilFruit.RUMBLE_RUMBLE);
	}

	private static boolean lightning(DamageSource source) {
		return source.is(DamageTypeTags.IS_LIGHTNING) || source.is(DamageTypes.LIGHTNING_BOLT);
	}

	/// With Amaru active, a direct non-lightning hit deals 3 extra damage and sets the victim alight.
	private static void onDamage(LivingIncomingDamageEvent event) {
		DamageSource source = event.getSource();
		LivingEntity victim = event.getEntity();
		// Only melee by the player counts: projectiles fail the direct-entity check, and
		// lightning-tagged damage and vanilla bolts are excluded.
		if (source.getEntity() instanceof ServerPlayer player && source.getDirectEntity() == player && !lightning(source)
				&& FruitServer.get(player).gear() == Ability.AMARU) {
			event.setAmount(event.getAmount() + 3.0F);
			victim.igniteForSeconds(3.0F);
		}
	}

	/// A hit passing through the user: sparks and a crackle, and a close direct attacker is shocked back.
	static void passThrough(ServerPlayer player, Entity attacker, Entity direct) {
		spark(player, player.position().add(0.0, player.getBbHeight() * 0.6, 0.0), 10, 0.5);
		player.level().playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
				SoundSource.PLAYERS, 0.25F, 2.0F);
		// Only a direct blow from within six blocks is answered.
		if (direct == attacker && attacker instanceof LivingEntity striker && striker.distanceTo(player) < 6.0F) {
			int level = FruitServer.get(player).level(DevilFruit.RUMBLE_RUMBLE);
			// Without this, a striker that was itself hurt moments ago would ignore the shock.
			striker.invulnerableTime = 0;
			striker.hurt(source(player), 2.0F + 0.4F * level);
			striker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 2));
			spark(player, striker.position().add(0.0, striker.getBbHeight() / 2.0F, 0.0), 8, 0.4);
		}
	}

	/// Shinzo Massage: a killing blow on a user with the revival unlocked and ready is cancelled, the
	/// user is brought back with some health and regeneration, and the revival goes on cooldown.
	private static void onDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !user(player)) {
			return;
		}
		FruitData data = FruitServer.get(player);
		if (!data.unlocked(Ability.SHINZO_MASSAGE) || data.cooldown(Ability.SHINZO_MASSAGE) > 0) {
			return;
		}
		// No revival while powerless, or against damage that bypasses invulnerability.
		if (FruitServer.powerless(player) || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			return;
		}
		// Cancelling the death keeps the player alive, but health is still at zero, so it has to
		// be set right away.
		event.setCanceled(true);
		// 6 health is three hearts. Regeneration II then runs for 100 ticks.
		player.setHealth(6.0F);
		player.clearFire();
		player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
		// 24000 ticks is twenty minutes at the normal 20 ticks per second. It is set before
		// anything else can fail, so the revival can't fire twice.
		data.setCooldown(Ability.SHINZO_MASSAGE, REVIVE_COOLDOWN);
		player.displayClientMessage(Component.translatable("fruit.onepiece.shinzo_massage"), true);
		sound(player, player.position(), SoundEvents.WARDEN_HEARTBEAT, 2.0F, 1.0F);
		sound(player, player.position(), SoundEvents.LIGHTNING_BOLT_IMPACT, 0.8F, 1.6F);
		Vec3 chest = player.position().add(0.0, player.getBbHeight() * 0.65, 0.0);
		for (int i = 0; i < 4; i++) {
			RandomSource random = player.getRandom();
			bolt(player, BOLT, chest, chest.add(random.nextGaussian() * 0.8, random.nextGaussian() * 0.6, random.nextGaussian() * 0.8),
					6, 0.35F);
		}
		// Sent last so the client sees the new cooldown along with the health.
		FruitServer.sync(player);
	}

	/**
	 * Abilities without a case here do nothing in this method.
	 */
	static void use(ServerPlayer player, FruitData data, Ability ability, int level) {
		switch (ability) {
			case VARI -> vari(player, data, level);
			case LIGHTNING_TRAVEL -> travel(player, level);
			case EL_THOR -> elThor(player, data, level);
			case KARI -> kari(player, data, level);
			case HINO -> hino(player, data, level);
			case KITEN -> kiten(player, data, level);
			case SANGO -> sango(player, data, level);
			case JAMBOULE -> jamboule(player, data, level);
			case MAMARAGAN -> mamaragan(player, data, level);
			case RAIGO -> raigo(player, data, level);
			case MAX_VARI -> maxVari(player, data, level);
			default -> {
			}
		}
	}

	/// Damage multiplier: Amaru strikes harder across every attack.
	private static float power(FruitData data) {
		// Applied inside zap, so it scales every ability hit. For example, Vari at level 10 deals
		// (4 + 6) × 1.6 = 16 with Amaru.
		return data.gear() == Ability.AMARU ? 1.6F : 1.0F;
	}

	/// Lightning damage caused by the player.
	static DamageSource source(ServerPlayer player) {
		// Throws if the "onepiece:rumble" damage type is missing from the loaded data.
		return new DamageSource(player.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(LIGHTNING),
				player);
	}

	/// Strike one target: lightning damage, a short slow, knockback away from `from` and a spark.
	/// Returns whether the damage landed; only then is mastery gained.
	private static boolean zap(ServerPlayer player, FruitData data, LivingEntity target, float damage, double knockback, Vec3 from) {
		// Friendly targets are filtered here too, so area and the splash loops can leave them out
		// of their own filters.
		if (target == player || FruitServer.friendly(player, target)) {
			return false;
		}
		// Clears the hurt cooldown so several hits on one target in quick succession all land,
		// such as a Jamboule pulse following a Vari.
		target.invulnerableTime = 0;
		// The flag is true only while this hurt call runs; the finally clears it even if hurt
		// throws.
		FruitServer.abilityHit = true;
		boolean hurt;
		try {
			hurt = target.hurt(source(player), damage * power(data));
		} finally {
			FruitServer.abilityHit = false;
		}
		if (!hurt) {
			return false;
		}
		// Slowness IV for one second. It is only applied when the damage actually landed.
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 3));
		if (knockback > 0.0) {
			// Knockback pushes away from `from`, because the vector given points from the target
			// back towards it.
			target.knockback(knockback, from.x - target.getX(), from.z - target.getZ());
		}
		spark(player, centre(target), 6, target.getBbWidth() * 0.5);
		// 3 mastery per landed hit. When addMastery returns true, the level-up is handled here.
		if (data.addMastery(DevilFruit.RUMBLE_RUMBLE, 3.0F)) {
			FruitServer.levelUp(player, DevilFruit.RUMBLE_RUMBLE, data);
		}
		return true;
	}

	/// Strikes every living thing in a sphere about `at`, with damage falling off towards the edge
	/// by up to `falloff`. Returns the entities actually hurt.
	private static List<LivingEntity> area(ServerPlayer player, FruitData data, Vec3 at, double radius, float damage,
			double knockback, float falloff) {
		List<LivingEntity> found = player.level().getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius),
				e -> e != player && e.isAlive() && !e.isSpectator()
						&& centre(e).distanceTo(at) <= radius + e.getBbWidth());
		List<LivingEntity> hit = new ArrayList<>();
		for (LivingEntity e : found) {
			// The ratio is clamped to 1, so entities admitted by the width allowance take the full
			// falloff rather than less. For example, with radius 10 and falloff 0.6, an entity 5
			// away takes 70% and one at the edge takes 40%. `radius` must be positive.
			float scale = 1.0F - falloff * (float) Math.min(1.0, centre(e).distanceTo(at) / radius);
			if (zap(player, data, e, damage * scale, knockback, at)) {
				hit.add(e);
			}
		}
		return hit;
	}

	private static Vec3 centre(Entity e) {
		return e.position().add(0.0, e.getBbHeight() / 2.0F, 0.0);
	}

	// — bolts and effects —

	/// Where hand bolts start: ahead, to the right and below the eyes, scaled with the player.
	private static Vec3 hand(ServerPlayer player) {
		Vec3 look = player.getLookAngle();
		// The cross product with straight up is zero when looking straight up or down, so +X
		// stands in.
		Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));
		right = right.lengthSqr() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : right.normalize();
		float scale = player.getScale();
		return player.getEyePosition().add(look.scale(0.5 * scale)).add(right.scale(0.35 * scale)).add(0.0, -0.35 * scale, 0.0);
	}

	/// Where drum attacks start: behind and above the head, scaled with the player.
	private static Vec3 drums(ServerPlayer player) {
		// Only the horizontal look counts, so the drums stay behind the head whatever the pitch.
		Vec3 look = player.getLookAngle().multiply(1.0, 0.0, 1.0);
		look = look.lengthSqr() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : look.normalize();
		float scale = player.getScale();
		return player.getEyePosition().add(look.scale(-0.6 * scale)).add(0.0, 0.4 * scale, 0.0);
	}

	/// Send one bolt to nearby clients to draw. Its seed is rolled here so every client draws the same shape.
	static void bolt(ServerPlayer player, int kind, Vec3 from, Vec3 to, int ticks, float size) {
		Vec3 mid = from.add(to).scale(0.5);
		// The range is 160 plus half the bolt's length, so players near either end receive it. The
		// caster is not excluded.
		PacketDistributor.sendToPlayersNear(player.serverLevel(), null, mid.x, mid.y, mid.z, 160.0 + from.distanceTo(to) / 2.0,
				new FruitNetwork.Bolt(kind, from.x, from.y, from.z, to.x, to.y, to.z, ticks, size, player.getRandom().nextInt()));
	}

	private static void spark(ServerPlayer player, Vec3 at, int count, double spread) {
		particles(player, ParticleTypes.ELECTRIC_SPARK, at, count, spread);
	}

	private static void particles(ServerPlayer player, ParticleOptions type, Vec3 at, int count, double spread) {
		player.serverLevel().sendParticles(type, at.x, at.y, at.z, count, spread, spread, spread, 0.15);
	}

	private static void sound(ServerPlayer player, Vec3 at, SoundEvent sound, float volume, float pitch) {
		player.level().playSound(null, BlockPos.containing(at), sound, SoundSource.PLAYERS, volume, pitch);
	}

	/// A visual-only lightning bolt at `at`.
	private static void skyBolt(ServerPlayer player, Vec3 at) {
		LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(player.serverLevel());
		if (bolt == null) {
			return;
		}
		bolt.moveTo(at.x, at.y, at.z);
		// Visual only: the bolt itself does no damage and lights no fire. Damage comes from area.
		bolt.setVisualOnly(true);
		player.serverLevel().addFreshEntity(bolt);
	}

	/// The surface height at the given column, but no more than twelve blocks above `near`.
	private static Vec3 ground(ServerLevel level, double x, double z, double near) {
		int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
		// The cap keeps strikes from landing on terrain more than twelve blocks above the caster.
		// There is no lower bound.
		return new Vec3(x, Math.min(top, near + 12.0), z);
	}

	// — abilities —

	/// Bolts from the hand at up to 1 + level / 3 visible targets in a cone in front of the player,
	/// nearest first. Higher levels strike more targets and reach further.
	private static void vari(ServerPlayer player, FruitData data, int level) {
		double reach = 6.0 + 0.3 * level;
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		Vec3 from = hand(player);
		// Everything in a cone in front of the player, nearest first.
		List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(reach),
				e -> e != player && e.isAlive() && !e.isSpectator() && !FruitServer.friendly(player, e)
						&& centre(e).distanceTo(eye) <= reach && centre(e).subtract(eye).normalize().dot(look) > 0.35
						&& player.hasLineOfSight(e));
		targets.sort(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
		// For example, level 6 strikes up to 3 targets within 7.8 blocks for 7.6 each.
		int most = 1 + level / 3;
		sound(player, from, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.6F, 1.7F);
		if (targets.isEmpty()) {
			// Nothing in reach: the bolts only go into the air.
			Vec3 end = FruitServer.lookEnd(player, reach);
			bolt(player, BOLT, from, end, 7, 0.5F);
			bolt(player, BOLT, from, end.add(player.getRandom().nextGaussian(), player.getRandom().nextGaussian() * 0.5,
					player.getRandom().nextGaussian()), 5, 0.3F);
			return;
		}
		for (int i = 0; i < Math.min(most, targets.size()); i++) {
			LivingEntity t = targets.get(i);
			bolt(player, BOLT, from, centre(t), 8, 0.6F);
			zap(player, data, t, 4.0F + 0.6F * level, 0.4, player.position());
		}
	}

	/// Teleport along the look direction, up to 12 + level blocks, stopping before anything solid.
	/// The trail is two bolts and a spark at each end.
	private static void travel(ServerPlayer player, int level) {
		double range = 12 + level;
		Vec3 look = player.getLookAngle();
		Vec3 start = player.position();
		Vec3 last = start;
		// Moves in half-block steps from the start, so a wall stops the teleport and can't be
		// skipped. At level 5 the range is 17 blocks, 34 steps.
		for (double distance = 0.5; distance <= range; distance += 0.5) {
			Vec3 at = start.add(look.scale(distance));
			if (!player.level().noCollision(player, player.getBoundingBox().move(at.subtract(start)))) {
				break;
			}
			last = at;
		}
		double height = player.getBbHeight() / 2.0F;
		if (last.distanceTo(start) < 1.0) {
			spark(player, start.add(0.0, height, 0.0), 8, 0.4);
			return; // less than a block free: stay put
		}
		bolt(player, BOLT, start.add(0.0, height, 0.0), last.add(0.0, height, 0.0), 7, 0.9F);
		bolt(player, BOLT, start.add(0.0, height, 0.0), last.add(0.0, height, 0.0), 5, 0.4F);
		spark(player, start.add(0.0, height, 0.0), 12, 0.4);
		player.teleportTo(last.x, last.y, last.z);
		// Clears the fall built up before the jump so landing does no fall damage.
		player.fallDistance = 0.0F;
		spark(player, last.add(0.0, height, 0.0), 12, 0.4);
		sound(player, start, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.5F, 1.9F);
		sound(player, last, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.5F, 1.9F);
	}

	/// A column from the sky over the aim point; 14 ticks later it strikes, damaging and igniting
	/// everything around the point and setting fires.
	private static void elThor(ServerPlayer player, FruitData data, int level) {
		Vec3 target = FruitServer.aimPoint(player, 40 + 2 * level);
		Vec3 sky = target.add(0.0, 20.0, 0.0);
		bolt(player, BOLT, hand(player), hand(player).add(0.0, 6.0, 0.0), 8, 0.6F);
		bolt(player, COLUMN, target, sky, 24, 1.0F + 0.06F * level);
		sound(player, player.position(), SoundEvents.BEACON_ACTIVATE, 0.8F, 2.0F);
		// `target` is fixed at cast time, so the strike lands there even if the caster moves. The
		// Amaru multiplier is read when it strikes.
		later(player, 14, p -> {
			skyBolt(p, target);
			particles(p, ParticleTypes.EXPLOSION, target, 3, 1.0);
			spark(p, target.add(0.0, 0.5, 0.0), 30, 1.5);
			for (LivingEntity e : area(p, data, target, 2.5 + 0.1 * level, 6.0F + 0.75F * level, 0.6, 0.3F)) {
				e.igniteForSeconds(3.0F);
			}
			FlameServer.setFires(p, target, 2.0, 3);
		});
	}

	/// A flash around the user: damages, knocks back and blinds everything nearby, puts the user's
	/// fire out, destroys nearby projectiles the user doesn't own and clears fire blocks around them.
	private static void kari(ServerPlayer player, FruitData data, int level) {
		Vec3 at = centre(player);
		double radius = 5.0 + 0.2 * level;
		bolt(player, FLASH, at, at, 10, (float) radius);
		sound(player, at, SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 1.8F);
		sound(player, at, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.0F, 1.0F);
		for (LivingEntity e : area(player, data, at, radius, 2.0F + 0.3F * level, 2.0, 0.4F)) {
			e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 30, 0));
		}
		player.clearFire();
		for (AbstractHurtingProjectile shot : player.level().getEntitiesOfClass(AbstractHurtingProjectile.class,
				player.getBoundingBox().inflate(radius + 2.0), s -> s.getOwner() != player)) {
			particles(player, ParticleTypes.SMOKE, shot.position(), 6, 0.2);
			shot.discard();
		}
		// Fire blocks around the user go out.
		BlockPos c = player.blockPosition();
		for (BlockPos p : BlockPos.betweenClosed(c.offset(-3, -1, -3), c.offset(3, 2, 3))) {
			if (player.level().getBlockState(p).getBlock() instanceof BaseFireBlock) {
				player.level().setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
			}
		}
	}

	/// The living entity the player is looking at within `range`, with `fat` extra tolerance, or null.
	private static LivingEntity sighted(ServerPlayer player, double range, double fat) {
		EntityHitResult r = FruitServer.lookEntity(player, range, fat);
		return r != null && r.getEntity() instanceof LivingEntity e ? e : null;
	}

	/// A bird from the drums. On arrival it strikes the area around the target if the target stayed
	/// near the aimed point, otherwise the aimed point itself.
	private static void hino(ServerPlayer player, FruitData data, int level) {
		LivingEntity target = sighted(player, 32.0, 1.5);
		Vec3 from = drums(player);
		Vec3 to = target != null ? centre(target) : FruitServer.lookEnd(player, 32.0);
		// The bird covers 1.4 blocks per tick but always takes at least 8 ticks. For example, 28
		// blocks takes 20 ticks.
		int ticks = Math.max(8, (int) (from.distanceTo(to) / 1.4));
		bolt(player, BIRD, from, to, ticks, 1.0F);
		sound(player, from, SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 1.2F, 0.6F);
		later(player, ticks, p -> {
			// The blast follows the target only if it is alive and within four blocks of the aimed
			// point.
			Vec3 at = target != null && target.isAlive() && centre(target).distanceTo(to) < 4.0 ? centre(target) : to;
			spark(p, at, 20, 1.0);
			sound(p, at, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.0F, 1.2F);
			area(p, data, at, 2.2, 6.0F + 0.7F * level, 1.2, 0.3F);
		});
	}

	/// A tiger from the drums. On arrival it bites the target if it stayed near the aimed point,
	/// slowing it hard, and hits anything else close by for 40% of the damage.
	private static void kiten(ServerPlayer player, FruitData data, int level) {
		LivingEntity target = sighted(player, 20.0, 1.0);
		Vec3 from = drums(player);
		Vec3 to = target != null ? centre(target) : FruitServer.lookEnd(player, 20.0);
		// 1.1 blocks per tick, at least 8 ticks.
		int ticks = Math.max(8, (int) (from.distanceTo(to) / 1.1));
		bolt(player, TIGER, from, to, ticks, 1.0F);
		sound(player, from, SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 1.2F, 0.6F);
		later(player, ticks, p -> {
			Vec3 at = to;
			if (target != null && target.isAlive() && centre(target).distanceTo(to) < 4.0) {
				at = centre(target);
				if (zap(p, data, target, 7.0F + 0.7F * level, 0.8, p.position())) {
					// Slowness V for two seconds, replacing the one-second slow from zap.
					target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 4));
				}
			}
			sound(p, at, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.8F, 1.3F);
			spark(p, at, 16, 0.8);
			for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(1.6),
					e -> e != p && e != target && e.isAlive() && !e.isSpectator())) {
				zap(p, data, e, (7.0F + 0.7F * level) * 0.4F, 0.5, at);
			}
		});
	}

	/// A stream from the hand; three ticks later everything in a narrow cone along the original look
	/// direction within reach is hit.
	private static void sango(ServerPlayer player, FruitData data, int level) {
		double reach = 14 + level;
		Vec3 from = hand(player);
		// The look direction is fixed at cast time. The origin is the eye position three ticks
		// later, so moving shifts the cone but turning doesn't.
		Vec3 look = player.getLookAngle();
		bolt(player, STREAM, from, from.add(look.scale(reach)), 14, 1.0F + 0.04F * level);
		sound(player, from, SoundEvents.LIGHTNING_BOLT_THUNDER, 1.2F, 1.4F);
		later(player, 3, p -> {
			Vec3 eye = p.getEyePosition();
			for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(reach),
					e -> e != p && e.isAlive() && !e.isSpectator())) {
				Vec3 to = centre(e).subtract(eye);
				// A dot product above 0.75 is a cone of roughly 41° either side.
				if (to.length() <= reach && to.normalize().dot(look) > 0.75) {
					zap(p, data, e, 6.0F + 0.75F * level, 1.5, eye);
				}
			}
		});
	}

	/// A dragon from the drums that travels to the look point over 30 ticks; every second tick its head
	/// strikes whatever is near it.
	private static void jamboule(ServerPlayer player, FruitData data, int level) {
		double range = 40 + level;
		Vec3 from = drums(player);
		Vec3 to = FruitServer.lookEnd(player, range);
		int ticks = 30;
		bolt(player, DRAGON, from, to, ticks, 1.2F);
		sound(player, from, SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 1.5F, 0.5F);
		sound(player, from, SoundEvents.ENDER_DRAGON_GROWL, 0.6F, 1.6F);
		// Each entity is hit at most once per cast.
		Set<UUID> struck = new HashSet<>();
		for (int tick = 2; tick <= ticks; tick += 2) {
			// Pulses at 2/30 to 30/30 of the path. The last one is exactly 1.0, which triggers the
			// closing sound.
			double fraction = (double) tick / ticks;
			later(player, tick, p -> {
				Vec3 head = from.add(to.subtract(from).scale(fraction));
				for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, new AABB(head, head).inflate(2.5),
						e -> e != p && e.isAlive() && !e.isSpectator()
								&& centre(e).distanceTo(head) <= 2.5 + e.getBbWidth())) {
					if (struck.add(e.getUUID())) {
						zap(p, data, e, 7.5F + 0.8F * level, 1.5, head);
					}
				}
				if (fraction >= 1.0) {
					sound(p, head, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.0F, 0.9F);
				}
			});
		}
	}

	/// Lightning strikes around the user over three seconds; twice as many and twice as far out when
	/// it rains and the user is under open sky. Each strike lands on a random nearby enemy or on random
	/// ground, damaging and igniting what is around it and setting fires.
	private static void mamaragan(ServerPlayer player, FruitData data, int level) {
		ServerLevel world = player.serverLevel();
		boolean storm = world.isRaining() && world.canSeeSky(player.blockPosition());
		double radius = storm ? 24.0 : 12.0;
		int strikes = storm ? 24 : 12;
		sound(player, player.position(), SoundEvents.LIGHTNING_BOLT_THUNDER, 2.0F, 0.6F);
		bolt(player, BOLT, hand(player), hand(player).add(0.0, 10.0, 0.0), 10, 0.8F);
		for (int i = 0; i < strikes; i++) {
			// Strikes are spread evenly over 60 ticks.
			later(player, 4 + i * 60 / strikes, p -> {
				RandomSource random = p.getRandom();
				// Re-centred on the caster at each strike, so the storm follows them.
				List<LivingEntity> near = p.level().getEntitiesOfClass(LivingEntity.class,
						p.getBoundingBox().inflate(radius, 8.0, radius),
						e -> e != p && e.isAlive() && !e.isSpectator() && !FruitServer.friendly(p, e));
				Vec3 at;
				// With enemies in range, 60% of strikes land on one, at its feet. The rest land at
				// random ground 3 to `radius` blocks out.
				if (!near.isEmpty() && random.nextFloat() < 0.6F) {
					at = near.get(random.nextInt(near.size())).position();
				} else {
					double angle = random.nextDouble() * Math.PI * 2.0;
					double distance = 3.0 + random.nextDouble() * (radius - 3.0);
					at = ground((ServerLevel) p.level(), p.getX() + Math.cos(angle) * distance,
							p.getZ() + Math.sin(angle) * distance, p.getY());
				}
				skyBolt(p, at);
				bolt(p, BOLT, at.add(random.nextGaussian() * 2.0, 30.0, random.nextGaussian() * 2.0), at, 8, 1.4F);
				for (LivingEntity e : area(p, data, at, 2.5, 4.5F + 0.45F * level, 0.5, 0.3F)) {
					e.igniteForSeconds(2.0F);
				}
				FlameServer.setFires(p, at, 1.5, 2);
			});
		}
	}

	/// A thundercloud forms over the aim point; when it drops, a flash, visual strikes around the point
	/// and a wide area of damage, ignition and fires.
	private static void raigo(ServerPlayer player, FruitData data, int level) {
		Vec3 target = FruitServer.aimPoint(player, 48.0);
		Vec3 sky = target.add(0.0, 22.0, 0.0);
		int form = 50;
		int drop = 14;
		// The cloud forms overhead, with thunder before anything falls.
		bolt(player, CLOUD, target, sky, form + drop, 7.0F);
		sound(player, sky, SoundEvents.LIGHTNING_BOLT_THUNDER, 3.0F, 0.5F);
		later(player, form, p -> sound(p, sky, SoundEvents.LIGHTNING_BOLT_THUNDER, 3.0F, 0.4F));
		later(player, form + drop, p -> {
			bolt(p, FLASH, target, target, 14, 10.0F);
			particles(p, ParticleTypes.EXPLOSION_EMITTER, target, 2, 2.0);
			spark(p, target.add(0.0, 2.0, 0.0), 80, 5.0);
			// Visual strikes scattered around the impact.
			RandomSource random = p.getRandom();
			for (int i = 0; i < 6; i++) {
				skyBolt(p, target.add(random.nextGaussian() * 5.0, 0.0, random.nextGaussian() * 5.0));
			}
			sound(p, target, SoundEvents.GENERIC_EXPLODE.value(), 3.0F, 0.6F);
			// For example, at level 10 the centre takes 21 and the edge 21 × 0.4 = 8.4, before
			// Amaru.
			for (LivingEntity e : area(p, data, target, 10.0, 10.5F + 1.05F * level, 2.5, 0.6F)) {
				e.igniteForSeconds(4.0F);
			}
			FlameServer.setFires(p, target, 8.0, 14);
		});
	}

	/// A thick bolt from the hand to the look point with three stray bolts and a visual strike at the
	/// end; everything within two blocks of the beam or four of its end is hit.
	private static void maxVari(ServerPlayer player, FruitData data, int level) {
		Vec3 from = hand(player);
		Vec3 to = FruitServer.lookEnd(player, 36.0);
		bolt(player, BOLT, from, to, 14, 2.4F);
		RandomSource random = player.getRandom();
		for (int i = 0; i < 3; i++) {
			bolt(player, BOLT, from, to.add(random.nextGaussian() * 2.0, random.nextGaussian(), random.nextGaussian() * 2.0), 10, 0.9F);
		}
		sound(player, from, SoundEvents.LIGHTNING_BOLT_THUNDER, 2.0F, 1.0F);
		skyBolt(player, to);
		Vec3 dir = to.subtract(from);
		double len = dir.length();
		Set<LivingEntity> struck = new HashSet<>();
		// The box around the beam, grown by four, covers both the two-block beam width and the
		// four-block sphere at its end.
		for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(4.0),
				e -> e != player && e.isAlive() && !e.isSpectator())) {
			Vec3 c = centre(e);
			// Distance from the nearest point on the beam.
			double along = Math.max(0.0, Math.min(len, c.subtract(from).dot(dir) / len));
			if (!(c.distanceTo(from.add(dir.scale(along / len))) <= 2.0) && !(c.distanceTo(to) <= 4.0)) {
				continue;
			}
			struck.add(e);
		}
		// Every entity hit takes full damage, with no falloff, and is knocked back from the hand.
		for (LivingEntity e : struck) {
			zap(player, data, e, 10.5F + 1.05F * level, 2.0, from);
		}
	}
}
