/*
 * Runs the server half of the fruit's abilities: use sends each ability to its handler, which
 * shows particles and sounds, finds targets with the geometry helpers (along, around, reach, hand)
 * and hurts them through burn, which also credits mastery. Most handlers spread their work over
 * later ticks through RumbleServer.later, whose callbacks receive the player as p. Two per-player
 * maps keyed by UUID hold state between calls: SWARMS, which hotarubi fills, tick draws and
 * expires and a second hotarubi cast consumes, and MIRRORS, which kyokaen fills and the damage
 * listener onDamage reads. register must be called for that listener to run.
 */
package net.cynelix.fruit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.joml.Vector3f;

/** Server side of the Flame-Flame fruit's abilities. */
public final class FlameServer {

    /** Damage type dealt by flame abilities. */
    public static final ResourceKey<DamageType> FLAME = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("onepiece", "flame"));

    /**
     * Dust particle given as an RGB colour plus a size of 1.4, used by tick to draw each firefly.
     */
    private static final DustParticleOptions FIREFLY =
            new DustParticleOptions(new Vector3f(0.75F, 1.0F, 0.3F), 1.4F);

    /** One firefly: the entity it circles at offset {@code at}, or, without a target, the fixed spot {@code at}. */
    private record Firefly(LivingEntity target, Vec3 at) {}

    /** Hotarubi markers out in the world, and when they dim. */
    private record Swarm(List<Firefly> flies, long until) {}

    /**
     * At most one swarm per player. hotarubi puts it, tick removes it once game time passes until,
     * and a second hotarubi cast removes it before detonating.
     */
    private static final Map<UUID, Swarm> SWARMS = new HashMap<>();

    /** A Kyokaen wall: blocks hits coming from in front of the player until the given tick. */
    private record Mirror(int until, Vec3 centre, Vec3 facing) {}

    /**
     * One wall per player; a new kyokaen cast overwrites the old entry. Entries are never removed
     * here, so onDamage has to check them for staleness.
     */
    private static final Map<UUID, Mirror> MIRRORS = new HashMap<>();

    private FlameServer() {}

    static void register() {
        // HIGHEST priority makes the wall check run before listeners at lower priority, so a
        // blocked hit is cancelled before they see it.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, FlameServer::onDamage);
    }

    /** Whether the player has a Hotarubi swarm that hasn't expired yet. */
    static boolean armed(ServerPlayer player) {
        Swarm s = SWARMS.get(player.getUUID());
        // The bound is inclusive: with until = 1200 the swarm still counts at game time 1200 and
        // stops at 1201, which matches the expiry test in tick.
        return s != null && player.level().getGameTime() <= s.until();
    }

    /** An attack passes through the player's flame body; a melee attacker within 6 blocks is burned. */
    static void passThrough(ServerPlayer player, Entity attacker, Entity direct) {
        // Flames appear at 60% of the player's height, about chest level, with a spread of 0.35.
        particles(player.serverLevel(), ParticleTypes.FLAME,
                player.position().add(0, player.getBbHeight() * 0.6, 0), 12, 0.35);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.3F, 1.6F);
        // direct == attacker holds for a melee hit and fails for a projectile, whose direct entity
        // is the arrow or bolt itself; only living strikers closer than 6 blocks are burned back.
        if (direct == attacker && attacker instanceof LivingEntity striker && striker.distanceTo(player) < 6) {
            int level = FruitServer.get(player).level(DevilFruit.FLAME_FLAME);
            striker.invulnerableTime = 0;
            // Invulnerability frames are cleared first so the counter-burn lands even if the
            // striker was just hurt. Damage is 2 + 0.3 per level, e.g. 5.0 at level 10.
            striker.hurt(source(player), 2.0F + 0.3F * level);
            striker.igniteForSeconds(4);
        }
    }

    /** Per-tick upkeep: puts out fire outside lava, shows the swarm and expires it. */
    static void tick(ServerPlayer player, FruitData data) {
        // The user doesn't burn, except in lava.
        if (player.isOnFire() && !player.isInLava()) player.clearFire();

        // With no swarm the method stops here; fire clearing still runs every tick.
        Swarm swarm = SWARMS.get(player.getUUID());
        if (swarm == null) return;
        // On expiry the swarm is dropped, the Hotarubi cooldown starts, and the player's data is
        // synced so the cooldown shows up.
        if (player.level().getGameTime() > swarm.until()) {
            SWARMS.remove(player.getUUID());
            data.setCooldown(Ability.HOTARUBI, Ability.HOTARUBI.cooldown());
            FruitServer.sync(player);
            return;
        }
        // Firefly particles every third tick.
        if (player.tickCount % 3 != 0) return;
        for (Firefly f : swarm.flies()) {
            // Positions come from game time, so each firefly moves smoothly even though it is only
            // drawn every third tick.
            Vec3 at = fly(f, player.level().getGameTime());
            player.serverLevel().sendParticles(FIREFLY, at.x, at.y, at.z, 1, 0.05, 0.05, 0.05, 0.0);
        }
    }

    /** A firefly's position at the given game time. */
    private static Vec3 fly(Firefly f, long time) {
        double t = time * 0.15 + f.at().x * 3.0; // per-firefly phase from its offset
        // The bob traces a horizontal circle of radius 0.25 while rising and falling by up to 0.2
        // at 1.3 times that rate, so the path never quite repeats.
        Vec3 bob = new Vec3(Math.sin(t) * 0.25, Math.sin(t * 1.3) * 0.2, Math.cos(t) * 0.25);
        // A living target makes at an offset from the target's feet; without a target, or once it
        // has died, at is used as a world position.
        Vec3 base = f.target() != null && f.target().isAlive()
                ? f.target().position().add(f.at()) : f.at();
        return base.add(bob);
    }

    /**
     * Cancels a hit when a live Kyokaen wall faces the source; other damage is left alone.
     */
    private static void onDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Mirror m = MIRRORS.get(player.getUUID());
        // The wall's until is compared with the player's own tickCount, not game time. An expired
        // entry stays in MIRRORS but is ignored, and so is one more than 60 ticks ahead, left by an
        // earlier body whose tickCount ran higher (before a respawn or relog).
        if (m == null || player.tickCount > m.until() || m.until() - player.tickCount > 60) return;
        // The direct entity (the projectile itself) is preferred, so the test uses where the shot
        // actually comes from rather than where its shooter stands.
        Entity from = event.getSource().getDirectEntity() != null
                ? event.getSource().getDirectEntity() : event.getSource().getEntity();
        if (from == null || from == player) return;
        // Only the horizontal direction counts, so attacks from above or below are judged by
        // compass bearing alone.
        Vec3 to = from.position().subtract(player.position()).multiply(1, 0, 1);
        // The length check skips a source standing on the player's exact spot, where normalize has
        // no direction. A dot above 0.2 means within roughly 78 degrees either side of the wall's
        // facing.
        if (to.lengthSqr() > 1.0e-4 && to.normalize().dot(m.facing()) > 0.2) {
            event.setCanceled(true);
            particles(player.serverLevel(), ParticleTypes.FLAME, m.centre(), 10, 0.6);
        }
    }

    // ---- shared mechanics ------------------------------------------------------------------

    static DamageSource source(ServerPlayer player) {
        // Looks up the FLAME type in the level's damage-type registry, throwing if it is not
        // registered, and names the player as the damage's attacker.
        return new DamageSource(player.level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(FLAME), player);
    }

    /** Hurts and ignites a non-friendly target, crediting mastery on a hit. Returns whether it was hurt. */
    private static boolean burn(ServerPlayer player, FruitData data, LivingEntity target,
                                float damage, double knockback, Vec3 from, int burn) {
        // The player and anyone FruitServer.friendly accepts are skipped before any flags change,
        // so they are never hurt, ignited or credited.
        if (target == player || FruitServer.friendly(player, target)) return false;
        // Invulnerability frames are reset so rapid multi-hit abilities (Kagero every 3 ticks,
        // each firefly in Hidaruma) all register.
        target.invulnerableTime = 0;
        // abilityHit is raised only for the duration of the hurt call, and the finally block
        // lowers it again even if hurt throws.
        FruitServer.abilityHit = true;
        boolean hurt;
        try {
            hurt = target.hurt(source(player), damage);
        } finally {
            FruitServer.abilityHit = false;
        }
        // Ignition, knockback and mastery happen only when hurt reports the damage went through,
        // e.g. not when the target is immune or the event was cancelled.
        if (!hurt) return false;
        target.igniteForSeconds(burn);
        // Knockback takes the direction from the target toward from, as the vanilla knockback
        // method expects, so the target is pushed away from that point.
        if (knockback > 0) target.knockback(knockback, from.x - target.getX(), from.z - target.getZ());
        // Each landed hit earns 3 mastery; addMastery returning true means a level threshold was
        // crossed.
        if (data.addMastery(DevilFruit.FLAME_FLAME, 3)) {
            FruitServer.levelUp(player, DevilFruit.FLAME_FLAME, data);
        }
        return true;
    }

    /**
     * Middle of the entity's bounding box, used as its aim point instead of its feet.
     */
    private static Vec3 centre(Entity e) {
        return e.position().add(0, e.getBbHeight() / 2, 0);
    }

    /** Every living thing within {@code radius} of the segment {@code a}->{@code b}. */
    private static List<LivingEntity> along(ServerPlayer player, Vec3 a, Vec3 b, double radius) {
        // Searches a box around the segment grown by radius + 1, then filters each candidate by
        // its exact distance to the segment.
        Vec3 d = b.subtract(a);
        double len = d.length();
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(a, b).inflate(radius + 1.0),
                e2 -> e2 != player && e2.isAlive() && !e2.isSpectator())) {
            Vec3 c = centre(e);
            // t is how far along the segment the entity's centre projects, clamped to 0..len, so
            // points beyond the ends measure to the nearest endpoint. For a segment of length 10
            // and a centre projecting to 12, t becomes 10.
            double t = len < 1.0e-4 ? 0 : Mth.clamp(c.subtract(a).dot(d) / len, 0, len);
            // The entity counts when that distance is within radius plus half its width, so wide
            // mobs are caught by their sides. A segment shorter than 0.0001 is treated as the
            // single point a.
            if (c.distanceTo(len < 1.0e-4 ? a : a.add(d.scale(t / len))) <= radius + e.getBbWidth() / 2) {
                out.add(e);
            }
        }
        return out;
    }

    /** Whatever is within {@code radius} of one point. */
    private static List<LivingEntity> around(ServerPlayer player, Vec3 at, double radius) {
        // Unlike along, the allowance adds the full bounding-box width, not half, so the reach is
        // slightly more generous.
        return player.level().getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius),
                e -> e != player && e.isAlive() && !e.isSpectator()
                        && centre(e).distanceTo(at) <= radius + e.getBbWidth());
    }

    /** Where a ray along {@code dir} stops: the first solid, or {@code range} out. */
    private static Vec3 reach(ServerPlayer player, Vec3 from, Vec3 dir, double range) {
        // Block colliders stop the ray and fluids are ignored, so beams pass through water and
        // lava.
        Vec3 end = from.add(dir.scale(range));
        BlockHitResult hit = player.level().clip(new ClipContext(from, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    /** Approximate position of the player's left or right hand. */
    private static Vec3 hand(ServerPlayer player, boolean left) {
        // Right is look x up; looking straight up or down makes that cross product near zero, so
        // (1,0,0) is used in its place.
        Vec3 look = player.getLookAngle();
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : right.normalize();
        // Half a block ahead of the eyes, 0.35 to the side and 0.35 down.
        return player.getEyePosition()
                .add(look.scale(0.5))
                .add(right.scale(left ? -0.35 : 0.35))
                .add(0, -0.35, 0);
    }

    /**
     * The same spread is used on every axis, with a fixed particle speed of 0.02.
     */
    private static void particles(ServerLevel level, ParticleOptions type,
                                  Vec3 at, int count, double spread) {
        level.sendParticles(type, at.x, at.y, at.z, count, spread, spread, spread, 0.02);
    }

    /** A directed stream: with count 0 the offsets are taken as the particle's direction. */
    private static void stream(ServerLevel level, Vec3 at, Vec3 dir, double speed) {
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 0, dir.x, dir.y, dir.z, speed);
    }

    private static void sound(ServerPlayer player, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // A null player in playSound sends the sound to everyone nearby, the user included. The
        // position is floored to its block.
        player.level().playSound(null, BlockPos.containing(at), sound, SoundSource.PLAYERS, volume, pitch);
    }

    /** Scenery catches fire: scatter {@code count} flame blocks in a disc. */
    public static void setFires(ServerPlayer player, Vec3 at, double radius, int count) {
        Level level = player.level();
        // The fireSpread rule gates every fire placement done here.
        if (!FruitRules.fireSpread(level)) return;
        RandomSource r = player.getRandom();
        for (int i = 0; i < count; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // Distance is uniform in 0..radius, so fires cluster toward the centre rather than
            // spreading evenly over the disc's area.
            double d = r.nextDouble() * radius;
            int x = Mth.floor(at.x + Math.cos(a) * d);
            int z = Mth.floor(at.z + Math.sin(a) * d);
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z); // first air above ground
            if (Math.abs(top - at.y) > 6) continue; // surface too far above or below: skip
            BlockPos p = new BlockPos(x, top, z);
            // Fire is placed only into air where BaseFireBlock allows it, and in the state
            // BaseFireBlock chooses for that spot.
            if (level.getBlockState(p).isAir() && BaseFireBlock.canBePlacedAt(level, p, Direction.UP)) {
                level.setBlockAndUpdate(p, BaseFireBlock.getState(level, p));
            }
        }
    }

    // ---- ability dispatch -------------------------------------------------------------------

    static void use(ServerPlayer player, FruitData data, Ability ability, int level) {
        // Abilities without a case here do nothing.
        switch (ability) {
            case HIKEN -> hiken(player, data, level);
            case KAGERO -> kagero(player, data, level);
            case HIGAN -> higan(player, data, level);
            case ENJOMO -> enjomo(player, data, level);
            case HOTARUBI -> hotarubi(player, data, level);
            case KYOKAEN -> kyokaen(player, data, level);
            case SHIRANUI -> shiranui(player, data, level);
            case JUJIKA -> jujika(player, data, level);
            case HIBASHIRA -> hibashira(player, data, level);
            case ENTEI -> entei(player, data, level);
            default -> {
            }
        }
    }

    /** Hiken — a blast of fire from the hand along the look direction. */
    private static void hiken(ServerPlayer player, FruitData data, int level) {
        Vec3 from = hand(player, false);
        // Range grows with level: 21 blocks at level 1, 30 at level 10.
        Vec3 to = reach(player, from, player.getLookAngle(), 20 + level);
        RumbleServer.bolt(player, 8, from, to, 14, 1.0F + 0.05F * level);
        sound(player, from, SoundEvents.BLAZE_SHOOT, 1.2F, 0.7F);
        sound(player, from, SoundEvents.FIRECHARGE_USE, 1.0F, 0.6F);
        // from and to were fixed at cast time, so the hit 3 ticks later strikes the line as it was
        // aimed even if the player has turned.
        RumbleServer.later(player, 3, p -> {
            for (LivingEntity e : along(p, from, to, 1.6)) {
                // 4 + 0.6 per level damage within 1.6 blocks of the line, with knockback away from
                // the hand.
                burn(p, data, e, 4.0F + 0.6F * level, 1.5, from, 4);
            }
            particles(p.serverLevel(), ParticleTypes.FLAME, to, 20, 0.8);
            particles(p.serverLevel(), ParticleTypes.LARGE_SMOKE, to, 6, 0.6);
            setFires(p, to, 2, 4);
        });
    }

    /** Kagero — a flamethrower stream for 30 ticks, burning what stands in a short cone ahead. */
    private static void kagero(ServerPlayer player, FruitData data, int level) {
        sound(player, player.position(), SoundEvents.BLAZE_SHOOT, 1.0F, 1.0F);
        // 30 callbacks, one per tick at delays 1..30, each re-reading eye, look and hand so the
        // stream follows the player's aim.
        for (int t = 0; t < 30; t++) {
            final int tick = t;
            RumbleServer.later(player, t + 1, p -> {
                Vec3 eye = p.getEyePosition();
                Vec3 look = p.getLookAngle();
                Vec3 from = hand(p, false);
                RandomSource r = p.getRandom();
                // the flame stream from the hand
                for (int i = 0; i < 6; i++) {
                    // Gaussian jitter of 0.08 per axis widens the six streams into a loose jet.
                    Vec3 dir = look.add(r.nextGaussian() * 0.08, r.nextGaussian() * 0.08, r.nextGaussian() * 0.08);
                    stream(p.serverLevel(), from, dir, 0.5 + r.nextDouble() * 0.3);
                }
                if (tick % 6 == 0) {
                    sound(p, from, SoundEvents.FIRE_AMBIENT, 1.0F, 0.8F);
                }
                // Damage runs on ticks 0, 3, ..., 27, ten times over the stream, while the
                // particles are drawn every tick.
                if (tick % 3 != 0) return;
                // burn everything in a 7-block cone along the look direction
                for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class,
                        p.getBoundingBox().inflate(7),
                        e2 -> e2 != p && e2.isAlive() && !e2.isSpectator())) {
                    Vec3 to = centre(e).subtract(eye);
                    // A dot above 0.8 is a cone of about 37 degrees half-angle around the look
                    // direction, out to 7 blocks from the eyes.
                    if (to.length() <= 7 && to.normalize().dot(look) > 0.8) {
                        // Each pulse does 1 + 0.08 per level, e.g. 1.8 at level 10, so the ten
                        // pulses total 18.
                        burn(p, data, e, 1.0F + 0.08F * level, 0.1, eye, 3);
                    }
                }
                // Ticks 0, 9, 18 and 27 each try one fire near where the look ray stops within 7
                // blocks.
                if (tick % 9 == 0) setFires(p, reach(p, eye, look, 7), 1.5, 1);
            });
        }
    }

    /** Higan — eight shots from alternating hands, each hitting the first enemy in line. */
    private static void higan(ServerPlayer player, FruitData data, int level) {
        // Shots fire at delays 1, 3, ..., 15; odd shots use the left hand, so the hands alternate.
        for (int i = 0; i < 8; i++) {
            final boolean left = i % 2 == 1;
            RumbleServer.later(player, 1 + i * 2, p -> {
                RandomSource r = p.getRandom();
                Vec3 from = hand(p, left);
                // small random spread
                Vec3 dir = p.getLookAngle()
                        .add(r.nextGaussian() * 0.03, r.nextGaussian() * 0.03, r.nextGaussian() * 0.03)
                        .normalize();
                // Each shot's range is 24 blocks, stopped by the first solid block.
                Vec3 to = reach(p, from, dir, 24);
                LivingEntity first = null;
                double best = Double.MAX_VALUE;
                // Among entities within 0.4 of the line, the nearest to the hand that is not
                // friendly is chosen; friendly ones neither stop nor take the shot.
                for (LivingEntity e : along(p, from, to, 0.4)) {
                    double d = e.distanceToSqr(from);
                    if (d < best && !FruitServer.friendly(p, e)) {
                        best = d;
                        first = e;
                    }
                }
                if (first != null) to = centre(first); // the bullet stops in the target
                RumbleServer.bolt(p, 12, from, to, 4, 0.35F);
                sound(p, from, SoundEvents.FIRECHARGE_USE, 0.6F, 1.6F);
                if (first != null) {
                    // 1.3 + 0.1 per level per shot, only on the first non-friendly entity, so a
                    // shot cannot pass through one enemy to hit another.
                    burn(p, data, first, 1.3F + 0.1F * level, 0.2, from, 2);
                }
            });
        }
    }

    /** Enjomo — a ring of fire around the aim point that burns and pushes back whoever stands on it. */
    private static void enjomo(ServerPlayer player, FruitData data, int level) {
        // The ring's centre and radius are fixed at cast time; the ring does not follow the
        // player.
        Vec3 c = FruitServer.aimPoint(player, 16);
        double radius = 6;
        sound(player, c, SoundEvents.BLAZE_SHOOT, 1.2F, 0.5F);
        if (FruitRules.fireSpread(player.level())) {
            // 36 fire spots, 10 degrees apart on the 6-block circle, each trying one fire within
            // 0.4 blocks of its spot.
            for (int i = 0; i < 36; i++) {
                double a = i * Math.PI / 18;
                setFires(player, c.add(Math.cos(a) * radius, 0, Math.sin(a) * radius), 0.4, 1);
            }
        }
        // 40 callbacks every 5 ticks, at delays 1 to 196, so the ring lasts about 200 ticks.
        for (int t = 0; t < 200; t += 5) {
            final int tick = t;
            RumbleServer.later(player, t + 1, p -> {
                // flames along the ring
                for (int i = 0; i < 24; i++) {
                    // 24 flames, 15 degrees apart, turning by 0.02 radians per tick offset so the
                    // ring appears to rotate.
                    double a = i * Math.PI / 12 + tick * 0.02;
                    Vec3 at = c.add(Math.cos(a) * radius, 0.1, Math.sin(a) * radius);
                    p.serverLevel().sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 2, 0.15, 0.4, 0.15, 0.02);
                }
                if (tick % 20 == 0) sound(p, c, SoundEvents.FIRE_AMBIENT, 1.5F, 0.7F);
                // Damage runs on every second callback (ticks 0, 10, ..., 190), 20 pulses in all.
                if (tick % 10 != 0) return;
                for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class,
                        new AABB(c, c).inflate(radius + 1.5, 3, radius + 1.5),
                        e2 -> e2 != p && e2.isAlive() && !e2.isSpectator())) {
                    double d = e.position().subtract(c).horizontalDistance();
                    // Only those whose horizontal distance from the centre is between 4.8 and 7.2
                    // blocks are hit.
                    if (Math.abs(d - radius) > 1.2) continue; // ring only
                    if (!burn(p, data, e, 2.0F + 0.2F * level, 0, c, 4)) continue;
                    // push the target away from the ring line, back to the side it stands on
                    Vec3 out = e.position().subtract(c).multiply(1, 0, 1).normalize().scale(d < radius ? -0.8 : 0.8);
                    e.setDeltaMovement(out.add(0, 0.3, 0));
                    // hurtMarked makes the server send the new velocity to clients.
                    e.hurtMarked = true;
                }
            });
        }
    }

    /** Hotarubi — first cast: fireflies mark up to four nearby enemies for 200 ticks. Cast again: they ignite. */
    private static void hotarubi(ServerPlayer player, FruitData data, int level) {
        // The swarm is removed before the expiry check, so an expired one is dropped here and a
        // fresh swarm replaces it.
        Swarm swarm = SWARMS.remove(player.getUUID());
        if (swarm != null && player.level().getGameTime() <= swarm.until()) {
            hidaruma(player, data, level, swarm);
            return;
        }
        List<Firefly> flies = new ArrayList<>();
        RandomSource r = player.getRandom();
        List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(12),
                e -> e != player && e.isAlive() && !e.isSpectator()
                        && !FruitServer.friendly(player, e) && player.hasLineOfSight(e));
        // Nearest first; the sort is what makes the cut to four keep the closest targets.
        targets.sort(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
        for (LivingEntity t : targets.subList(0, Math.min(4, targets.size()))) {
            // Four fireflies per target, at random angles on a 1.4-block circle and 0.4 to 1.8
            // blocks above its feet, so at most 16.
            for (int i = 0; i < 4; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                flies.add(new Firefly(t, new Vec3(Math.cos(a) * 1.4, 0.4 + r.nextDouble() * 1.4, Math.sin(a) * 1.4)));
            }
        }
        // With nothing in sight, ten untargeted fireflies are scattered around a point 5 blocks
        // ahead of the eyes.
        if (flies.isEmpty()) {
            // Nothing to mark: leave a drifting swarm ahead of the player instead.
            Vec3 ahead = player.getEyePosition().add(player.getLookAngle().scale(5));
            for (int i = 0; i < 10; i++) {
                flies.add(new Firefly(null, ahead.add(r.nextGaussian() * 2, r.nextGaussian(), r.nextGaussian() * 2)));
            }
        }
        // Lasts 200 game ticks; tick starts the cooldown once that passes.
        SWARMS.put(player.getUUID(), new Swarm(flies, player.level().getGameTime() + 200));
        sound(player, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 1.6F);
        player.displayClientMessage(Component.translatable("fruit.onepiece.hotarubi_ready"), true);
    }

    /** The second cast: every firefly flies to its target and bursts. */
    private static void hidaruma(ServerPlayer player, FruitData data, int level, Swarm swarm) {
        // Each firefly's start and destination are fixed now, so a target that moves during the
        // 4-tick flight is struck where it was.
        long now = player.level().getGameTime();
        sound(player, player.position(), SoundEvents.BLAZE_SHOOT, 1.2F, 1.2F);
        for (Firefly f : swarm.flies()) {
            Vec3 start = fly(f, now);
            Vec3 target = f.target() != null && f.target().isAlive() ? centre(f.target()) : start;
            for (int i = 1; i <= 4; i++) {
                final int step = i;
                RumbleServer.later(player, i, p -> {
                    // Steps 1..4 run one tick apart and move a quarter of the way each time; step
                    // 4 lands on the destination.
                    Vec3 at = start.add(target.subtract(start).scale(step / 4.0));
                    p.serverLevel().sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 3, 0.05, 0.05, 0.05, 0.01);
                    if (step < 4) return;
                    p.serverLevel().sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 15, 0.3, 0.3, 0.3, 0.05);
                    // A target still alive at impact takes the hit directly, wherever it now
                    // stands. Each marked target has four fireflies, so it can take up to four
                    // hits of 2 + 0.2 per level.
                    if (f.target() != null && f.target().isAlive()) {
                        burn(p, data, f.target(), 2.0F + 0.2F * level, 0.2, p.position(), 5);
                    } else {
                        // A dead or missing target instead makes the burst hit anything within 1.5
                        // of the landing point.
                        for (LivingEntity e : around(p, at, 1.5)) {
                            burn(p, data, e, 2.0F + 0.2F * level, 0.2, at, 5);
                        }
                    }
                });
            }
        }
        RumbleServer.later(player, 5, p -> sound(p, p.position(), SoundEvents.GENERIC_EXPLODE.value(), 0.6F, 1.4F));
    }

    /** Kyokaen — a wall of fire in front of the player for 60 ticks that blocks frontal hits and projectiles. */
    private static void kyokaen(ServerPlayer player, FruitData data, int level) {
        Vec3 facing = player.getLookAngle().multiply(1, 0, 1);
        // Looking straight up or down leaves no horizontal component, so the yaw alone gives the
        // facing.
        facing = facing.lengthSqr() < 1.0e-4 ? Vec3.directionFromRotation(0, player.getYRot()) : facing.normalize();
        Vec3 side = new Vec3(-facing.z, 0, facing.x); // the wall's length, perpendicular to the gaze
        // The wall stands 2.5 blocks ahead and 1.2 up, fixed at cast time.
        Vec3 centre = player.position().add(facing.scale(2.5)).add(0, 1.2, 0);
        // The wall's end is stored in the player's own tickCount, as onDamage compares it, not in
        // game time.
        MIRRORS.put(player.getUUID(), new Mirror(player.tickCount + 60, centre, facing));
        sound(player, centre, SoundEvents.BLAZE_SHOOT, 1.2F, 0.6F);
        // 30 callbacks every 2 ticks, at delays 1 to 59.
        for (int t = 0; t < 60; t += 2) {
            final int tick = t;
            RumbleServer.later(player, t + 1, p -> {
                for (int i = -5; i <= 5; i++) {
                    // Eleven flame columns 0.5 apart make the wall 5 blocks long.
                    Vec3 at = centre.add(side.scale(i * 0.5));
                    p.serverLevel().sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 3, 0.1, 0.8, 0.1, 0.01);
                }
                // The box is 3.2 blocks to each side of the centre along the wall and 0.6 across
                // it when facing an axis, and 1.6 up and down; diagonal facings widen it on both
                // axes.
                AABB wall = new AABB(centre, centre).inflate(
                        Math.abs(side.x) * 2.6 + 0.6, 1.6, Math.abs(side.z) * 2.6 + 0.6);
                // Any projectile not owned by the player is discarded inside the box, wherever it
                // is headed.
                for (Projectile shot : p.level().getEntitiesOfClass(Projectile.class, wall,
                        s -> s.getOwner() != p)) {
                    particles(p.serverLevel(), ParticleTypes.SMOKE, shot.position(), 5, 0.2);
                    shot.discard(); // the flame met the bullet
                }
                // Contact burns run every 10 ticks, six times, and push away from the player's
                // position at that tick.
                if (tick % 10 != 0) return;
                for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, wall,
                        e2 -> e2 != p && e2.isAlive())) {
                    burn(p, data, e, 3.0F + 0.3F * level, 1.0, p.position(), 4);
                }
            });
        }
    }

    /** Shiranui — three beams, side by side where you look. */
    private static void shiranui(ServerPlayer player, FruitData data, int level) {
        for (int i = 0; i < 3; i++) {
            final int beam = i;
            // Beams fire at delays 1, 4 and 7, each using the look direction at its own tick.
            RumbleServer.later(player, 1 + i * 3, p -> {
                Vec3 look = p.getLookAngle();
                Vec3 side = look.cross(new Vec3(0, 1, 0));
                side = side.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : side.normalize();
                // Offsets of -0.6, 0 and 0.6 along the side vector, 0.2 above the eyes.
                Vec3 from = p.getEyePosition().add(side.scale((beam - 1) * 0.6)).add(0, 0.2, 0);
                Vec3 to = reach(p, from, look, 24);
                RumbleServer.bolt(p, 12, from, to, 6, 0.6F);
                sound(p, from, SoundEvents.TRIDENT_THROW.value(), 1.0F, 0.8F);
                sound(p, from, SoundEvents.FIRECHARGE_USE, 0.8F, 1.2F);
                // Targets are gathered when the beam fires but hurt 3 ticks later, so anyone who
                // steps out still takes the hit.
                Set<LivingEntity> hit = new HashSet<>(along(p, from, to, 1.0));
                RumbleServer.later(p, 3, q -> {
                    for (LivingEntity e : hit) {
                        // 5 + 0.5 per level per beam; an entity in more than one beam is hit by
                        // each.
                        burn(q, data, e, 5.0F + 0.5F * level, 0.6, from, 4);
                    }
                    particles(q.serverLevel(), ParticleTypes.FLAME, to, 10, 0.4);
                });
            });
        }
    }

    /** Jujika — a wide beam that burns everything along it and bursts where it ends. */
    private static void jujika(ServerPlayer player, FruitData data, int level) {
        // Starts 0.6 ahead of the eyes along the look direction.
        Vec3 from = player.getEyePosition().add(player.getLookAngle().scale(0.6));
        Vec3 to = reach(player, from, player.getLookAngle(), 24);
        RumbleServer.bolt(player, 10, from, to, 14, 1.4F);
        sound(player, from, SoundEvents.BLAZE_SHOOT, 1.5F, 0.5F);
        RumbleServer.later(player, 4, p -> {
            for (LivingEntity e : along(p, from, to, 2.2)) {
                // The heaviest line attack: 10 + 1 per level, e.g. 20 at level 10, within 2.2
                // blocks of the line.
                burn(p, data, e, 10.0F + 1.0F * level, 2.0, from, 6);
            }
            particles(p.serverLevel(), ParticleTypes.FLAME, to, 30, 1.2);
            particles(p.serverLevel(), ParticleTypes.EXPLOSION, to, 2, 0.5);
            sound(p, to, SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 1.0F);
            setFires(p, to, 3, 6);
        });
    }

    /** Hibashira — a pillar of flame: upward when on the ground, down to the ground when airborne. */
    private static void hibashira(ServerPlayer player, FruitData data, int level) {
        // The direction is chosen at cast time; landing during the 13-tick wind-up does not change
        // it.
        boolean down = !player.onGround();
        sound(player, player.position(), SoundEvents.FIRE_AMBIENT, 2.0F, 0.5F);
        for (int t = 0; t < 12; t += 2) {
            final int tick = t;
            RumbleServer.later(player, t + 1, p -> {
                for (int i = 0; i < 8; i++) {
                    double a = i * Math.PI / 4 + tick * 0.4;
                    // Over ticks 0..10 the radius shrinks from 2.5 to 1.3 while the height rises
                    // from 0.3 to 1.3.
                    double r = 2.5 - tick * 0.12; // spiral closing in and rising
                    Vec3 at = p.position().add(Math.cos(a) * r, 0.3 + tick * 0.1, Math.sin(a) * r);
                    p.serverLevel().sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 2, 0.05, 0.05, 0.05, 0.01);
                }
            });
        }
        RumbleServer.later(player, 13, p -> {
            // The pillar starts from the player's position when it fires, not where the cast
            // began.
            Vec3 base = p.position();
            Vec3 end;
            if (down) {
                // Down reaches the first solid within 20 blocks below, or 20 blocks down if
                // nothing is hit.
                end = reach(p, base, new Vec3(0, -1, 0), 20);
            } else {
                end = base.add(0, 16, 0);
            }
            // Either way the bolt is drawn from the lower point to the higher.
            RumbleServer.bolt(p, 11, down ? end : base, down ? base : end, 18, 1.5F);
            sound(p, base, SoundEvents.BLAZE_SHOOT, 2.0F, 0.4F);
            sound(p, base, SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 0.8F);
            for (LivingEntity e : along(p, base, end, 3.0)) {
                if (burn(p, data, e, 12.0F + 1.4F * level, 0, base, 6)) {
                    // Down drives targets into the ground, up launches them; the push only applies
                    // when burn reports a hit.
                    e.setDeltaMovement(e.getDeltaMovement().add(0, down ? -1.0 : 1.2, 0));
                    e.hurtMarked = true;
                }
            }
            if (down) setFires(p, end, 3, 6);
            // Resetting fall distance keeps the user from taking fall damage after a downward
            // pillar.
            p.fallDistance = 0;
        });
    }

    /** Entei — gather a sun above the player, then hurl it at the aim point. */
    private static void entei(ServerPlayer player, FruitData data, int level) {
        final int gather = 30;   // ticks of gathering
        final int flight = 20;   // ticks the sun travels
        sound(player, player.position(), SoundEvents.FIRE_AMBIENT, 2.0F, 0.4F);
        sound(player, player.position(), SoundEvents.BLAZE_AMBIENT, 1.5F, 0.5F);
        // Flames spiral in from around the player toward the sun above their head.
        for (int t = 0; t < gather; t += 2) {
            final int tick = t;
            // Fifteen spiral waves at delays 1..29, each sending ten streams toward the sun point
            // above the player's current head.
            RumbleServer.later(player, t + 1, p -> {
                for (int i = 0; i < 10; i++) {
                    double a = i * Math.PI / 5 + tick * 0.3;
                    // The ring shrinks from 6 blocks at tick 0 to about 1.24 at tick 28.
                    double r = 6 - tick * 0.17;
                    Vec3 at = p.position().add(Math.cos(a) * r, 0.5 + tick * 0.08, Math.sin(a) * r);
                    stream(p.serverLevel(), at, p.getEyePosition().add(0, 2.5, 0).subtract(at).normalize(), 0.4);
                }
            });
        }
        // The throw: the sun's path to the aim point, then the blast after gather + flight ticks.
        RumbleServer.later(player, 1, p -> {
            // Target and sun are fixed one tick after the cast, so the sun lands where the player
            // aimed then.
            Vec3 target = FruitServer.aimPoint(p, 48);
            Vec3 sun = p.getEyePosition().add(0, 2.5, 0);
            RumbleServer.bolt(p, 9, sun, target, gather + flight, 3.5F);
            RumbleServer.later(p, gather, q -> sound(q, sun, SoundEvents.BLAZE_SHOOT, 3.0F, 0.3F));
            // Nested delays run from this callback, so the blast lands gather + flight ticks after
            // it, about 51 ticks after the cast.
            RumbleServer.later(p, gather + flight, q -> {
                particles(q.serverLevel(), ParticleTypes.EXPLOSION_EMITTER, target, 2, 2.0);
                particles(q.serverLevel(), ParticleTypes.FLAME, target.add(0, 2, 0), 150, 4.0);
                particles(q.serverLevel(), ParticleTypes.LARGE_SMOKE, target.add(0, 3, 0), 40, 4.0);
                sound(q, target, SoundEvents.GENERIC_EXPLODE.value(), 3.0F, 0.6F);
                RumbleServer.bolt(q, 13, target, target, 16, 9.0F);
                // damage falls off to half at the edge of the 8-block blast
                for (LivingEntity e : around(q, target, 8)) {
                    // At 0 blocks scale is 1.0, at 4 blocks 0.75, at 8 or beyond 0.5. around's
                    // allowance can include entities whose centre is past 8, and they still take
                    // half.
                    float scale = 1.0F - 0.5F * (float) Math.min(1, centre(e).distanceTo(target) / 8);
                    // At level 10 the base is 42, so 42 at the centre and 21 at the edge.
                    burn(q, data, e, (20.0F + 2.2F * level) * scale, 2.5, target, 8);
                }
                setFires(q, target, 6, 18);
            });
        });
    }
}
