package net.cynelix.haki;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.cynelix.fruit.FruitServer;
import net.cynelix.fruit.RumbleServer;
import net.cynelix.profile.ProfileServer;
import net.cynelix.profile.RaceTraits;

/**
 * The shared core of haki. Observation and Armament are toggled and drain
 * energy every second they are open; Conqueror runs while its key is held,
 * costs energy to start and drains it every tick, and goes on cooldown when
 * it ends. Energy refills once a second while nothing is draining it.
 */
public final class HakiServer {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "onepiece");

    /** All haki, per player. Copied across death so a bloodline survives it. */
    public static final Supplier<AttachmentType<HakiData>> HAKI = ATTACHMENTS.register("haki",
            () -> AttachmentType.serializable(HakiData::new).copyOnDeath().build());

    /** Hits taken before Observation wakes. */
    public static final int OBSERVATION_TRAINING = 100;
    /** Hits taken or dealt hand to hand before Armament wakes. */
    public static final int ARMAMENT_TRAINING = 200;
    /** One chance in this of rolling Conqueror potential on first join. */
    public static final int CONQUEROR_CHANCE = 50;
    /** Energy to draw Conqueror; keeping it up drains energy continuously on top. */
    private static final int CONQUEROR_START_COST = 10;
    /** Ticks an awakened Conqueror holds itself up without draining energy. */
    private static final int CONQUEROR_AWAKENING_TICKS = 80;
    /** Armament level at which strikes start piercing armour. */
    public static final int ARMAMENT_PIERCE_LEVEL = 8;
    /** Fraction of armour a high-leveled Armament strike tears straight through. */
    private static final float ARMAMENT_PIERCE = 0.6f;
    /** Armament level from which projectiles also get the Armament bonus. */
    public static final int ARMAMENT_WEAPON_LEVEL = 6;

    private HakiServer() {}

    public static void register(IEventBus bus) {
        ATTACHMENTS.register(bus);
        NeoForge.EVENT_BUS.addListener(HakiServer::onLogin);
        NeoForge.EVENT_BUS.addListener(HakiServer::onRespawn);
        NeoForge.EVENT_BUS.addListener(HakiServer::onChangeDimension);
        NeoForge.EVENT_BUS.addListener(HakiServer::onStartTracking);
        NeoForge.EVENT_BUS.addListener(HakiServer::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(HakiServer::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(HakiServer::onLogout);
        NeoForge.EVENT_BUS.addListener(PowerLevel::onDeath);
        Unconscious.register();
        HakiRules.register();
    }

    public static HakiData get(Player player) {
        return player.getData(HAKI);
    }

    /** Pushes the full state — own copy for us, visuals for the rest. */
    public static void sync(ServerPlayer player) {
        HakiData haki = get(player);
        PacketDistributor.sendToPlayer(player,
                new HakiNetwork.Sync(haki.serializeNBT(player.registryAccess())));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new HakiNetwork.ArmamentVisual(player.getId(), armamentVisualLevel(haki)));
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        HakiData haki = get(player);
        if (!haki.potentialRolled()) {
            // One chance in CONQUEROR_CHANCE: only a roll of 0 out of 0..49 grants potential.
            haki.setConquerorPotential(player.getRandom().nextInt(CONQUEROR_CHANCE) == 0);
        }
        switchOff(haki); // stale toggles must never resume after a login
        sync(player);
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clears the live toggles so nothing active is saved with the player.
        switchOff(get(event.getEntity()));
    }

    private static void switchOff(HakiData haki) {
        for (HakiType type : HakiType.values()) haki.setActive(type, false);
        haki.setConquerorHeld(false);
        haki.setConquerorForced(0);
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The bloodline itself is carried across death by the attachment. What
        // is dropped is the live state: the will does not rise from the dead.
        if (get(player).isActive(HakiType.CONQUEROR)) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new HakiNetwork.ConquerorVisual(player.getId(), false, conquerorRadius(get(player))));
        }
        get(player).setActive(HakiType.CONQUEROR, false);
        get(player).setUnconscious(0);
        Unconscious.releaseBody(player);
        PowerLevel.applyHealth(player, true); // the new body starts healed
        sync(player);
    }

    private static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    private static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer target)
                || !(event.getEntity() instanceof ServerPlayer viewer)) return;
        HakiData haki = get(target);
        PacketDistributor.sendToPlayer(viewer,
                new HakiNetwork.ArmamentVisual(target.getId(), armamentVisualLevel(haki)));
        if (haki.isActive(HakiType.CONQUEROR)) {
            PacketDistributor.sendToPlayer(viewer, new HakiNetwork.ConquerorVisual(target.getId(), true,
                    conquerorRadius(haki)));
        }
    }

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        HakiData haki = get(player);
        boolean dirty = false;

        Unconscious.tick(player, haki);

        if (player.tickCount % 20 == 0) PowerLevel.applyHealth(player, false);

        // Four times a second, only while Observation is open at level 5 or higher.
        if (player.tickCount % 5 == 0
                && haki.isActive(HakiType.OBSERVATION) && haki.level(HakiType.OBSERVATION) >= 5) {
            PowerSense.sense(player, haki);
        }

        if (haki.conquerorCooldown() > 0) {
            haki.setConquerorCooldown(haki.conquerorCooldown() - 1);
            // The cooldown is synced only on the tick it reaches zero, so the client learns it is
            // ready without a sync every tick.
            if (haki.conquerorCooldown() == 0) dirty = true;
        }

        if (haki.isActive(HakiType.CONQUEROR)) {
            // Awakened by desperation, the will holds itself up for a few
            // seconds before it asks anything of the body.
            if (haki.conquerorForced() > 0) {
                haki.setConquerorForced(haki.conquerorForced() - 1);
            } else {
                // The per-second cost is paid in twentieths each tick, e.g. level 0 costs 15 / 20
                // = 0.75 a tick and level 10 or higher costs 0.3.
                haki.setEnergy(haki.energy()
                        - drainPerSecond(HakiType.CONQUEROR, haki.level(HakiType.CONQUEROR)) / 20f);
            }
            // The forced ticks keep Conqueror up even with the key released or no energy left;
            // after them it needs the key held and energy above zero.
            boolean sustained = player.isAlive() && haki.has(HakiType.CONQUEROR)
                    && (haki.conquerorForced() > 0
                    || (haki.conquerorHeld() && haki.energy() > 0));
            if (!sustained) {
                // The exhausted message shows only when energy ran out, not when the key was
                // released or the forced ticks ended.
                if (haki.energy() <= 0) {
                    player.displayClientMessage(Component.translatable("haki.onepiece.exhausted"), true);
                }
                stopConqueror(player, haki);
            } else {
                if (player.tickCount % 10 == 0) {
                    conquerorPulse(player, haki);
                    PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                            new HakiNetwork.ConquerorVisual(player.getId(), true, conquerorRadius(haki)));
                }
                if (player.tickCount % 20 == 0
                        && haki.addMastery(HakiType.CONQUEROR, 2f * RaceTraits.hakiRate(player, HakiType.CONQUEROR))) {
                    levelUp(player, HakiType.CONQUEROR, haki.rawLevel(HakiType.CONQUEROR));
                }
            }
            // Energy falls every tick while Conqueror is up, so it is synced four times a second
            // to keep the client's bar close.
            if (player.tickCount % 5 == 0) dirty = true;
        }

        if (player.tickCount % 20 == 0) {
            // Once a second: pay for the haki costing energy, or let it come back.
            float drain = 0;
            for (HakiType type : new HakiType[]{HakiType.OBSERVATION, HakiType.ARMAMENT}) {
                // Each open toggle adds its cost to the one bill paid below and earns one mastery
                // point a second.
                if (haki.isActive(type)) {
                    drain += drainPerSecond(type, haki.level(type));
                    if (haki.addMastery(type,
                            1f * RaceTraits.hakiRate(player, type))) {
                        levelUp(player, type, haki.rawLevel(type));
                    }
                }
            }
            if (drain > 0) {
                haki.setEnergy(haki.energy() - drain);
                // Only the toggles stop here; Conqueror pays per tick and stops through its own
                // sustained check.
                if (haki.energy() <= 0) {
                    haki.setActive(HakiType.OBSERVATION, false);
                    haki.setActive(HakiType.ARMAMENT, false);
                    player.displayClientMessage(Component.translatable("haki.onepiece.exhausted"), true);
                }
            } else if (!haki.isActive(HakiType.CONQUEROR)) {
                haki.setEnergy(haki.energy() + 2f + haki.totalLevels() * 0.2f);
            }

            // The will wakes on its own when the body is all but broken and
            // enough hostile mobs are standing around you.
            if (!haki.has(HakiType.CONQUEROR) && haki.conquerorPotential()) {
                checkConquerorAwakening(player, haki);
            }
            // Energy and mastery change every second, so the state is pushed every second.
            dirty = true;
        }

        if (dirty) sync(player);
    }

    /** Energy per second to keep a haki open; the cost falls as its level rises, down to a floor. */
    private static float drainPerSecond(HakiType type, int level) {
        return switch (type) {
            // Each cost reaches its floor near level 10: Observation at 10 (2 - 1.5), Armament at
            // 11 (3 - 2.2), Conqueror at 10 (15 - 9).
            case OBSERVATION -> Math.max(0.5f, 2.0f - 0.15f * level);
            case ARMAMENT -> Math.max(0.8f, 3.0f - 0.20f * level);
            case CONQUEROR -> Math.max(6.0f, 15f - 0.9f * level);
        };
    }

    /**
     * Awakens Conqueror for a player with the potential when they are at a
     * quarter health or less with at least three hostile mobs close by; the
     * will then holds itself up for a moment on its own.
     */
    private static void checkConquerorAwakening(ServerPlayer player, HakiData haki) {
        // Example: with 20 max health, the check runs only at 5 health or less.
        if (player.getHealth() > player.getMaxHealth() * 0.25f) return;
        List<Mob> enemies = player.level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(12), m -> m instanceof Enemy && m.isAlive());
        if (enemies.size() < 3) return;

        haki.setLevel(HakiType.CONQUEROR, 1);
        unlocked(player, HakiType.CONQUEROR);
        haki.setConquerorForced(CONQUEROR_AWAKENING_TICKS);
        // No start cost and no cooldown check on this path; the forced ticks set just above carry
        // it for 80 ticks (four seconds).
        startConqueror(player, haki);
    }

    // ---- the combat half of the discipline --------------------------------

    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity hurt = event.getEntity();
        Entity causer = event.getSource().getEntity();
        // Melee means the causer struck directly; for a projectile the direct entity is the
        // projectile, not the shooter.
        boolean playerMelee = causer instanceof ServerPlayer
                && event.getSource().getDirectEntity() == causer;

        // Being hit by anything living trains Observation and can be answered by it.
        if (hurt instanceof ServerPlayer target
                && causer instanceof LivingEntity attacker && attacker != target) {
            HakiData haki = get(target);

            if (!haki.has(HakiType.OBSERVATION)) {
                haki.addObservationTraining();
                if (haki.observationTraining() >= RaceTraits.observationTraining(target, OBSERVATION_TRAINING)) {
                    haki.setLevel(HakiType.OBSERVATION, 1);
                    unlocked(target, HakiType.OBSERVATION);
                }
            } else if (haki.isActive(HakiType.OBSERVATION) && haki.level(HakiType.OBSERVATION) >= 3) {
                // The chance is 5% at level 3, rising 2% a level, e.g. 19% at level 10, capped at
                // 20% from level 11.
                float chance = Math.min(0.20f, 0.05f + 0.02f * (haki.level(HakiType.OBSERVATION) - 3));
                if (target.getRandom().nextFloat() < chance) {
                    event.setCanceled(true);
                    target.level().playSound(null, target.blockPosition(),
                            SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 1f, 1.4f);
                    target.displayClientMessage(Component.translatable("haki.onepiece.dodged"), true);
                    if (haki.addMastery(HakiType.OBSERVATION,
                            5f * RaceTraits.hakiRate(target, HakiType.OBSERVATION))) {
                        levelUp(target, HakiType.OBSERVATION, haki.rawLevel(HakiType.OBSERVATION));
                    }
                    sync(target);
                    // Returning here skips the rest of the handler, so a dodged hit neither trains
                    // Armament nor gets the attacker's Armament bonus.
                    return;
                }
            }
            // Taking hits also trains Armament until it wakes; once active it cuts the damage.
            if (!haki.has(HakiType.ARMAMENT)) {
                trainArmament(target, haki);
            }
            if (haki.isActive(HakiType.ARMAMENT)) {
                // Cuts 6% a level, e.g. 30% at level 5, capped at 60% from level 10.
                float cut = Math.min(0.60f, 0.06f * haki.level(HakiType.ARMAMENT));
                event.setAmount(event.getAmount() * (1f - cut));
                if (haki.addMastery(HakiType.ARMAMENT,
                        2f * RaceTraits.hakiRate(target, HakiType.ARMAMENT))) {
                    levelUp(target, HakiType.ARMAMENT, haki.rawLevel(HakiType.ARMAMENT));
                }
            }
        }

        // A player's own hand-to-hand hit trains or applies Armament.
        if (playerMelee && causer != hurt) {
            ServerPlayer attacker = (ServerPlayer) causer;
            HakiData haki = get(attacker);
            // Hits dealt and hits taken feed the same counter, so 200 in any mix awakens Armament.
            if (!haki.has(HakiType.ARMAMENT)) {
                trainArmament(attacker, haki);
            } else if (haki.isActive(HakiType.ARMAMENT)
                    && FruitServer.abilityHit) {
                // A devil fruit ability hit: Armament scales it by a percentage
                // instead of adding the flat bonus.
                pierce(event, attacker, haki);
                // No cap on this scaling, e.g. level 10 multiplies ability damage by 1.4.
                event.setAmount(event.getAmount()
                        * (1f + 0.04f * haki.level(HakiType.ARMAMENT)));
                if (haki.addMastery(HakiType.ARMAMENT,
                        1f * RaceTraits.hakiRate(attacker, HakiType.ARMAMENT))) {
                    levelUp(attacker, HakiType.ARMAMENT, haki.rawLevel(HakiType.ARMAMENT));
                }
            } else if (haki.isActive(HakiType.ARMAMENT)) {
                // Plain melee: pierce and add the flat Armament bonus.
                pierce(event, attacker, haki);
                event.setAmount(event.getAmount() + armamentBonus(attacker, event.getSource()));
                if (haki.addMastery(HakiType.ARMAMENT,
                        2f * RaceTraits.hakiRate(attacker, HakiType.ARMAMENT))) {
                    levelUp(attacker, HakiType.ARMAMENT, haki.rawLevel(HakiType.ARMAMENT));
                }
            }
        } else if (causer instanceof ServerPlayer shooter && causer != hurt) {
            float bonus = armamentBonus(shooter, event.getSource());
            if (bonus > 0) {
                event.setAmount(event.getAmount() + bonus);
                HakiData haki = get(shooter);
                if (haki.addMastery(HakiType.ARMAMENT,
                        2f * RaceTraits.hakiRate(shooter, HakiType.ARMAMENT))) {
                    levelUp(shooter, HakiType.ARMAMENT, haki.rawLevel(HakiType.ARMAMENT));
                }
            }
        }
    }

    private static void trainArmament(ServerPlayer player, HakiData haki) {
        haki.addArmamentTraining();
        // Unlike Observation, this threshold is not adjusted by race.
        if (haki.armamentTraining() >= ARMAMENT_TRAINING) {
            haki.setLevel(HakiType.ARMAMENT, 1);
            unlocked(player, HakiType.ARMAMENT);
        }
    }

    /** From level 8 on, Armament strikes ignore part of the target's armour. */
    private static void pierce(LivingIncomingDamageEvent event, ServerPlayer attacker, HakiData haki) {
        if (haki.level(HakiType.ARMAMENT) < ARMAMENT_PIERCE_LEVEL) return;
        // Scales the armour reduction to 40% of its value, e.g. armour that would stop 5 damage
        // now stops 2.
        event.addReductionModifier(DamageContainer.Reduction.ARMOR,
                (container, current) -> current * (1f - ARMAMENT_PIERCE));

        // Armoured targets show the pierce with a clang and particles.
        LivingEntity victim = event.getEntity();
        // The clang and particles play only against targets that have armour.
        if (victim.getArmorValue() > 0 && victim.level() instanceof ServerLevel world) {
            world.playSound(null, victim.blockPosition(), SoundEvents.ZOMBIE_ATTACK_IRON_DOOR,
                    SoundSource.PLAYERS, 0.4f, 1.6f);
            world.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                    victim.getX(), victim.getY() + victim.getBbHeight() * 0.6, victim.getZ(),
                    4, 0.2, 0.2, 0.2, 0.1);
        }
    }

    /** Extra damage Armament adds to a hit from this source, if it counts at all. */
    public static float armamentBonus(ServerPlayer attacker, DamageSource source) {
        HakiData haki = get(attacker);
        if (!haki.isActive(HakiType.ARMAMENT)) return 0;
        boolean melee = source.getDirectEntity() == attacker;
        boolean shot = source.getDirectEntity() instanceof Projectile
                && source.getEntity() == attacker
                && haki.level(HakiType.ARMAMENT) >= ARMAMENT_WEAPON_LEVEL;
        if (!melee && !shot) return 0;
        // Example: level 4 adds 1.5 + 2 = 3.5 damage.
        return 1.5f + 0.5f * haki.level(HakiType.ARMAMENT);
    }

    private static int armamentVisualLevel(HakiData haki) {
        // An active Armament always reports at least 1, since 0 means it is off.
        return haki.isActive(HakiType.ARMAMENT) ? Math.max(1, haki.level(HakiType.ARMAMENT)) : 0;
    }

    // ---- toggles and the Conqueror pulse ----------------------------------

    public static void onKey(ServerPlayer player, HakiType type) {
        HakiData haki = get(player);
        if (haki.unconscious() > 0) return; // you are in no state to call for anything
        if (!haki.has(type)) {
            player.displayClientMessage(
                    Component.translatable("haki.onepiece.not_unlocked", type.displayName()), true);
            return;
        }
        if (type == HakiType.CONQUEROR) return; // Conqueror answers to the held key, not the hotkey
        boolean on = !haki.isActive(type);
        // Energy of 5 is needed only to switch a haki on; switching off always works.
        if (on && haki.energy() < 5) {
            player.displayClientMessage(Component.translatable("haki.onepiece.no_energy"), true);
            return;
        }
        haki.setActive(type, on);
        player.level().playSound(null, player.blockPosition(),
                type == HakiType.ARMAMENT ? SoundEvents.ARMOR_EQUIP_NETHERITE.value()
                        : SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1f, on ? 1f : 0.6f);
        sync(player);
        // Senses at once on switching on rather than waiting up to five ticks for the tick loop.
        if (type == HakiType.OBSERVATION && haki.isActive(type) && haki.level(type) >= 5) {
            PowerSense.sense(player, haki);
        }
    }

    /** Called on press and release of the Conqueror key; a press starts it if allowed. */
    public static void onConquerorHold(ServerPlayer player, boolean down) {
        HakiData haki = get(player);
        // The held flag is stored before any early return, so a release is always recorded; the
        // tick loop reads it to decide whether Conqueror stays up.
        haki.setConquerorHeld(down);
        // A press while Conqueror is already active only marks it held; it is never charged twice.
        if (!down || haki.isActive(HakiType.CONQUEROR) || haki.unconscious() > 0) return;
        if (!haki.has(HakiType.CONQUEROR)) {
            player.displayClientMessage(
                    Component.translatable("haki.onepiece.not_unlocked", HakiType.CONQUEROR.displayName()), true);
            return;
        }
        if (haki.conquerorCooldown() > 0) {
            player.displayClientMessage(Component.translatable("haki.onepiece.cooldown",
                    (haki.conquerorCooldown() + 19) / 20), true);
            return;
        }
        if (haki.energy() < CONQUEROR_START_COST) {
            player.displayClientMessage(Component.translatable("haki.onepiece.no_energy"), true);
            return;
        }
        haki.setEnergy(haki.energy() - CONQUEROR_START_COST);
        startConqueror(player, haki);
    }

    public static float conquerorRadius(HakiData haki) {
        // Example: level 0 or 1 gives a radius of 10 blocks, level 5 gives 18.
        return 8 + 2 * Math.max(1, haki.level(HakiType.CONQUEROR));
    }

    private static void startConqueror(ServerPlayer player, HakiData haki) {
        haki.setActive(HakiType.CONQUEROR, true);
        ServerLevel world = player.serverLevel();
        world.playSound(null, player.blockPosition(), RumbleServer.CONQUEROR_SURGE.get(),
                SoundSource.PLAYERS, 3f, 1f);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new HakiNetwork.ConquerorVisual(player.getId(), true, conquerorRadius(haki)));
        // The first pulse lands at once; later ones come every 10 ticks from the tick loop.
        conquerorPulse(player, haki);
        sync(player);
    }

    /** End an active Conqueror and start its cooldown. */
    static void stopConqueror(ServerPlayer player, HakiData haki) {
        haki.setActive(HakiType.CONQUEROR, false);
        haki.setConquerorForced(0);
        // Example: level 1 waits 188 ticks; from level 12 on the cooldown stays at 60 ticks (three
        // seconds).
        haki.setConquerorCooldown(Math.max(60, 200 - 12 * haki.level(HakiType.CONQUEROR)));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new HakiNetwork.ConquerorVisual(player.getId(), false, conquerorRadius(haki)));
        sync(player);
    }

    /**
     * Presses the Conqueror's will on everything in range: targets with a power
     * level are knocked out, weakened or dazed by how far they are outclassed;
     * the rest are stunned if their health is low enough, otherwise slowed.
     */
    private static void conquerorPulse(ServerPlayer player, HakiData haki) {
        // Level 0 is treated as 1, so a Conqueror without levels still pulses at full minimum
        // strength.
        int level = Math.max(1, haki.level(HakiType.CONQUEROR));
        float radius = conquerorRadius(haki);
        ServerLevel world = player.serverLevel();
        // Example: level 1 dazes for 120 ticks, six seconds.
        int daze = 100 + 20 * level;
        float mine = PowerLevel.of(player);
        // Knockouts are decided once per pulse for the whole world; when they are off, outclassed
        // targets are slowed and weakened instead.
        boolean down = HakiRules.conquerorKnockout(world);

        for (LivingEntity other : world.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius),
                e -> e != player && e.isAlive() && e.distanceToSqr(player) <= radius * radius)) {
            if (PowerLevel.measurable(other)) {
                // The divisor is held at 1 or more, so a power level of zero or below cannot blow
                // the ratio up or divide by zero.
                float ratio = mine / Math.max(1f, PowerLevel.of(other));
                if (ratio >= 2f && down) {
                    // Credit only a player who is not already out, so pulses every half second do
                    // not count the same knockout again.
                    if (other instanceof ServerPlayer target && !Unconscious.isOut(target)) {
                        ProfileServer.onKnockout(player);
                    }
                    Unconscious.knockOut(other, Unconscious.duration(ratio));
                } else if (ratio >= 2f) {
                    int dur = Unconscious.duration(ratio);
                    // The message shows only when the player is not already weakened, so it
                    // appears once rather than on every pulse.
                    if (other instanceof ServerPlayer target && !target.hasEffect(MobEffects.WEAKNESS)) {
                        target.displayClientMessage(Component.translatable("haki.onepiece.overwhelmed"), true);
                    }
                    other.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, dur, 2));
                    other.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, dur, 1));
                } else if (ratio >= 1.3f && other instanceof ServerPlayer target) {
                    if (!target.hasEffect(MobEffects.CONFUSION)) {
                        target.displayClientMessage(Component.translatable("haki.onepiece.overwhelmed"), true);
                    }
                    target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0));
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
                }
            } else if (other.getMaxHealth() <= 20 + 15 * level) {
                other.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, daze, 10));
                other.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, daze, 10));
                other.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, daze, 0));
                // Clears the mob's current target so it stops chasing the Conqueror user.
                if (other instanceof Mob mob) mob.setTarget(null);
            } else {
                other.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 2));
            }
        }
    }

    // ---- fanfare ----------------------------------------------------------

    private static void unlocked(ServerPlayer player, HakiType type) {
        player.connection.send(new ClientboundSetTitleTextPacket(type.displayName()));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("haki.onepiece.awakened")));
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
        player.sendSystemMessage(
                Component.translatable("haki.onepiece.unlocked_" + type.id(), type.displayName()));
        sync(player);
    }

    private static void levelUp(ServerPlayer player, HakiType type, int level) {
        player.displayClientMessage(
                Component.translatable("haki.onepiece.level_up", type.displayName(), level), true);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.2f);
        ProfileServer.onLevelUp(player, level);
    }
}
