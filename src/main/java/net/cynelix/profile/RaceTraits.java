package net.cynelix.profile;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.cynelix.client.RaceClient;
import net.cynelix.fruit.DevilFruit;
import net.cynelix.fruit.FruitServer;
import net.cynelix.haki.HakiType;

/**
 * Applies a character's race to the body: size, attributes, race powers and the packets that sync them.
 *
 * <p>The attribute modifiers are re-checked once a second, so they follow any change of race or form.
 */
public final class RaceTraits {
    /** Extra size an awakened (Sulong) body gains, relative to its race height. */
    public static final double SULONG_GROWTH = 0.25;

    /** Height of a Fishman, in metres. */
    public static final float FISHMAN_HEIGHT = 2.5f;
    /** Height of a Lunarian, in metres. */
    public static final float LUNARIAN_HEIGHT = 3.5f;
    /** Height of a Buccaneer, in metres. */
    public static final float BUCCANEER_HEIGHT = 3.97f;
    /** Height of a Dwarf, in metres. */
    public static final float DWARF_HEIGHT = 0.6f;

    /** The widest a player's bounding box may be, scale included. */
    public static final float MAX_WIDTH = 0.9f;

    public static final float LONG_LEG = 1.75f;
    public static final float LONG_LEG_EXTRA = 0.52734375f;
    /** Extra interaction reach of a Long Arm. */
    public static final float LONG_ARM = 1.5f;

