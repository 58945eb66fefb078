/*
 * Keeps each player's profile as a data attachment that is copied on death and serves as the
 * server end of four network payloads. register must be called with the mod event bus: it
 * registers the attachment and the payload handlers, and adds game-bus listeners that push a full
 * Sync on login and respawn and pay kill rewards. Choice packets from the client run on the main
 * thread, are checked against the profile's pending-choice flags, applied, and answered with a
 * Sync. Every bounty or merit gain goes through reward, which credits bounty for wanted
 * affiliations and merit for the rest.
 */
package net.cynelix.profile;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.cynelix.client.ProfileClient;

/** Server authority: attachment registration, sync, choice handling, bounty/merit rules, kill rewards. */
public final class ProfileServer {
    private ProfileServer() {
    }

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "onepiece");
    /**
     * serializable saves the profile with ProfileData's own NBT form, and copyOnDeath carries it
     * onto the respawned player.
     */
    public static final Supplier<AttachmentType<ProfileData>> PROFILE = ATTACHMENTS.register("profile", () -> AttachmentType.serializable(ProfileData::new).copyOnDeath().build());

    /**
     * Scales bounty amounts; merit for a player kill also divides the victim's bounty by it.
     */
    private static final long MILLION = 1_000_000L;

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("onepiece", path);
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);

        modEventBus.addListener((RegisterPayloadHandlersEvent e) -> {
            // The four payloads below are registered under the version string "1".
            PayloadRegistrar registrar = e.registrar("1");
            registrar.playToClient(Sync.TYPE, Sync.CODEC, (payload, ctx) ->
                    ctx.enqueueWork(() -> {
                        ProfileClient.handle(payload);
                    }));
            registrar.playToServer(Choose.TYPE, Choose.CODEC, (payload, ctx) ->
                    ctx.enqueueWork(() -> {
                        // Packets whose sender is not a ServerPlayer are ignored.
                        if (ctx.player() instanceof ServerPlayer sp) {
                            choose(sp, payload);
                        }
                    }));
            registrar.playToServer(ChooseMink.TYPE, ChooseMink.CODEC, (payload, ctx) ->
                    ctx.enqueueWork(() -> {
                        if (ctx.player() instanceof ServerPlayer sp) {
                            chooseMink(sp, payload);
                        }
                    }));
            registrar.playToServer(ChooseOrigin.TYPE, ChooseOrigin.CODEC, (payload, ctx) ->
                    ctx.enqueueWork(() -> {
                        if (ctx.player() instanceof ServerPlayer sp) {
                            chooseOrigin(sp, payload);
                        }
                    }));
        });

        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) {
                sync(sp);
            }
        });
        // The respawned player gets a fresh Sync of the profile that copyOnDeath carried over.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) {
                sync(sp);
            }
        });

        NeoForge.EVENT_BUS.addListener(ProfileServer::onDeath);
    }

    public static ProfileData get(Player player) {
        return player.getData(PROFILE);
    }

    // ---- Sync ----

    public static void sync(ServerPlayer player) {
        ProfileData data = get(player);
        // The boolean is true while any of the three choices (race and affiliation, mink species,
        // origin) is still pending.
        PacketDistributor.sendToPlayer(player, new Sync(data.serializeNBT(player.registryAccess()),
                data.needsChoice() || data.needsMinkChoice() || data.needsOriginChoice()));
    }

    // ---- Race/affiliation choice ----

    private static void choose(ServerPlayer player, Choose choice) {
        ProfileData data = get(player);
        // Once race and affiliation are set, further Choose packets are dropped without a reply,
        // so they cannot overwrite the choice.
        if (!data.needsChoice()) return;
        Race race = Race.byId(choice.race());
        Affiliation affiliation = Affiliation.byId(choice.affiliation());
        // An unknown race or affiliation id (byId gives null) or a pair the affiliation does not
        // allow is refused; the Sync still carries the choose flag, so the client knows a choice
        // is pending.
        if (race == null || affiliation == null || !affiliation.allows(race)) {
            sync(player); // reject; the client still needs a choice
            return;
        }
        data.setRace(race);
        data.setAffiliation(affiliation);
        player.sendSystemMessage(Component.translatable("profile.onepiece.chosen", race.displayName(), affiliation.displayName()));
        player.level().playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS, 0.8f, 1.0f);
        sync(player);
    }

    // ---- Mink species choice ----
    private static void chooseMink(ServerPlayer player, ChooseMink choice) {
        ProfileData data = get(player);
        MinkSpecies species = MinkSpecies.byId(choice.species());
        // Unlike choose, a mink packet with no pending mink choice or an unknown species still
        // gets a Sync reply.
        if (!data.needsMinkChoice() || species == null) {
            sync(player);
            return;
        }
        data.setMink(species, choice.hairFur());
        // Runs after the species is stored, and RaceTraits.update runs after the client has been
        // synced.
        RacePowers.newAnimal(player);
        player.sendSystemMessage(Component.translatable("profile.onepiece.mink_chosen", species.displayName()));
        player.level().playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS, 0.8f, 1.2f);
        sync(player);
        RaceTraits.update(player, true);
    }

    // ---- Origin choice ----
    private static void chooseOrigin(ServerPlayer player, ChooseOrigin choice) {
        ProfileData data = get(player);
        Origin origin = Origin.byId(choice.origin());
        if (!data.needsOriginChoice() || origin == null) {
            sync(player);
            return;
        }
        data.setOrigin(origin);
        player.sendSystemMessage(Component.translatable("profile.onepiece.origin_chosen", origin.displayName()));
        player.level().playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS, 0.8f, 1.1f);
        sync(player);
        RaceTraits.update(player, true);
    }

    // ---- Rewards ----

    private static void reward(ServerPlayer player, long bounty, int merit) {
        ProfileData data = get(player);
        // A player with no affiliation yet gets nothing and no Sync.
        if (data.affiliation() == null) return;
        // Only one currency moves per call: a wanted affiliation adds the bounty amount, any other
        // adds the merit amount. A non-positive amount for the chosen side returns before the
        // Sync.
        if (data.affiliation().wanted()) {
            if (bounty <= 0) return;
            data.setBounty(data.bounty() + bounty);
            player.displayClientMessage(Component.translatable("profile.onepiece.bounty_up",
                    "฿" + ProfileData.berries(data.bounty())), true);
            player.level().playSound(null, player.blockPosition(), SoundEvents.BELL_BLOCK,
                    SoundSource.PLAYERS, 0.6f, 0.8f);
        } else {
            if (merit <= 0) return;
            Component before = data.rank();
            data.setMerit(data.merit() + merit);
            // Ranks are compared by their resolved strings, so a promotion is announced only when
            // the merit gain changes the displayed rank.
            if (!data.rank().getString().equals(before.getString())) {
                player.displayClientMessage(Component.translatable("profile.onepiece.promoted",
                        data.rank()), true);
                player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                        SoundSource.PLAYERS, 0.6f, 0.9f);
            }
        }
        // Reached only when bounty or merit actually changed.
        sync(player);
    }

    /**
     * Kill rewards: player kills pay according to the victim's bounty, boss mobs pay a fixed large reward.
     */
    private static void onDeath(LivingDeathEvent event) {
        // Only deaths caused by a server player pay out, and a player who kills himself gets
        // nothing.
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        LivingEntity victim = event.getEntity();
        if (victim == killer) return;

        // Each of these four boss types pays the same fixed 30M bounty or 30 merit, whatever the
        // killer's affiliation.
        if (victim instanceof EnderDragon || victim instanceof WitherBoss
                || victim instanceof Warden || victim instanceof ElderGuardian) {
            reward(killer, 30_000_000L, 30);
            return;
        }
        if (victim instanceof ServerPlayer vp) {
            ProfileData vd = get(vp);
            // The bounty is a tenth of the victim's bounty with a 5M floor, plus 5M if the victim
            // is a Marine. A victim with 120M gives 12M, and 3M gives 5M. The merit is 5 plus the
            // victim's bounty in whole millions, capped at 100: 120M gives 105 and 3M gives 8. It
            // is 0 for victims who are not wanted, so killing them gives a non-wanted killer
            // nothing.
            long bounty = Math.max(5 * MILLION, vd.bounty() / 10);
            if (vd.affiliation() == Affiliation.MARINE) bounty += 5 * MILLION;
            int merit = (vd.affiliation() != null && vd.affiliation().wanted())
                    ? 5 + (int) Math.min(100, vd.bounty() / MILLION) : 0;
            reward(killer, bounty, merit);
        }
        // Ordinary mobs pay nothing.
    }

    // ---- Story-boss tracking ("onepiece_bosses" marks) ----
    public static boolean beat(ServerPlayer player, String boss) {
        // A missing compound yields an empty tag and getBoolean then yields false, so a player
        // with no marks has beaten no boss.
        return player.getPersistentData().getCompound("PlayerPersisted").getCompound("onepiece_bosses").getBoolean(boss);
    }

    /** Rewards a story boss kill once and marks the boss beaten (idempotent by boss id). */
    public static void bossDefeated(ServerPlayer player, String boss, long bounty, int merit) {
        CompoundTag root = player.getPersistentData();
        // getCompound returns a new empty tag when the key is absent, so both tags are put back
        // below to make sure the mark is stored in the player's persistent data.
        CompoundTag pp = root.getCompound("PlayerPersisted");
        CompoundTag bosses = pp.getCompound("onepiece_bosses");
        // The mark is checked and set before reward is called, so a second call for the same boss
        // id pays nothing, even when the first call paid nothing because the player had no
        // affiliation.
        if (bosses.getBoolean(boss)) return;
        bosses.putBoolean(boss, true);
        pp.put("onepiece_bosses", bosses);
        root.put("PlayerPersisted", pp);
        reward(player, bounty, merit);
    }

    /** Knockout reward: +2M bounty or +3 merit. */
    public static void onKnockout(ServerPlayer attacker) {
        // Same amount for every knockout: 2M bounty for a wanted attacker, 3 merit otherwise.
        reward(attacker, 2 * MILLION, 3);
    }

    /** Level-up reward: one million bounty or one merit per level. */
    public static void onLevelUp(ServerPlayer player, int level) {
        // level is passed as the amount, so reaching level 4 pays 4M bounty or 4 merit. A level of
        // zero or below pays nothing because reward drops non-positive amounts.
        reward(player, 1 * MILLION * level, level);
    }

    /**
     * Server-to-client payload carrying the whole serialized profile and the pending-choice flag
     * that sync computes.
     */
    public record Sync(CompoundTag data, boolean choose) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(ProfileServer.id("profile_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, Sync::data,
                ByteBufCodecs.BOOL, Sync::choose,
                Sync::new);
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client request carrying race and affiliation ids as strings, resolved on the server with
     * byId.
     */
    public record Choose(String race, String affiliation) implements CustomPacketPayload {
        public static final Type<Choose> TYPE = new Type<>(ProfileServer.id("profile_choose"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Choose> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Choose::race,
                ByteBufCodecs.STRING_UTF8, Choose::affiliation,
                Choose::new);
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * hairFur is passed to setMink along with the species.
     */
    public record ChooseMink(String species, boolean hairFur) implements CustomPacketPayload {
        public static final Type<ChooseMink> TYPE = new Type<>(ProfileServer.id("profile_choose_mink"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ChooseMink> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ChooseMink::species,
                ByteBufCodecs.BOOL, ChooseMink::hairFur,
                ChooseMink::new);
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client request naming an origin by id, resolved with Origin.byId.
     */
    public record ChooseOrigin(String origin) implements CustomPacketPayload {
        public static final Type<ChooseOrigin> TYPE = new Type<>(ProfileServer.id("profile_choose_origin"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ChooseOrigin> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ChooseOrigin::origin,
                ChooseOrigin::new);
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
