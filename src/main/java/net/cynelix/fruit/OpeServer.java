package net.cynelix.fruit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server side of the Ope Ope Fruit: the <b>room</b> and the abilities used inside it.
 *
 * <p>Most abilities only work while the room gear is active, a room is open and the user stands
 * inside it, and they only reach targets that are inside the room as well.
 */
public final class OpeServer {
    /** Damage type of the room's operations. */
    public static final ResourceKey<DamageType> SURGERY =
            ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("onepiece", "surgery"));

    /** Damage type that kills the user who gives PERENNIAL YOUTH away. */
    public static final ResourceKey<DamageType> YOUTH_PRICE =
            ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("onepiece", "perennial_youth"));

    /**
     * Id of the max-health modifier given by PERENNIAL YOUTH; it lets the gift be found and added
     * only once.
     */
    private static final ResourceLocation YOUTH_HEALTH =
            ResourceLocation.fromNamespaceAndPath("onepiece", "perennial_youth");

    /**
     * Reach of the item swap, in blocks; also shown in the message when no one is found.
     */
    private static final double SCAN_RANGE = 10.0;

    /** How long a heart taken by MES stays out of its body, in ticks. */
    private static final int MES_TICKS = 600;

    /**
     * Damage of a squeezed heart: 20 health points, ten hearts.
     */
    private static final float SQUEEZE = 20.0f;

    /** One active room, fixed where it was opened. */
    private record Room(ResourceKey<Level> dim, Vec3 centre, double radius) {}

    /**
     * Keyed by the user. Rooms and K-ROOM are dropped on logout.
     */
    private static final Map<UUID, Room> ROOMS = new HashMap<>();

    /** K-ROOM: until when the user's own blows become operations. */
    private static final Map<UUID, Long> K_ROOM = new HashMap<>();

    /** SCAN's lesser side: until when the user's blows may crit. */
    private static final Map<UUID, Long> SCANNED = new HashMap<>();

    /** A heart taken by MES, keyed by its owner: who took it and until when it stays out. */
    private record Heart(UUID surgeon, long until) {}

    private static final Map<UUID, Heart> HEARTS = new HashMap<>();

    /** PERENNIAL YOUTH has to be used twice on the same player, so the first use is remembered here. */
    private record Pending(UUID target, long until) {}
    /**
     * Keyed by the giver, holding the player chosen on the first use.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    /**
     * Set while an operation's hurt is raised, so the damage handler lets it through untouched.
     */
    static boolean surgery;

    /**
     * Holds only static state and handlers; never instantiated.
     */
    private OpeServer() {}

    static void register() {
        // Registered at HIGHEST priority so the blow is cancelled or scaled before other listeners
        // see its amount.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, OpeServer::onDamage);
        NeoForge.EVENT_BUS.addListener(OpeServer::everyone);
        NeoForge.EVENT_BUS.addListener(OpeServer::hearts);

        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            ROOMS.remove(event.getEntity().getUUID());
            K_ROOM.remove(event.getEntity().getUUID());
        });
    }

    // ===== the room =====

    /** How far the room reaches, growing with the fruit's level. */
    static double radius(FruitData data) {
        // Example: level 0 gives 6.0 * 1.3 = 7.8 blocks; level 10 gives (6 + 6) * 1.3 = 15.6.
        return (6.0 + 0.6 * data.level(DevilFruit.OPE_OPE)) * 1.3;
    }

    static void openRoom(ServerPlayer player, FruitData data, int ticks) {
        double r = radius(data);
        // The centre is fixed half a block above the user's feet at the moment of opening; it
        // never follows the user.
        Room room = new Room(player.level().dimension(), player.position().add(0, 0.5, 0), r);
        // One room per user: opening again replaces the previous room.
        ROOMS.put(player.getUUID(), room);

        RumbleServer.bolt(player, 21, room.centre(), room.centre(), ticks, (float) r);
        sound(player, room.centre(), SoundEvents.BEACON_ACTIVATE, 1.2f, 1.6f);
        sound(player, room.centre(), SoundEvents.AMETHYST_BLOCK_RESONATE, 1.5f, 0.6f);
    }

    static void closeRoom(ServerPlayer player) {
        Room room = ROOMS.remove(player.getUUID());
        if (room == null) return;

        RumbleServer.bolt(player, 21, room.centre(), room.centre(), 0, (float) room.radius());
        sound(player, room.centre(), SoundEvents.BEACON_DEACTIVATE, 1.0f, 1.6f);
    }

    private static boolean inRoom(ServerPlayer player, Vec3 at) {
        Room room = ROOMS.get(player.getUUID());
        // A room in another dimension never counts, even where the coordinates match.
        return room != null && room.dim() == player.level().dimension()
                && at.distanceTo(room.centre()) <= room.radius();
    }

    private static boolean inRoom(ServerPlayer player, Entity entity) {
        // An entity counts as inside when the middle of its body is, not its feet.
        return inRoom(player, entity.position().add(0, entity.getBbHeight() / 2.0f, 0));
    }

    /**
     * Whether the room gear is active, a room is open and the user stands inside it. When not,
     * the user is told what is missing.
     */
    static boolean ready(ServerPlayer player) {
        if (FruitServer.get(player).gear() != Ability.ROOM || !ROOMS.containsKey(player.getUUID())) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.needs_room"), true);
            return false;
        }
        if (!inRoom(player, player.position())) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.outside_room"), true);
            return false;
        }
        return true;
    }

    /**
     * Whether the user has used PERENNIAL YOUTH once and can still confirm it.
     */
    static boolean pending(ServerPlayer player) {
        Pending p = PENDING.get(player.getUUID());
        // The window is inclusive: a confirm in the very tick it ends still counts.
        return p != null && player.level().getGameTime() <= p.until();
    }

    // ===== the cut, and its guards =====

    private static DamageSource surgerySource(ServerPlayer player) {
        return new DamageSource(player.level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(SURGERY), player);
    }

    private static Vec3 centre(Entity e) {
        return e.position().add(0, e.getBbHeight() / 2.0f, 0);
    }

    /**
     * Strikes a target that is neither the user nor friendly as an ability hit. A landed hit
     * applies knockback and adds mastery.
     */
    private static boolean hit(ServerPlayer player, FruitData data, LivingEntity target,
            DamageSource source, float damage, double knockback, boolean fromInside) {
        // The user and friendly targets are never struck and count as a miss.
        if (target == player || FruitServer.friendly(player, target)) return false;

        // Ignore the target's hurt cooldown.
        target.invulnerableTime = 0;

        // While set, the damage handler skips the K-ROOM and crit handling for this hit.
        FruitServer.abilityHit = true;
        surgery = fromInside;
        boolean landed;
        try {
            landed = target.hurt(source, damage);
        } finally {
            FruitServer.abilityHit = false;
            surgery = false;
        }
        if (!landed) return false;

        if (knockback > 0) {
            // Vanilla knockback pushes away from the given direction, so the target is driven away
            // from the user.
            target.knockback(knockback, player.getX() - target.getX(), player.getZ() - target.getZ());
        }
        // The level-up runs only when addMastery reports it.
        if (data.addMastery(DevilFruit.OPE_OPE, 3.0f)) FruitServer.levelUp(player, DevilFruit.OPE_OPE, data);
        return true;
    }

    private static boolean cut(ServerPlayer player, FruitData data, LivingEntity target,
                               float damage, double knockback) {
        return hit(player, data, target, player.damageSources().playerAttack(player), damage, knockback, false);
    }

    /**
     * An operation: a hit carrying {@link #SURGERY}.
     */
    private static boolean operate(ServerPlayer player, FruitData data, LivingEntity target,
                                   float damage, double knockback) {
        return hit(player, data, target, surgerySource(player), damage, knockback, true);
    }

    /** An electric hit that also slows the target heavily. */
    private static boolean shock(ServerPlayer player, FruitData data, LivingEntity target,
                                 float damage, double knockback) {
        if (!hit(player, data, target, RumbleServer.source(player), damage, knockback, false)) return false;
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 4));
        return true;
    }

    /** Slows, weakens and fatigues a cut-up target. */
    private static void dismember(LivingEntity target, int ticks) {
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 2));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 1));
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ticks, 2));
    }

    // ===== selection =====

    private static List<LivingEntity> ahead(ServerPlayer player, double range, double dot) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range),
                e -> e != player && e.isAlive() && !e.isSpectator())) {
            Vec3 to = centre(e).subtract(eye);
            // The box is a cube around the user, so distance is checked again. A dot of 0.45 is a
            // cone about 63 degrees either side of the look; 0.35 about 70.
            if (to.length() <= range && to.normalize().dot(look) >= dot && inRoom(player, e)) out.add(e);
        }
        return out;
    }

    private static List<LivingEntity> around(ServerPlayer player, Vec3 at, double radius) {
        return player.level().getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius),
                e -> e != player && e.isAlive() && !e.isSpectator()
                        && centre(e).distanceTo(at) <= radius + e.getBbWidth() && inRoom(player, e));
    }

    private static LivingEntity target(ServerPlayer player, double range) {
        EntityHitResult hit = FruitServer.lookEntity(player, range, 0.8);
        return hit != null && hit.getEntity() instanceof LivingEntity e && inRoom(player, e) ? e : null;
    }

    private static LivingEntity needTarget(ServerPlayer player, double range) {
        LivingEntity e = target(player, range);
        if (e == null) player.displayClientMessage(Component.translatable("fruit.onepiece.no_target"), true);
        return e;
    }

    /** A point ahead of, right of and below the eye, where the user's hand is. */
    private static Vec3 hand(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        // Looking straight up or down the cross product vanishes; the x axis keeps the hand offset
        // to one side.
        right = right.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : right.normalize();
        return player.getEyePosition().add(look.scale(0.6)).add(right.scale(0.35)).add(0, -0.35, 0);
    }

    private static void particles(ServerLevel level, ParticleOptions type, Vec3 at, int count, double spread) {
        level.sendParticles(type, at.x, at.y, at.z, count, spread, spread, spread, 0.02);
    }

    private static void sound(ServerPlayer player, Vec3 at, SoundEvent sound, float volume, float pitch) {
        player.level().playSound(null, BlockPos.containing(at), sound, SoundSource.PLAYERS, volume, pitch);
    }

    /** The sweep and chime of a cut. */
    private static void cutSound(ServerPlayer player, Vec3 at, float pitch) {
        sound(player, at, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, pitch);
        sound(player, at, SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f, pitch * 0.8f);
    }

    // ===== the moves, by name =====

    static void use(ServerPlayer player, FruitData data, Ability ability, int level) {
        switch (ability) {
            case SHAMBLES                              -> shambles(player, data);
            case AMPUTATE                              -> amputate(player, data, level);
            case SCAN                                  -> scan(player, level);
            case TAKT                                  -> takt(player, data, level);
            case COUNTER_SHOCK                         -> counterShock(player, data, level);
            case MES                                   -> mes(player, level);
            case INJECTION_SHOT                        -> injectionShot(player, data, level);
            case RADIO_KNIFE                           -> radioKnife(player, data, level);
            case GAMMA_KNIFE                           -> gammaKnife(player, data, level);
            case K_ROOM                                -> kRoom(player);
            case SHOCK_WILLE                           -> shockWille(player, data, level);
            case PUNCTURE_WILLE                        -> punctureWille(player, data, level);
            case PERENNIAL_YOUTH                       -> perennialYouth(player);
            default                                    -> {}
        }
    }

    /** SHAMBLES: swap places with the target, or move to where the user looks inside the room. */
    private static void shambles(ServerPlayer player, FruitData data) {
        Room room = ROOMS.get(player.getUUID());
        // Twice the radius reaches any point across the room from anywhere inside it.
        double range = room.radius() * 2.0;
        Vec3 from = player.position();

        LivingEntity other = target(player, range);
        Vec3 to;
        if (other != null) {
            to = other.position();
            // The target takes the user's old position before the user moves.
            other.teleportTo(from.x, from.y, from.z);
            other.hurtMarked = true;
            RumbleServer.bolt(player, 24, centre(other), centre(other), 14, other.getBbHeight());
        } else {
            to = FruitServer.lookEnd(player, range);
            // Only to a point inside the room.
            if (!inRoom(player, to)) {
                player.displayClientMessage(Component.translatable("fruit.onepiece.outside_room"), true);
                return;
            }
        }
        player.teleportTo(to.x, to.y, to.z);
        // Cleared so that swapping or moving down from a height does no fall damage.
        player.fallDistance = 0;

        RumbleServer.bolt(player, 24, from.add(0, 1, 0), from.add(0, 1, 0), 14, 1.8f);
        RumbleServer.bolt(player, 24, to.add(0, 1, 0), to.add(0, 1, 0), 14, 1.8f);
        sound(player, from, SoundEvents.CHORUS_FRUIT_TELEPORT, 1.0f, 1.5f);
        sound(player, to, SoundEvents.AMETHYST_BLOCK_HIT, 1.2f, 1.4f);
    }

    /** AMPUTATE: cut everything ahead inside the room and dismember what was hit. */
    private static void amputate(ServerPlayer player, FruitData data, int level) {
        double range = ROOMS.get(player.getUUID()).radius() * 2.0;
        Vec3 eye = player.getEyePosition();

        // Three sideways slashes at different heights.
        Vec3 look = player.getLookAngle();
        Vec3 flat = look.multiply(1, 0, 1);
        // Looking straight up or down the flat look vanishes; the x axis keeps the slashes drawn.
        flat = flat.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : flat.normalize();
        // A horizontal vector at right angles to the flat look, along which the slashes run.
        Vec3 side = new Vec3(-flat.z, 0, flat.x);

        for (int i = 0; i < 3; i++) {
            // Heights step -0.7, 0 and +0.7 around the eye line. With a 15.6-block range the tilt
            // is 0.39 blocks and each slash spans about 17 blocks.
            Vec3 mid = eye.add(look.scale(range * 0.45)).add(0, (i - 1) * 0.70, 0);
            Vec3 tilt = new Vec3(0, (i - 1) * 0.25 * range * 0.1, 0);
            RumbleServer.bolt(player, 22, mid.subtract(side.scale(range * 0.55)).subtract(tilt),
                    mid.add(side.scale(range * 0.55)).add(tilt), 14, 1.0f);
        }
        cutSound(player, eye, 1.3f);

        for (LivingEntity e : ahead(player, range, 0.45)) {
            if (cut(player, data, e, 4.5f + 0.6f * level, 0)) dismember(e, 60);
        }
    }

    /**
     * SCAN: when the rules allow it, swap the main-hand items of the user and the target;
     * otherwise give the user's blows a crit chance for a while.
     */
    private static void scan(ServerPlayer player, int level) {
        Vec3 eye = player.getEyePosition();

        if (FruitRules.scanSwap(player.level())) {
            LivingEntity other = target(player, SCAN_RANGE);
            if (other == null) {
                player.displayClientMessage(Component.translatable("fruit.onepiece.scan_none", (int) SCAN_RANGE), true);
                return;
            }
            RumbleServer.bolt(player, 22, eye, centre(other), 16, 0.6f);

            // Both stacks are copied before either hand is set, so each side receives the other's
            // original item.
            ItemStack mine = player.getMainHandItem().copy();
            ItemStack theirs = other.getMainHandItem().copy();
            player.setItemInHand(InteractionHand.MAIN_HAND, theirs);
            other.setItemInHand(InteractionHand.MAIN_HAND, mine);

            RumbleServer.bolt(player, 24, hand(player), hand(player), 10, 0.6f);
            RumbleServer.bolt(player, 24, centre(other), centre(other), 10, 0.8f);
            sound(player, eye, SoundEvents.AMETHYST_BLOCK_HIT, 1.0f, 1.8f);
            return;
        }

        // The weak scan: for a while the user's blows may crit.
        SCANNED.put(player.getUUID(), player.level().getGameTime() + 400L);
        Vec3 look = player.getLookAngle();
        RumbleServer.bolt(player, 22, eye, eye.add(look.scale(ROOMS.get(player.getUUID()).radius() * 2.0)),
                18, 0.8f);
        player.displayClientMessage(Component.translatable("fruit.onepiece.scan_weak",
                critChance(level), Math.round(critPower(level) * 100)), true);
        sound(player, eye, SoundEvents.BEACON_POWER_SELECT, 1.0f, 1.8f);
    }

    private static int critChance(int level) {
        // Example: level 1 gives 14 percent; level 10 reaches the cap, 10 + 40 = 50.
        return Math.min(50, 10 + 4 * level);
    }

    private static float critPower(int level) {
        // Example: level 10 gives 1.5 + 0.5 = 2.0, shown to the player as 200 percent.
        return 1.5f + 0.05f * level;
    }

    /**
     * TAKT: lift everything around the aimed point, slam it down, then cut each one.
     */
    private static void takt(ServerPlayer player, FruitData data, int level) {
        Vec3 at = FruitServer.aimPoint(player, ROOMS.get(player.getUUID()).radius() * 2.0);
        List<LivingEntity> lifted = around(player, at, 5.0);
        if (lifted.isEmpty()) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.no_target"), true);
            return;
        }

        for (LivingEntity e : lifted) {
            e.setDeltaMovement(0, 1.1, 0);
            e.hurtMarked = true;
            RumbleServer.bolt(player, 22, e.position(), e.position().add(0, 5, 0), 16, 0.5f);
        }
        sound(player, at, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.2f, 1.6f);

        // The lifted list is fixed at cast time; the slam comes 16 ticks later and the cut 5 ticks
        // after that, each skipping anything that died meanwhile.
        RumbleServer.later(player, 16, p -> {
            for (LivingEntity e : lifted) {
                if (!e.isAlive()) continue;
                e.setDeltaMovement(0, -2.5, 0);
                e.hurtMarked = true;
                // The cut lands a few ticks after the slam.
                RumbleServer.later(p, 5, q -> {
                    if (!e.isAlive()) return;
                    cut(q, data, e, 4.0f + 0.5f * level, 0);
                    RumbleServer.bolt(q, 24, centre(e), centre(e), 10, 1.5f);
                    particles(q.serverLevel(), ParticleTypes.EXPLOSION, e.position(), 1, 0);
                });
            }
            sound(p, at, SoundEvents.GENERIC_EXPLODE.value(), 0.7f, 1.3f);
        });
    }

    /** COUNTER SHOCK: an electric shock to a close target. */
    private static void counterShock(ServerPlayer player, FruitData data, int level) {
        LivingEntity t = needTarget(player, 4.0);
        if (t == null) return;

        Vec3 c = centre(t);
        RumbleServer.bolt(player, 6, c, c, 8, 2.0f);
        for (int i = 0; i < 4; i++) {
            Vec3 off = new Vec3(player.getRandom().nextGaussian(), player.getRandom().nextGaussian() * 0.6,
                    player.getRandom().nextGaussian());
            RumbleServer.bolt(player, 0, hand(player), c.add(off.scale(0.5)), 6, 0.6f);
        }
        sound(player, c, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.0f, 1.6f);
        shock(player, data, t, 8.0f + 0.9f * level, 0.6);
    }

    // ===== MES =====

    /**
     * MES: take the target's heart out as a cube item for {@link #MES_TICKS} ticks. Friendly
     * targets and targets whose heart is already out are left alone.
     */
    private static void mes(ServerPlayer player, int level) {
        LivingEntity t = needTarget(player, 4.0);
        if (t == null) return;
        if (FruitServer.friendly(player, t)) return;

        // Hearts are keyed by their owner, so a target can only have one heart out at a time,
        // whoever took it.
        if (HEARTS.containsKey(t.getUUID())) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.heart_already"), true);
            return;
        }

        // MES_TICKS is 600, thirty seconds out of the body.
        long until = player.level().getGameTime() + MES_TICKS;
        HEARTS.put(t.getUUID(), new Heart(player.getUUID(), until));
        ItemStack cube = HeartCubeItem.of(t, player, until);
        // With a full inventory the cube is dropped at the user's feet.
        if (!player.getInventory().add(cube)) player.drop(cube, false);

        RumbleServer.bolt(player, 25, centre(t), hand(player), 12, 0.5f);
        sound(player, centre(t), SoundEvents.AMETHYST_BLOCK_BREAK, 1.0f, 1.2f);
        sound(player, centre(t), SoundEvents.WARDEN_HEARTBEAT, 1.5f, 1.0f);

        if (t instanceof ServerPlayer victim) {
            victim.displayClientMessage(Component.translatable("fruit.onepiece.heart_taken", player.getName()), true);
        }
    }

    /**
     * Squeeze a heart cube, from any distance. If the heart is still out and its owner alive, the
     * owner is operated on; the cube is used up either way.
     */
    static void squeeze(ServerPlayer player, ItemStack stack) {
        UUID id = HeartCubeItem.heart(stack);
        Heart heart = id == null ? null : HEARTS.get(id);
        // A cube whose heart has no entry or has expired is used up without effect.
        if (heart == null || player.level().getGameTime() > heart.until()) {
            stack.setCount(0);
            return;
        }
        // The owner is searched in every level, so the squeeze works across distance and
        // dimensions.
        Entity owner = find(player.server, id);
        // An owner that cannot be found or is dead releases the heart and uses up the cube.
        if (!(owner instanceof LivingEntity t) || !t.isAlive()) {
            HEARTS.remove(id);
            stack.setCount(0);
            return;
        }

        FruitData data = FruitServer.get(player);
        operate(player, data, t, SQUEEZE, 0);

        HEARTS.remove(id);
        stack.setCount(0);

        RumbleServer.bolt(player, 25, hand(player), hand(player), 8, 0.6f);
        RumbleServer.bolt(player, 24, centre(t), centre(t), 12, 1.2f);
        sound(player, t.position(), SoundEvents.WARDEN_HEARTBEAT, 1.8f, 1.4f);
        sound(player, player.position(), SoundEvents.SLIME_SQUISH, 1.0f, 0.6f);
        sound(player, player.position(), SoundEvents.AMETHYST_BLOCK_BREAK, 1.0f, 0.8f);
    }

    private static Entity find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e != null) return e;
        }
        // Null when the entity is in no loaded level, such as an offline player.
        return null;
    }

    /**
     * HYPER INJECTION SHOT: dash up to ten blocks flat along the look direction, stopping at a
     * wall or at the first entity in the room, which is cut and knocked back.
     */
    private static void injectionShot(ServerPlayer player, FruitData data, int level) {
        Vec3 start = player.position();
        Vec3 look = player.getLookAngle().multiply(1, 0, 1);
        // Looking straight up or down, the dash follows the body's yaw instead.
        look = look.lengthSqr() < 1.0e-4 ? Vec3.directionFromRotation(0, player.getYRot()) : look.normalize();

        Vec3 last = start;
        LivingEntity struck = null;
        // At most twenty half-block steps, ten blocks in all.
        for (double d = 0.5; d <= 10.0; d += 0.5) {
            Vec3 at = start.add(look.scale(d));
            // Stop before the first obstruction.
            if (!player.level().noCollision(player, player.getBoundingBox().move(at.subtract(start)))) break;

            List<LivingEntity> there = player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().move(at.subtract(start)).inflate(0.4),
                    e -> e != player && e.isAlive() && !e.isSpectator() && inRoom(player, e));
            // The user ends on the last free step, next to the struck entity. If the first step is
            // blocked the user stays where they are.
            last = at;
            if (!there.isEmpty()) { struck = there.get(0); break; }
        }

        RumbleServer.bolt(player, 22, start.add(0, 1.1, 0), last.add(look.scale(2)).add(0, 1.1, 0), 12, 1.3f);
        player.teleportTo(last.x, last.y, last.z);
        sound(player, start, SoundEvents.CROSSBOW_SHOOT, 1.2f, 0.7f);

        if (struck != null) {
            Vec3 c = centre(struck);
            RumbleServer.bolt(player, 6, c, c, 6, 1.5f);
            sound(player, c, SoundEvents.GENERIC_EXPLODE.value(), 0.6f, 1.8f);
            if (cut(player, data, struck, 10.0f + 1.0f * level, 0)) {
                // Pushed along the dash direction, away from the user.
                struck.knockback(2.0, -look.x, -look.z);
                struck.hurtMarked = true;
            }
        }
    }

    /**
     * RADIO KNIFE: three delayed electric slashes ahead that dismember what they hit.
     */
    private static void radioKnife(ServerPlayer player, FruitData data, int level) {
        for (int i = 0; i < 3; i++) {
            final int n = i;
            // The slashes fire 1, 5 and 9 ticks after use, each reading the current aim, so they
            // follow a turning user.
            RumbleServer.later(player, 1 + i * 4, p -> {
                Vec3 eye = p.getEyePosition();
                Vec3 look = p.getLookAngle();
                Vec3 flat = look.multiply(1, 0, 1);
                flat = flat.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : flat.normalize();
                Vec3 side = new Vec3(-flat.z, 0, flat.x);

                // Centred five blocks out, tilted differently for each slash.
                Vec3 mid = eye.add(look.scale(5.0));
                // Offsets -1.6, 0 and +1.6, added at one end and subtracted at the other, so the
                // outer slashes lean opposite ways.
                Vec3 slant = new Vec3(0, (n - 1) * 1.6, 0);
                RumbleServer.bolt(p, 22, mid.subtract(side.scale(6.0)).add(slant),
                        mid.add(side.scale(6.0)).subtract(slant), 12, 1.1f);
                cutSound(p, eye, 1.4f + n * 0.1f);
                sound(p, eye, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.5f, 1.8f);

                // The reach is fixed at ten blocks, but only targets inside the room are struck.
                for (LivingEntity e : ahead(p, 10.0, 0.35)) {
                    if (shock(p, data, e, 3.5f + 0.4f * level, 0)) {
                        dismember(e, 80);
                        RumbleServer.bolt(p, 0, centre(e).add(0, 0.6, 0), centre(e).subtract(0, 0.6, 0), 4, 0.4f);
                    }
                }
            });
        }
    }

    /**
     * GAMMA KNIFE: a beam into the target, followed a moment later by an operation on it.
     */
    private static void gammaKnife(ServerPlayer player, FruitData data, int level) {
        LivingEntity t = needTarget(player, 5.0);
        if (t == null) return;

        Vec3 c = centre(t);
        RumbleServer.bolt(player, 23, hand(player), c, 18, 1.0f);
        sound(player, c, SoundEvents.BEACON_ACTIVATE, 1.0f, 2.0f);

        // The position c is taken at cast time, so the charge sound plays where the target stood
        // then.
        RumbleServer.later(player, 6, p -> {
            if (!t.isAlive()) return;
            sound(p, c, SoundEvents.WARDEN_SONIC_CHARGE, 0.8f, 1.6f);
            operate(p, data, t, 14.0f + 1.6f * level, 0.3);
        });
    }

    /**
     * K-ROOM: for fifteen seconds the user's own blows are turned into operations with extra damage.
     */
    private static void kRoom(ServerPlayer player) {
        // 300 ticks, fifteen seconds.
        K_ROOM.put(player.getUUID(), player.level().getGameTime() + 300L);
        RumbleServer.bolt(player, 24, hand(player), hand(player), 20, 1.0f);
        sound(player, player.position(), SoundEvents.BEACON_POWER_SELECT, 1.0f, 1.3f);
        player.displayClientMessage(Component.translatable("fruit.onepiece.k_room"), true);
    }

    /**
     * SHOCK WILLE: after a short delay, an operation on the target and a shock to everything
     * close around it.
     */
    private static void shockWille(ServerPlayer player, FruitData data, int level) {
        LivingEntity t = needTarget(player, 5.0);
        if (t == null) return;

        Vec3 c = centre(t);
        RumbleServer.bolt(player, 23, hand(player), c, 12, 1.2f);
        sound(player, c, SoundEvents.TRIDENT_HIT, 1.2f, 0.8f);

        RumbleServer.later(player, 6, p -> {
            if (!t.isAlive()) return;
            RumbleServer.bolt(p, 26, c, c, 20, 3.5f);
            for (int i = 0; i < 6; i++) {
                Vec3 dir = new Vec3(p.getRandom().nextGaussian(), p.getRandom().nextGaussian() * 0.5,
                        p.getRandom().nextGaussian()).normalize();
                RumbleServer.bolt(p, 0, c, c.add(dir.scale(2.5)), 6, 0.5f);
            }
            sound(p, c, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.8f, 1.6f);
            sound(p, c, SoundEvents.WARDEN_SONIC_BOOM, 0.7f, 1.4f);

            operate(p, data, t, 18.0f + 2.0f * level, 0.8);
            for (LivingEntity e : around(p, c, 3.0)) {
                // The main target was already operated on and is not shocked again.
                if (e != t) shock(p, data, e, 3.0f + 0.3f * level, 0.6);
            }
        });
    }

    /**
     * PUNCTURE WILLE: pin the target (or the aimed point) to the ground, then after a delay
     * operate on it and on everything around, pushing them down.
     */
    private static void punctureWille(ServerPlayer player, FruitData data, int level) {
        LivingEntity t = target(player, 7.0);
        // Without an entity, the aimed point is struck and only the area damage below applies.
        Vec3 at = t != null ? t.position() : FruitServer.aimPoint(player, 7.0);

        // The strike comes down from above.
        RumbleServer.bolt(player, 23, at.add(0, 3.5, 0), at.subtract(0, 6.0, 0), 24, 1.4f);

        if (t != null) {
            t.setDeltaMovement(0, -1.5, 0);
            t.hurtMarked = true;
            // Amplifier 9 is slowness level ten for a second and a half.
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 9));
        }
        sound(player, at, SoundEvents.TRIDENT_HIT_GROUND, 1.5f, 0.6f);

        RumbleServer.later(player, 12, p -> {
            RumbleServer.bolt(p, 26, at.add(0, 0.5, 0), at.add(0, 0.5, 0), 26, 7.0f);
            RumbleServer.bolt(p, 6, at.add(0, 0.5, 0), at.add(0, 0.5, 0), 10, 4.0f);
            sound(p, at, SoundEvents.GENERIC_EXPLODE.value(), 1.6f, 0.5f);
            sound(p, at, SoundEvents.WARDEN_SONIC_BOOM, 1.2f, 0.7f);
            particles(p.serverLevel(), ParticleTypes.EXPLOSION_EMITTER, at, 1, 0);

            if (t != null && t.isAlive()) operate(p, data, t, 24.0f + 2.5f * level, 0);
            for (LivingEntity e : around(p, at, 6.0)) {
                if (e == t) continue;
                // Only targets actually hit are pushed down.
                if (operate(p, data, e, 8.0f + 0.8f * level, 0)) {
                    e.setDeltaMovement(e.getDeltaMovement().add(0, -0.8, 0));
                    e.hurtMarked = true;
                }
            }
        });
    }

    // ===== PERENNIAL YOUTH =====

    /**
     * PERENNIAL YOUTH: used twice within five seconds on the same player inside the room, it
     * gives that player lasting extra health and kills the user, who loses the fruit on respawn.
     */
    private static void perennialYouth(ServerPlayer player) {
        EntityHitResult hit = FruitServer.lookEntity(player, 4.0, 0.8);
        if (hit == null || !(hit.getEntity() instanceof ServerPlayer other) || !inRoom(player, other)) {
            player.displayClientMessage(Component.translatable("fruit.onepiece.youth_target"), true);
            return;
        }

        long now = player.level().getGameTime();
        Pending p = PENDING.get(player.getUUID());
        // A first use, an expired window or a different target starts a new five-second (100-tick)
        // window instead of confirming.
        if (p == null || now > p.until() || !p.target().equals(other.getUUID())) {
            PENDING.put(player.getUUID(), new Pending(other.getUUID(), now + 100L));
            player.displayClientMessage(Component.translatable("fruit.onepiece.youth_warn", other.getName()), true);
            sound(player, player.position(), SoundEvents.WARDEN_HEARTBEAT, 1.0f, 0.6f);
            return;
        }
        PENDING.remove(player.getUUID());

        // Given.
        FruitData theirs = FruitServer.get(other);
        theirs.setYouth(true);
        youth(other);
        other.setHealth(other.getMaxHealth());

        Vec3 c = centre(other);
        RumbleServer.bolt(player, 26, c, c, 40, 4.0f);
        RumbleServer.bolt(player, 24, c, c, 30, 2.5f);
        sound(player, c, SoundEvents.TOTEM_USE, 1.0f, 0.8f);
        sound(player, c, SoundEvents.BEACON_ACTIVATE, 1.5f, 0.6f);

        other.sendSystemMessage(Component.translatable("fruit.onepiece.youth_given", player.getName()));
        player.server.getPlayerList().broadcastSystemMessage(
                Component.translatable("fruit.onepiece.youth_broadcast", player.getName(), other.getName()), false);

        // The price: the giver dies, and the forfeit takes the fruit away on respawn.
        FruitData mine = FruitServer.get(player);
        // The forfeit is set and synced before the lethal hurt, so it is already in place when
        // respawn checks it.
        mine.setForfeit(true);
        FruitServer.sync(player);

        // Float.MAX_VALUE is meant to kill whatever the giver's health and armour.
        player.hurt(new DamageSource(player.level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(YOUTH_PRICE)),
                Float.MAX_VALUE);
    }

    /**
     * Applies the gift: twenty extra max health, once, and a short regeneration.
     */
    private static void youth(ServerPlayer player) {
        AttributeInstance max = player.getAttribute(Attributes.MAX_HEALTH);
        // The modifier is keyed by YOUTH_HEALTH, so reapplying every second adds it only when it
        // is missing, never a second time.
        if (max != null && max.getModifier(YOUTH_HEALTH) == null) {
            max.addPermanentModifier(new AttributeModifier(YOUTH_HEALTH, 20.0, AttributeModifier.Operation.ADD_VALUE));
        }
        // Lasts 60 ticks and is renewed every 20, so the regeneration never lapses; ambient, with
        // no particles and no icon.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, false, false));
    }

    // ===== the clock =====

    private static void everyone(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Reapply the gift every second.
        if (player.tickCount % 20 == 0 && FruitServer.get(player).youth()) youth(player);

        Long k = K_ROOM.get(player.getUUID());
        if (k != null) {
            // Expired K-ROOM entries are removed here rather than when they run out.
            if (player.level().getGameTime() > k) {
                K_ROOM.remove(player.getUUID());
            } else if (player.tickCount % 3 == 0) {
                particles(player.serverLevel(), ParticleTypes.END_ROD, hand(player), 1, 0.15);
            }
        }

        // Leaving the room gear closes the room.
        if (ROOMS.containsKey(player.getUUID())
                && FruitServer.get(player).gear() != Ability.ROOM) {
            // Leaving the room gear closes the room on the next tick.
            closeRoom(player);
        }
    }

    /**
     * Once a second: owners of taken hearts are weakened and slowed; hearts whose time ran out
     * or whose owner is gone or dead are returned.
     */
    private static void hearts(ServerTickEvent.Post event) {
        // Runs every 20 server ticks, and not at all while no heart is out.
        if (HEARTS.isEmpty() || event.getServer().getTickCount() % 20 != 0) return;

        long now = event.getServer().overworld().getGameTime();
        Iterator<Map.Entry<UUID, Heart>> it = HEARTS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Heart> e = it.next();
            Entity owner = find(event.getServer(), e.getKey());
            // An owner who cannot be found, such as one who logged out, gets the heart back.
            if (now > e.getValue().until() || owner == null || !owner.isAlive()) {
                // Removed through the iterator; removing through the map while iterating would
                // throw.
                it.remove();
                if (owner instanceof ServerPlayer p)
                    p.displayClientMessage(Component.translatable("fruit.onepiece.heart_back"), true);
                continue;
            }
            if (owner instanceof LivingEntity l) {
                l.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 1));
                l.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
            }
        }
    }

    /**
     * The user's own direct blows: during K-ROOM they are replaced by an operation with extra
     * damage; after SCAN they may crit. Ability hits and operations are left alone.
     */
    private static void onDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        // Only blows dealt by the player's own hand count; projectiles have another direct entity
        // and are left alone.
        if (!(source.getEntity() instanceof ServerPlayer player) || source.getDirectEntity() != player) return;
        // Operations pass through untouched.
        if (surgery || source.is(SURGERY)) return;

        LivingEntity target = event.getEntity();
        FruitData data = FruitServer.get(player);
        // Level 0 is treated as 1 for the crit numbers and the K-ROOM bonus.
        int level = Math.max(1, data.level(DevilFruit.OPE_OPE));
        long now = player.level().getGameTime();

        Long k = K_ROOM.get(player.getUUID());
        // K-ROOM takes precedence: while it is active, SCAN's crit is never rolled.
        if (k != null && now <= k) {
            if (FruitServer.abilityHit) return;

            // The blow is cancelled and dealt again as an operation, with a bonus.
            float amount = event.getAmount() + 3.0f + 0.3f * level;
            // The blow is dealt again as an operation with a bonus. Example: a blow of 6 at level
            // 5 becomes 6 + 3 + 1.5 = 10.5.
            event.setCanceled(true);
            operate(player, data, target, amount, 0.4);
            particles(player.serverLevel(), ParticleTypes.END_ROD, centre(target), 6, 0.3);
            return;
        }

        // SCAN's lesser side: a chance to crit.
        Long s = SCANNED.get(player.getUUID());
        if (s != null && now <= s) {
            if (FruitServer.abilityHit) return;
            if (player.getRandom().nextInt(100) < critChance(level)) {
                event.setAmount(event.getAmount() * critPower(level));
                particles(player.serverLevel(), ParticleTypes.CRIT, centre(target), 10, 0.3);
                sound(player, centre(target), SoundEvents.PLAYER_ATTACK_CRIT, 1.0f, 1.0f);
            }
        }
    }

    /**
     * After giving PERENNIAL YOUTH away, the user loses the fruit on respawn.
     */
    static void respawn(ServerPlayer player) {
        FruitData data = FruitServer.get(player);
        // The flag is cleared before the fruit is taken, so it takes effect on one respawn only.
        if (!data.forfeit()) return;
        data.setForfeit(false);
        FruitServer.takePower(player, DevilFruit.OPE_OPE);
        player.sendSystemMessage(Component.translatable("fruit.onepiece.youth_forfeit"));
    }
}
