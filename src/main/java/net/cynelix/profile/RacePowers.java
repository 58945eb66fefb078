package net.cynelix.profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.haki.HakiServer;
import net.cynelix.haki.HakiType;

/**
 * Server-side race powers: Mink sulong and electro, the Lunarian flame body,
 * and the Three-Eye's awakened senses.
 */
public final class RacePowers {

    /** Full sulong length in ticks. */
    public static final int SULONG_TICKS = 2400;
    /** Ticks of gazing at the moon required to wake the beast. */
    public static final int GAZE_TICKS = 60;
    /** Observation level at which the Third Eye wakens passively. */
    public static final int AWAKEN_LEVEL = 10;

    /**
     * Sulong ticks remaining per transformed Mink; present only while in sulong.
     */
    private static final Map<UUID, Integer> SULONG = new HashMap<>();
    /** Ticks spent gazing at the moon toward Sulong. */
    private static final Map<UUID, Integer> GAZE = new HashMap<>();
    /** Consecutive ticks a moon sulong has spent away from the full moon. */
    private static final Map<UUID, Integer> HIDDEN = new HashMap<>();
    /** Night on which a Mink last entered sulong by the moon (night number). */
    private static final Map<UUID, Long> USED_NIGHT = new HashMap<>();
    /** Sulong remaining when the Mink last calmed: {night number, ticks}. */
    private static final Map<UUID, long[]> LEFT = new HashMap<>();
    /** Game time until which a calmed Mink cannot gaze into sulong again. */
    private static final Map<UUID, Long> CALMED = new HashMap<>();
    /** Longest wait after a calm, in ticks. */
    private static final int CALM_GRACE = 600;
    /** Sulong started voluntarily - leaving the full moon does not end it. */
    private static final Set<UUID> FORCED = new HashSet<>();
    /**
     * Awakening state from the previous check, used to spot the moment it turns on.
     */
    private static final Map<UUID, Boolean> AWAKENED = new HashMap<>();

    /** Players last sent a non-empty hunter list (so it can be cleared). */
    private static final Set<UUID> SENT_HUNTERS = new HashSet<>();

    /** Active electro discharges and their expiry (game time). */
    private static final Map<UUID, Long> ELECTRO = new HashMap<>();
    /** Earliest game time a Mink may start electro again. */
    private static final Map<UUID, Long> ELECTRO_READY = new HashMap<>();
    /** Electro length and cool-down in ticks. */
    public static final int ELECTRO_TIME = 400;
    public static final int ELECTRO_COOLDOWN = 900;

    /** Active flame bodies (start, expiry in game time) & re-ignition times. */
    private static final Map<UUID, long[]> FLAME = new HashMap<>();
    private static final Map<UUID, Long> FLAME_READY = new HashMap<>();
    /** Flame body length and cool-down in ticks. */
    public static final int FLAME_TIME = 1200;
    public static final int FLAME_COOLDOWN = 900;
    /** Share of incoming damage taken while ablaze. */
    public static final float FLAME_TAKES = 0.10f;

    private RacePowers() {}