    private RaceTraits() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("onepiece", path);
    }

    /**
     * Their race, read from whichever side this is.
     *
     * <p>The server reads the profile; the client answers through {@link #clientRace}, which the client half
     * installs so that this class does not load client classes on a server.
     */
    public static Race race(Player player) {
        // Until the client half installs clientRace, the client side gets null, which callers like
        // hakiRate treat as no race.
        return player.level().isClientSide
            ? clientRace.apply(player)
            : ProfileServer.get(player).race();
    }

    /** The client's answer, installed from {@code RaceClient}. */
    public static Function<Player, Race> clientRace = p -> null;

    /** Registers the race payloads and the game event listeners. */
    public static void register(IEventBus modEventBus) {
        // Both sides must register these payloads under the same version string. Work is enqueued
        // so it runs on the main thread rather than the network thread.
        modEventBus.addListener((RegisterPayloadHandlersEvent event) -> {
            PayloadRegistrar registrar = event.registrar("1");
            registrar.playToClient(RaceSync.TYPE, RaceSync.CODEC,
                (payload, context) -> context.enqueueWork(() -> RaceClient.handle(payload)));
            registrar.playToServer(CalmSulong.TYPE, CalmSulong.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Only a server player may calm or toggle; other senders are ignored.
                    if (context.player() instanceof ServerPlayer player) RacePowers.calm(player);
                }));
            registrar.playToServer(ToggleElectro.TYPE, ToggleElectro.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) RacePowers.toggleElectro(player);
                }));
            registrar.playToServer(ToggleFlame.TYPE, ToggleFlame.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) RacePowers.toggleFlame(player);
                }));
            registrar.playToClient(Hunters.TYPE, Hunters.CODEC,
                (payload, context) -> context.enqueueWork(() -> RaceClient.hunters(payload.ids())));
        });

        NeoForge.EVENT_BUS.addListener(RaceTraits::onTick);
        // Cap a player's width, keeping height and eye height, so large scales do not produce an oversized box.
        NeoForge.EVENT_BUS.addListener(
            (EntityEvent.Size e) -> {
                if (!(e.getEntity() instanceof Player)) return;
                EntityDimensions d = e.getNewSize();
                // The stock player is 0.6 wide, so scales above 1.5 are capped. A Lunarian at 3.5
                // / 1.8 ≈ 1.944 would be ≈ 1.167 wide and becomes 0.9.
                if (d.width() > MAX_WIDTH)
                    e.setNewSize(EntityDimensions.scalable(MAX_WIDTH, d.height()).withEyeHeight(d.eyeHeight()));
            });
        NeoForge.EVENT_BUS.addListener(RaceTraits::onDamage);
        // A winged race gliding without an elytra cannot boost with fireworks.
        NeoForge.EVENT_BUS.addListener(
            (PlayerInteractEvent.RightClickItem e) -> {
                Player player = e.getEntity();
                // Firework use is blocked only for a winged race gliding without a chest item that
                // can elytra-fly.
                if (!e.getItemStack().is(Items.FIREWORK_ROCKET) || !player.isFallFlying()) return;
                if (!winged(race(player))) return;
                if (!player.getItemBySlot(EquipmentSlot.CHEST).canElytraFly(player)) {
                    e.setCanceled(true);
                    e.setCancellationResult(InteractionResult.FAIL);
                }
            });
        RacePowers.register();
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) update(player, true);
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) update(player, true);
        });
        // When a player starts tracking another, send them that player's race state.
        NeoForge.EVENT_BUS.addListener(
            (PlayerEvent.StartTracking e) -> {
                // Only players carry race state, so tracking any other entity sends nothing.
                if (!(e.getTarget() instanceof ServerPlayer target)) return;
                if (e.getEntity() instanceof ServerPlayer watcher)
                    PacketDistributor.sendToPlayer(watcher, sync(target));
            });
    }

    /** Everything a client needs to know about this player's race, in one packet. */
    private static RaceSync sync(ServerPlayer player) {
        ProfileData data = ProfileServer.get(player);
        Race race = data.race();
        // A Mink also sends its species, with "+hair" when it has hair fur.
        String look = race == Race.MINK && data.minkSpecies() != null
            ? data.minkSpecies().id() + (data.hairFur() ? "+hair" : "") : "";
        // A missing race is sent as an empty string; look is empty unless this is a Mink with a
        // species.
        return new RaceSync(player.getId(), race == null ? "" : race.id(), RacePowers.flags(player), look);
    }

    /** Their race, handed to the client that renders them. */
    public record RaceSync(int entityId, String race, int flags, String look) implements CustomPacketPayload {
        public static final Type<RaceSync> TYPE = new Type<>(id("race_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RaceSync> CODEC =
            StreamCodec.composite(
                ByteBufCodecs.VAR_INT, RaceSync::entityId,
                ByteBufCodecs.STRING_UTF8, RaceSync::race,
                ByteBufCodecs.VAR_INT, RaceSync::flags,
                ByteBufCodecs.STRING_UTF8, RaceSync::look,
                RaceSync::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client request to calm the Sulong form. */
    public record CalmSulong() implements CustomPacketPayload {
        public static final Type<CalmSulong> TYPE = new Type<>(id("calm_sulong"));
        /**
         * A unit codec writes no bytes and always decodes to the same instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, CalmSulong> CODEC =
            StreamCodec.unit(new CalmSulong());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client request to toggle a Mink's Electro. */
    public record ToggleElectro() implements CustomPacketPayload {
        public static final Type<ToggleElectro> TYPE = new Type<>(id("toggle_electro"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleElectro> CODEC =
            StreamCodec.unit(new ToggleElectro());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client request to toggle a Lunarian's flame. */
    public record ToggleFlame() implements CustomPacketPayload {
        public static final Type<ToggleFlame> TYPE = new Type<>(id("toggle_flame"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleFlame> CODEC =
            StreamCodec.unit(new ToggleFlame());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Entity ids sent to the client for {@code RaceClient.hunters}. */
    public record Hunters(List<Integer> ids) implements CustomPacketPayload {
        public static final Type<Hunters> TYPE = new Type<>(id("hunters"));
        /**
         * The ids are sent as a var-int list.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Hunters> CODEC =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list())
                .map(Hunters::new, Hunters::ids).cast();

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** How fast a race trains the given kind of Haki. */
    public static float hakiRate(Player player, HakiType type) {
        Race race = race(player);
        if (race == null) return 1f;
        // A null race is handled before the switch, because switching on a null enum throws.
        return switch (race) {
            // Humans train every kind 25% faster.
            case HUMAN       -> 1.25f;
            // Skypieans train Observation faster.
            case SKYPIEAN    -> type == HakiType.OBSERVATION ? 1.5f : 1f;
            // Three Eyes train Observation fastest.
            case THREE_EYE   -> type == HakiType.OBSERVATION ? 2f : 1f;
            default          -> 1f;
        };
    }

    /**
     * Scales the hits an Observation training needs: a Skypiean needs three quarters of them, a Three Eye half.
     */
    public static int observationTraining(Player player, int hits) {
        Race race = race(player);
        // Multiplying before dividing keeps the rounding to one step. For example, 10 hits become
        // 30 / 4 = 7, and 10 / 2 = 5 for a Three Eye.
        if (race == Race.SKYPIEAN) return hits * 3 / 4;
        if (race == Race.THREE_EYE) return hits / 2;
        return hits;
    }

    private static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // This runs only on the server, so the profile is read directly rather than through
        // race().
        Race race = ProfileServer.get(player).race();

        // A Fishman does not run out of air underwater.
        if (race == Race.FISHMAN && player.isEyeInFluid(FluidTags.WATER))
            player.setAirSupply(player.getMaxAirSupply());

        // Race powers tick every tick; only the modifier check and Mink effects wait for the
        // once-a-second gate.
        RacePowers.tick(player, race);
        // The attribute modifiers are only re-checked once a second.
        if (player.tickCount % 20 != 0) return;
        update(player, false);
        // Everything below applies to Minks only.
        if (race != Race.MINK) return;

        // A fed Mink slowly regenerates.
        if (player.tickCount % 60 == 0
            && player.getHealth() < player.getMaxHealth()
            && player.getFoodData().getFoodLevel() >= 7) {
            player.heal(1f);
        }
        // Heat, from fire or a hot biome, slows a Mink.
        boolean hot = player.isOnFire()
            || player.level().getBiome(player.blockPosition()).value().getBaseTemperature() > 1.0f;
        if (hot) {
            // The 40-tick slowness is renewed every 20 ticks. It stays on while hot and runs out
            // within two seconds after cooling.
            player.addEffect(new MobEffectInstance(
                MobEffects.MOVEMENT_SLOWDOWN, 40, 0, true, false, true));
        }
    }

    public static boolean winged(Race race) {
        return race == Race.SKYPIEAN || race == Race.LUNARIAN;
    }

    /**
     * Puts the race's attribute modifiers on, refreshing the dimensions when anything changed and syncing the
     * race when anything changed or {@code announce} is set.
     */
    public static void update(ServerPlayer player, boolean announce) {
        Race race = ProfileServer.get(player).race();
        boolean fruit = FruitServer.get(player).hasAny();
        AttributeModifier.Operation add =
            AttributeModifier.Operation.ADD_VALUE;
        AttributeModifier.Operation mul =
            AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
        boolean changed = false;

        // SCALE is set relative to the stock 1.8 m player.
        MinkSpecies species = race == Race.MINK ? ProfileServer.get(player).minkSpecies() : null;
        // The order decides precedence. The four races come first, then a Wano origin, then a Mink
        // species height, then the stock 1.8 m.
        double height = race == Race.FISHMAN ? FISHMAN_HEIGHT
            : race == Race.LUNARIAN ? LUNARIAN_HEIGHT
            : race == Race.BUCCANEER ? BUCCANEER_HEIGHT
            : race == Race.DWARF ? DWARF_HEIGHT
            : ProfileServer.get(player).origin() == Origin.WANO ? 2.1f
            : species != null ? species.height : 1.8D;
        // SCALE uses ADD_MULTIPLIED_BASE on a base of 1, so the amount is height / 1.8 - 1. A
        // Fishman gets 2.5 / 1.8 - 1 ≈ 0.389 (scale ≈ 1.389) and a Dwarf gets 0.6 / 1.8 - 1 ≈
        // -0.667 (scale ≈ 0.333). At 1.8 m the amount is 0, which removes the modifier.
        changed |= set(player, Attributes.SCALE, "race_scale", height / 1.8D - 1, mul);
        changed |= set(player, Attributes.ATTACK_DAMAGE, "race_strength",
            race == Race.FISHMAN ? 3 : race == Race.MINK ? 1
                : race == Race.LONG_LEG ? 1
                : race == Race.DWARF ? 3
                : race == Race.BUCCANEER ? 5 : 0, add);
        changed |= set(player, Attributes.MAX_HEALTH, "race_body",
            race == Race.BUCCANEER ? 20 : 0, add);
        changed |= set(player, Attributes.KNOCKBACK_RESISTANCE, "race_body",
            race == Race.BUCCANEER ? 0.5 : 0, add);
        // A Fishman swims faster, unless he has eaten a fruit.
        changed |= set(player, NeoForgeMod.SWIM_SPEED, "race_swim",
            race == Race.FISHMAN && !fruit ? 0.35 : 0, mul);
        // The key is per attribute. This and lunarian_speed and sulong_speed need distinct names
        // on MOVEMENT_SPEED, or they would overwrite each other. The same name on different
        // attributes, like race_body or race_reach, does not clash.
        changed |= set(player, Attributes.MOVEMENT_SPEED, "race_speed",
            race == Race.MINK ? 0.1 : race == Race.LONG_LEG ? 0.15 : race == Race.DWARF ? 0.4 : 0, mul);
        // A Lunarian is faster while its flame is off.
        changed |= set(player, Attributes.MOVEMENT_SPEED, "lunarian_speed",
            race == Race.LUNARIAN && !RacePowers.flame(player) ? 0.12 : 0, mul);
        changed |= set(player, Attributes.JUMP_STRENGTH, "race_jump",
            race == Race.MINK ? 0.1 : race == Race.LONG_LEG ? 0.08 : 0, add);
        changed |= set(player, Attributes.SAFE_FALL_DISTANCE, "race_safe_fall",
            race == Race.MINK ? 1 : 0, add);
        // Winged races take no fall damage.
        changed |= set(player, Attributes.FALL_DAMAGE_MULTIPLIER, "race_wings",
            winged(race) ? -1D : 0, mul);
        changed |= set(player, Attributes.ENTITY_INTERACTION_RANGE,
            "race_reach", race == Race.LONG_ARM ? LONG_ARM : 0, add);
        changed |= set(player, Attributes.BLOCK_INTERACTION_RANGE,
            "race_reach", race == Race.LONG_ARM ? LONG_ARM : 0, add);
        changed |= set(player, Attributes.ATTACK_KNOCKBACK, "race_swing",
            race == Race.LONG_ARM ? 0.5 : 0, add);
        changed |= set(player, Attributes.STEP_HEIGHT, "race_stride",
            race == Race.LONG_LEG ? 0.5 : 0, add);

        // Sulong makes the body bigger, stronger and faster; the growth is scaled by the race height.
        boolean sulong = RacePowers.sulong(player);
        // This adds to the same base as race_scale. A Fishman gets 0.25 × 2.5 / 1.8 ≈ 0.347, so
        // the scale becomes 1 + 0.389 + 0.347 ≈ 1.736 and the height 1.8 × 1.736 = 3.125 m, which
        // is 25% over 2.5 m.
        changed |= set(player, Attributes.SCALE, "sulong_size", sulong ? SULONG_GROWTH * height / 1.8D : 0, mul);
        changed |= set(player, Attributes.ATTACK_DAMAGE, "sulong_strength", sulong ? 3 : 0, add);
        changed |= set(player, Attributes.MOVEMENT_SPEED, "sulong_speed", sulong ? 0.2 : 0, mul);

        // The bounding box is recomputed only from the new scale; without this call it keeps its
        // old size.
        if (changed) {
            player.refreshDimensions();
        }
        // announce forces a sync even when no modifier moved, as on respawn and dimension change.
        if (changed || announce) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, sync(player));
        }
    }

    /** Add, change, or take away a modifier, reporting whether anything actually moved. */
    private static boolean set(
        ServerPlayer player,
        Holder<Attribute> attribute,
        String name,
        double amount,
        AttributeModifier.Operation op
    ) {
        AttributeInstance instance = player.getAttribute(attribute);
        // A player without the attribute is left unchanged and reports no change.
        if (instance == null) return false;
        ResourceLocation key = id(name);
        var current = instance.getModifier(key);
        // A zero amount removes the modifier. This is how a change of race or form drops the old
        // bonuses: every modifier is set on every check, with 0 for races it does not apply to.
        if (amount == 0) {
            if (current == null) return false;
            instance.removeModifier(key);
            return true;
        }
        // An unchanged modifier returns false, so an idle player causes no dimension refresh and
        // no packet.
        if (current != null && current.amount() == amount && current.operation() == op) {
            return false;
        }
        instance.addOrUpdateTransientModifier(
            new AttributeModifier(key, amount, op));
        return true;
    }

    /** Slows and weakens the target for three seconds; stronger when the attacker is in Sulong. */
    static void shock(LivingEntity target, ServerPlayer from, boolean sulong) {
        // An amplifier of 2 is level III; 60 ticks is three seconds.
        int amp = sulong ? 2 : 0;
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, amp, false, true, true), from);
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, amp, false, true, true), from);
    }

    /** Whether the stack is a sword, by tag or by item class. */
    public static boolean isSword(ItemStack stack) {
        return stack.is(ItemTags.SWORDS) || stack.getItem() instanceof SwordItem;
    }

    private static void onDamage(LivingIncomingDamageEvent event) {
        // A Wano player's direct sword hits deal 20% more.
        if (event.getSource().getEntity() instanceof ServerPlayer swordsman
            && event.getSource().getDirectEntity() == swordsman
            && !FruitServer.abilityHit
            && ProfileServer.get(swordsman).origin() == Origin.WANO
            && isSword(swordsman.getMainHandItem())
        ) {
            event.setAmount(event.getAmount() * 1.2f);
        }
        // The Wano bonus is applied first, so a Wano Mink with Electro gets both.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (event.getSource().getDirectEntity() != player || FruitServer.abilityHit) return;
        if (ProfileServer.get(player).race() != Race.MINK || !RacePowers.electro(player)) return;
        LivingEntity victim = event.getEntity();
        // Electro never shocks the attacker itself, nor a Gum Gum or Rumble Rumble user.
        if (victim == player) return;
        if (victim instanceof Player p
            && FruitServer.get(p).has(DevilFruit.GUM_GUM)) return;
        if (victim instanceof Player p
            && FruitServer.get(p).has(DevilFruit.RUMBLE_RUMBLE)) return;

        // In Sulong the hit also throws an arc.
        boolean sulong = RacePowers.sulong(player);
        // The arc is thrown before the shock effects are applied.
        if (sulong) RacePowers.arc(player, victim);
        shock(victim, player, sulong);
        player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK,
            victim.getX(), victim.getY() + victim.getBbHeight() / 2, victim.getZ(),
            14, victim.getBbWidth() / 2, victim.getBbHeight() / 3, victim.getBbWidth() / 2, 0.15);
        // A null player means everyone nearby hears it, the attacker included.
        player.level().playSound(null, victim.blockPosition(),
            SoundEvents.TRIDENT_THUNDER.value(),
            SoundSource.PLAYERS, 0.35f, 2.0f);
    }
}