    static void register() {
        // Logging out forgets everything, so a returning player starts with no cool-downs, no calm
        // wait and no saved remainder.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> forget(e.getEntity().getUUID()));
        // Respawning drops active forms and cool-downs without exhaustion, messages or a trait
        // refresh. The used night, saved remainder, calm wait and awakening state survive it.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            SULONG.remove(e.getEntity().getUUID());
            FORCED.remove(e.getEntity().getUUID());
            GAZE.remove(e.getEntity().getUUID());
            ELECTRO.remove(e.getEntity().getUUID());
            ELECTRO_READY.remove(e.getEntity().getUUID());
            FLAME.remove(e.getEntity().getUUID());
            FLAME_READY.remove(e.getEntity().getUUID());
        });
        // Low priority: runs after the other damage listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, RacePowers::onLunarianHurt);
        NeoForge.EVENT_BUS.addListener(RacePowers::onInteract);
    }

    /** Chosen a new animal (or fresh start): clears moon bookkeeping. */
    public static void newAnimal(ServerPlayer player) {
        USED_NIGHT.remove(player.getUUID());
        LEFT.remove(player.getUUID());
        GAZE.remove(player.getUUID());
    }

    private static void forget(UUID id) {
        CALMED.remove(id);
        ELECTRO.remove(id);
        ELECTRO_READY.remove(id);
        FLAME.remove(id);
        FLAME_READY.remove(id);
        LEFT.remove(id);
        SULONG.remove(id);
        FORCED.remove(id);
        GAZE.remove(id);
        HIDDEN.remove(id);
        AWAKENED.remove(id);
        SENT_HUNTERS.remove(id);
    }

    // ---- queries used by other systems ------------------------------------

    public static boolean sulong(ServerPlayer player) {
        return SULONG.containsKey(player.getUUID());
    }

    /** Whether the player is inside their electro discharge window right now. */
    public static boolean electro(ServerPlayer player) {
        return ELECTRO.containsKey(player.getUUID());
    }

    /** Open / close the short electro window (Minks only; cool-down otherwise). */
    public static void toggleElectro(ServerPlayer player) {
        if (ProfileServer.get(player).race() != Race.MINK) {
            return;
        }
        UUID id = player.getUUID();
        long now = player.serverLevel().getGameTime();
        if (ELECTRO.containsKey(id)) {
            endElectro(player, true);
            return;
        }
        long ready = ELECTRO_READY.getOrDefault(id, 0L);
        // Creative players skip the cool-down, but ending still records one.
        if (now < ready && !player.getAbilities().instabuild) {
            player.displayClientMessage(Component.translatable("race.onepiece.electro_cooldown",
                    (ready - now + 19) / 20), true);
            return;
        }
        ELECTRO.put(id, now + ELECTRO_TIME);
        player.displayClientMessage(Component.translatable(sulong(player)
                ? "race.onepiece.electro_on_sulong" : "race.onepiece.electro_on"), true);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.4f, 1.9f);
        RaceTraits.update(player, true);
    }

    private static void endElectro(ServerPlayer player, boolean early) {
        UUID id = player.getUUID();
        // Ending twice is harmless because only the first removal sets the cool-down.
        if (ELECTRO.remove(id) == null) {
            return;
        }
        ELECTRO_READY.put(id, player.serverLevel().getGameTime()
                + (early ? ELECTRO_COOLDOWN / 2 : ELECTRO_COOLDOWN));
        player.displayClientMessage(Component.translatable("race.onepiece.electro_off",
                ELECTRO_COOLDOWN / 20 / (early ? 2 : 1)), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, 0.5f, 1.8f);
        RaceTraits.update(player, true);
    }

    /** Discharge upkeep: track time left, wind down at the end. */
    private static void tickElectro(ServerPlayer player) {
        Long end = ELECTRO.get(player.getUUID());
        if (end == null) {
            return;
        }
        long left = end - player.serverLevel().getGameTime();
        if (left <= 0) {
            endElectro(player, false);
            return;
        }
        // This shows once per second; for example, 400 ticks left shows 20.
        if (left % 20 == 0) {
            player.displayClientMessage(Component.translatable(
                    "race.onepiece.electro_left", left / 20), true);
        }
        if (player.tickCount % 30 == 0) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.BEEHIVE_WORK,
                    SoundSource.PLAYERS, 0.25f, 2.0f);
        }
    }

    /** Whether the player is ablaze as a flame body right now. */
    public static boolean flame(ServerPlayer player) {
        return FLAME.containsKey(player.getUUID());
    }

    /** Open / close the short flame body (Lunarians only; cool-down otherwise). */
    public static void toggleFlame(ServerPlayer player) {
        if (ProfileServer.get(player).race() != Race.LUNARIAN) {
            return;
        }
        UUID id = player.getUUID();
        long now = player.serverLevel().getGameTime();
        if (FLAME.containsKey(id)) {
            endFlame(player, true);
            return;
        }
        long ready = FLAME_READY.getOrDefault(id, 0L);
        if (now < ready && !player.getAbilities().instabuild) {
            player.displayClientMessage(Component.translatable("race.onepiece.flame_cooldown",
                    (ready - now + 19) / 20), true);
            return;
        }
        // The start time is kept because an early end scales its cool-down by the time spent
        // burning.
        FLAME.put(id, new long[] {now, now + FLAME_TIME});
        player.displayClientMessage(Component.translatable("race.onepiece.flame_on"), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        player.level().playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 0.8f, 0.7f);
        player.serverLevel().sendParticles(ParticleTypes.FLAME, player.getX(),
                player.getY() + 1.4, player.getZ(), 30, 0.3, 0.3, 0.3, 0.06);
        RaceTraits.update(player, true);
    }

    private static void endFlame(ServerPlayer player, boolean early) {
        UUID id = player.getUUID();
        long[] f = FLAME.remove(id);
        if (f == null) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        // Cooling early scales the cool-down with the time actually spent burning,
        // so a short flash is nearly free.
        int wait = early ? (int) Math.max(20, Math.round(
                (double) FLAME_COOLDOWN * (now - f[0]) / FLAME_TIME)) : FLAME_COOLDOWN;
        FLAME_READY.put(id, now + wait);
        player.displayClientMessage(Component.translatable("race.onepiece.flame_off",
                (wait + 19) / 20), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 0.8f, 0.8f);
        RaceTraits.update(player, true);
    }

    /** Burn upkeep: wind down at the end, and never actually catch fire while ablaze. */
    private static void tickFlame(ServerPlayer player) {
        long[] f = FLAME.get(player.getUUID());
        if (f == null) {
            return;
        }
        long left = f[1] - player.serverLevel().getGameTime();
        if (left <= 0) {
            endFlame(player, false);
            return;
        }
        if (left % 20 == 0) {
            player.displayClientMessage(Component.translatable(
                    "race.onepiece.flame_left", left / 20), true);
        }
        if (player.tickCount % 25 == 0) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_AMBIENT,
                    SoundSource.PLAYERS, 0.6f, 0.8f);
        }
        // Fire is cleared every tick while ablaze.
        if (player.isOnFire()) {
            player.clearFire();
        }
    }

    /**
     * Lunarian genes at work: immune to fire (except lava) and freezing, and
     * while ablaze every incoming hit is reduced to {@link #FLAME_TAKES}.
     */
    private static void onLunarianHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || ProfileServer.get(player).race() != Race.LUNARIAN) {
            return;
        }
        DamageSource source = event.getSource();
        // Damage that bypasses invulnerability skips both the fire immunity and the flame
        // reduction.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return; // the void, /kill and the like
        }
        if ((source.is(DamageTypeTags.IS_FIRE) && !source.is(DamageTypes.LAVA))
                || source.is(DamageTypeTags.IS_FREEZING)) {
            // Cancelling drops the whole hit, and the burning is put out as well.
            event.setCanceled(true); // lava still burns
            player.clearFire();
            return;
        }
        if (flame(player)) {
            // For example, a 20-point hit becomes 2. Because of the low priority, this scales the
            // amount left by earlier listeners.
            event.setAmount(event.getAmount() * FLAME_TAKES);
        }
    }

    /** Three-Eyes awaken once their raw Observation level reaches {@link #AWAKEN_LEVEL}. */
    public static boolean awakened(ServerPlayer player) {
        return ProfileServer.get(player).race() == Race.THREE_EYE
                && HakiServer.get(player).rawLevel(HakiType.OBSERVATION) >= AWAKEN_LEVEL;
    }

    // ---- state flags and ticking ------------------------------------------

    static int flags(ServerPlayer player) {
        // The bits are 1 sulong, 2 awakened, 4 electro and 8 flame; for example, sulong plus
        // electro gives 5.
        return (sulong(player) ? 1 : 0) | (awakened(player) ? 2 : 0)
                | (electro(player) ? 4 : 0) | (flame(player) ? 8 : 0);
    }

    static void tick(ServerPlayer player, Race race) {
        // Any other race loses a leftover flame body at once, with no cool-down set.
        if (race == Race.LUNARIAN) {
            tickFlame(player);
        } else if (FLAME.remove(player.getUUID()) != null) {
            RaceTraits.update(player, true);
        }
        if (race == Race.MINK) {
            tickMink(player);
            tickElectro(player);
        } else {
            // Leaving the Mink race ends sulong without exhaustion and drops electro with no
            // cool-down.
            if (sulong(player)) {
                endSulong(player, false);
            }
            if (ELECTRO.remove(player.getUUID()) != null) {
                RaceTraits.update(player, true);
            }
        }
        if (player.tickCount % 5 == 0) {
            tickThreeEye(player, race);
        }
    }

    // ---- Mink sulong ------------------------------------------------------

    /** Whether a moon is overhead and clear: open sky, full stage, nighttime. */
    private static boolean fullMoonOverhead(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Moon phase 0 is the full moon. The sky check starts from the block above eye height
        // rounded up, so an eye height of 1.62 checks two blocks above the feet.
        return level.dimensionType().hasSkyLight() && !level.dimensionType().hasCeiling()
                && level.isNight() && level.getMoonPhase() == 0
                && level.canSeeSky(player.blockPosition().above(
                (int) Math.ceil(player.getEyeHeight())));
    }

    /** Direction to the moon from the time of day, in the x-y plane. */
    private static Vec3 moonDirection(ServerLevel level) {
        // A time of day of 0.5 gives (0, 1, 0), the moon straight up; 0 gives straight down.
        double a = level.getTimeOfDay(1.0f) * Math.PI * 2.0;
        return new Vec3(Math.sin(a), -Math.cos(a), 0.0);
    }

    private static void tickMink(ServerPlayer player) {
        UUID id = player.getUUID();
        ServerLevel level = player.serverLevel();
        Integer left = SULONG.get(id);
        if (left == null) {
            // Civilian form: gazing at a clear full moon starts the transformation.
            long night = (level.getDayTime() + 12000L) / 24000L;
            boolean calm = level.getGameTime() < CALMED.getOrDefault(id, 0L);
            // Gazing needs the look vector within about 41 degrees of the moon, since both vectors
            // are unit length and the dot product is above 0.75. It also needs the moon unused
            // this night and the player conscious.
            boolean gazing = !calm && fullMoonOverhead(player)
                    && USED_NIGHT.getOrDefault(id, -1L) != night
                    && player.getLookAngle().dot(moonDirection(level)) > 0.75
                    && HakiServer.get(player).unconscious() <= 0;
            if (!gazing) {
                GAZE.remove(id);
                // A reminder every 200 ticks under a visible full moon tells whether this night's
                // sulong is still unused.
                if (player.tickCount % 200 == 0 && !calm && fullMoonOverhead(player)) {
                    player.displayClientMessage(Component.translatable(
                            USED_NIGHT.getOrDefault(id, -1L) != night
                                    ? "race.onepiece.sulong_moon" : "race.onepiece.sulong_used"), true);
                }
                return;
            }
            int g = GAZE.merge(id, 1, Integer::sum);
            // Sparks every 5 gaze ticks grow with the count: 4 at tick 5, 13 at tick 55.
            if (g % 5 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(),
                        player.getY() + 1.0, player.getZ(), 4 + g / 6, 0.4, 0.8, 0.4, 0.05);
            }
            if (g >= GAZE_TICKS) {
                GAZE.remove(id);
                USED_NIGHT.put(id, night);
                // Returning to the same night picks up the beast where it slept.
                long[] saved = LEFT.remove(id);
                // A saved remainder is used only if it was stored on this same night number.
                // Otherwise the Mink starts a full SULONG_TICKS, and the saved entry is dropped
                // either way.
                moonSulong(player, saved != null && saved[0] == night
                        ? (int) saved[1] : SULONG_TICKS);
            }
            return;
        }

        // Sulong upkeep.
        if (player.tickCount % 4 == 0) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(),
                    player.getY() + player.getBbHeight() / 2, player.getZ(),
                    3, 0.5, player.getBbHeight() / 3, 0.5, 0.08);
        }
        // A voluntary sulong holds anywhere; a moon sulong ends after 40
        // consecutive ticks away from the full moon.
        int hidden = !FORCED.contains(id) && !fullMoonOverhead(player)
                ? HIDDEN.merge(id, 1, Integer::sum) : 0;
        if (hidden == 0) {
            HIDDEN.remove(id);
        }
        // Being knocked out ends sulong without the exhaustion penalty.
        if (HakiServer.get(player).unconscious() > 0 || hidden >= 40) {
            endSulong(player, false); // knocked out, or too long without the moon
        } else if (left <= 1) {
            endSulong(player, true);
        } else {
            SULONG.put(id, left - 1); // one-way clock: nothing renews it
        }
    }

    /** Deliberate sulong, from the ability wheel - works any day or night. */
    public static void startSulong(ServerPlayer player) {
        if (ProfileServer.get(player).race() != Race.MINK) {
            return;
        }
        FORCED.add(player.getUUID());
        // Starting while already in sulong restarts the full length and makes it voluntary.
        enter(player, SULONG_TICKS);
    }

    private static void moonSulong(ServerPlayer player, int ticks) {
        // A moon sulong must drop the voluntary mark so leaving the moon can end it.
        FORCED.remove(player.getUUID());
        enter(player, ticks);
    }

    private static void enter(ServerPlayer player, int ticks) {
        // At least one tick is stored, so the map never holds zero or less.
        SULONG.put(player.getUUID(), Math.max(1, ticks));
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.WOLF_HOWL, SoundSource.PLAYERS, 2.0f, 0.7f);
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.0f, 1.6f);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0,
                player.getZ(), 60, 0.8, 1.2, 0.8, 0.3);
        player.displayClientMessage(Component.translatable("race.onepiece.sulong_start"), true);
        RaceTraits.update(player, true);
    }

    /**
     * Ends sulong early without exhaustion. The wait before the next gaze
     * grows with the time already spent transformed, up to {@link #CALM_GRACE}.
     */
    public static void calm(ServerPlayer player) {
        UUID id = player.getUUID();
        Integer left = SULONG.get(id);
        if (left == null) {
            return;
        }
        // Clearing the used night lets the Mink gaze again this same night once the calm wait runs
        // out.
        USED_NIGHT.remove(id);
        if (!FORCED.contains(id)) {
            // A moon sulong keeps its remaining ticks for the same night.
            LEFT.put(id, new long[] {(player.serverLevel().getDayTime() + 12000L) / 24000L, left});
        }
        GAZE.remove(id);
        // Wait scales with the elapsed share of a full sulong.
        int wait = Math.max(20, Math.round(
                CALM_GRACE * (float) (SULONG_TICKS - left) / SULONG_TICKS));
        CALMED.put(id, player.serverLevel().getGameTime() + wait);
        SULONG.remove(id);
        HIDDEN.remove(id);
        FORCED.remove(id);
        player.displayClientMessage(Component.translatable(
                "race.onepiece.sulong_calm", (wait + 19) / 20), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 0.6f, 1.2f);
        RaceTraits.update(player, true);
    }

    private static void endSulong(ServerPlayer player, boolean exhausted) {
        if (SULONG.remove(player.getUUID()) == null) {
            return;
        }
        HIDDEN.remove(player.getUUID());
        FORCED.remove(player.getUUID());
        if (exhausted) {
            // Amplifier 1 is level II of each effect, for 600 ticks.
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600, 1));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600, 1));
            // Six food points are lost, clamped at 0.
            player.getFoodData().setFoodLevel(Math.max(0, player.getFoodData().getFoodLevel() - 6));
        }
        player.displayClientMessage(Component.translatable(exhausted
                ? "race.onepiece.sulong_exhausted" : "race.onepiece.sulong_end"), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 0.6f, 0.8f);
        RaceTraits.update(player, true);
    }

    /**
     * Chains a shock to up to three hostiles near the struck target, with a
     * line of sparks drawn between them.
     */
    static void arc(ServerPlayer player, LivingEntity target) {
        int hit = 0;
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(4), other -> other != player
                        && other != target && other.isAlive() && other instanceof Enemy)) {
            // At most three enemies are shocked; the fourth match stops the loop.
            if (hit++ >= 3) {
                break;
            }
            RaceTraits.shock(e, player, true);
            Vec3 a = target.position().add(0, target.getBbHeight() / 2, 0);
            Vec3 b = e.position().add(0, e.getBbHeight() / 2, 0);
            // Nine sparks are drawn, from mid-height of the target to mid-height of each chained
            // enemy.
            for (int i = 0; i <= 8; i++) {
                Vec3 p = a.lerp(b, i / 8.0);
                player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z,
                        1, 0.05, 0.05, 0.05, 0.0);
            }
        }
    }

    // ---- Third Eye awakening ----------------------------------------------

    private static void tickThreeEye(ServerPlayer player, Race race) {
        UUID id = player.getUUID();
        boolean awake = race == Race.THREE_EYE && awakened(player);
        // The first check after login stores the state without announcing it. Only a change from
        // false to true plays the awakening.
        Boolean was = AWAKENED.put(id, awake);
        if (was != null && !was && awake) {
            player.sendSystemMessage(Component.translatable("race.onepiece.third_eye_awakens"));
            player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                    SoundSource.PLAYERS, 1.0f, 1.4f);
            RaceTraits.update(player, true);
        }

        // While Observation is active, send the mobs targeting the player.
        boolean listening = awake && HakiServer.get(player).isActive(HakiType.OBSERVATION);
        if (!listening) {
            if (SENT_HUNTERS.remove(id)) {
                PacketDistributor.sendToPlayer(player, new RaceTraits.Hunters(List.of()));
            }
            return;
        }
        List<Integer> ids = new ArrayList<>();
        Mob nearest = null;
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(32), m -> m.getTarget() == player)) {
            ids.add(mob.getId());
            if (nearest == null || mob.distanceToSqr(player) < nearest.distanceToSqr(player)) {
                nearest = mob;
            }
        }
        // An empty list is sent once to clear the display, then nothing is sent until a pursuer
        // appears again.
        if (!ids.isEmpty() || SENT_HUNTERS.contains(id)) {
            PacketDistributor.sendToPlayer(player, new RaceTraits.Hunters(ids));
            if (ids.isEmpty()) {
                SENT_HUNTERS.remove(id);
            } else {
                SENT_HUNTERS.add(id);
            }
        }

        // Now and then, tell where the nearest pursuer is and how far.
        if (nearest != null && player.tickCount % 40 == 0) {
            Vec3 to = nearest.position().subtract(player.position());
            // The look vector uses yaw only, so pitch never changes the direction word. For
            // example, facing south (+z) with a mob at (-5, 0, 0), ahead is 0 and side is 5, which
            // reads "right".
            Vec3 look = Vec3.directionFromRotation(0, player.getYRot());
            double ahead = to.x * look.x + to.z * look.z;
            double side = to.x * -look.z + to.z * look.x;
            String where = Math.abs(ahead) > Math.abs(side) ? (ahead > 0 ? "ahead" : "behind")
                    : (side > 0 ? "right" : "left");
            player.displayClientMessage(Component.translatable("race.onepiece.voice_hunted",
                    Component.translatable("race.onepiece.voice_" + where), (int) to.length()), true);
        }
    }

    /** Awakened Three-Eyes hear a creature by sneaking and using it with an empty hand. */
    private static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the main hand is handled, so one click gives one line.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getHand() != InteractionHand.MAIN_HAND
                || !player.isShiftKeyDown() || !player.getMainHandItem().isEmpty() || !awakened(player)
                || !(event.getTarget() instanceof LivingEntity creature) || creature instanceof Player) {
            return;
        }
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(creature.getType());
        // Counts are keyed by "namespace:path"; null means the type has no lines of its own.
        Integer own = VoiceLines.COUNTS.get(type.toString());
        // Hurt creatures, own pets and babies sometimes speak their mood instead.
        boolean mood = creature.getHealth() < creature.getMaxHealth() / 2.0f
                || (creature instanceof TamableAnimal pet && pet.isTame() && pet.isOwnedBy(player))
                || creature.isBaby();
        // With a mood present, the creature's own line still wins 3 times in 5, when nextInt(5)
        // gives 2, 3 or 4. The count must be positive for nextInt(own).
        if (own != null && (!mood || player.getRandom().nextInt(5) >= 2)) {
            // A line of the creature's own type.
            player.sendSystemMessage(Component.translatable("race.onepiece.voice_says",
                    creature.getDisplayName(), Component.translatable("race.onepiece.voice.mob."
                            + type.getNamespace() + "." + type.getPath() + "."
                            + player.getRandom().nextInt(own)))
                    .withStyle(s -> s.withItalic(true).withColor(0xB8A8E0)));
            // Cancelling with SUCCESS keeps the usual interaction with the creature from also
            // running.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // The first match wins, so a hurt hostile reads "hostile" and a tame pet of someone else
        // reads "someones".
        String kind = creature instanceof Enemy ? "hostile"
                : creature.getHealth() < creature.getMaxHealth() / 2.0f ? "hurt"
                : creature instanceof TamableAnimal pet && pet.isTame() ? (pet.isOwnedBy(player) ? "yours" : "someones")
                : creature.isBaby() ? "baby"
                : creature instanceof WaterAnimal ? "sea"
                : creature instanceof AbstractVillager ? "villager"
                : creature instanceof Animal animal && animal.canFallInLove() ? "hungry" : "calm";
        // Each kind has three lines, numbered 0 to 2.
        int n = player.getRandom().nextInt(3);
        // Shown in italic pale violet.
        player.sendSystemMessage(Component.translatable("race.onepiece.voice_says",
                creature.getDisplayName(), Component.translatable("race.onepiece.voice." + kind + "." + n))
                .withStyle(s -> s.withItalic(true).withColor(0xB8A8E0)));
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
