package net.cynelix.quest;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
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
import net.cynelix.client.QuestClient;
import net.cynelix.entity.CharacterEntity;
import net.cynelix.entity.ModEntities;
import net.cynelix.profile.ProfileData;
import net.cynelix.profile.ProfileServer;

/**
 * Authority for the quest system. Progress lives on the server in an attachment,
 * only the snapshot it produces crosses the wire, and every change to a quest goes
 * through one of the methods in this class.
 *
 * <p>Story NPCs are {@link CharacterEntity character entities}; talking to one looks
 * the conversation up from the quest registry. A choice sent back by the client is
 * validated server side: the entity really is the quest-giver and the player is
 * within range.</p>
 */
public final class QuestServer {
    private QuestServer() {
    }

    /**
     * The attachment types only exist once register(bus) hooks this into the mod event bus; until
     * then QUESTS cannot be resolved.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "onepiece");

    /** Quest progress, copied to a respawning player. */
    public static final Supplier<AttachmentType<QuestData>> QUESTS =
            ATTACHMENTS.register("quests", () -> AttachmentType.serializable(QuestData::new).copyOnDeath().build());

    /** Farthest you can be from a quest-giver and still talk to them. */
    private static final double TALK_RANGE = 8D;

    /**
     * Takes the mod event bus: attachments and payloads register there, while game events go to
     * NeoForge.EVENT_BUS.
     */
    public static void register(IEventBus bus) {
        ATTACHMENTS.register(bus);
        bus.addListener((final RegisterPayloadHandlersEvent event) -> {
            // Both sides register these payloads under version "1", and the two versions must
            // match for them to be accepted.
            final PayloadRegistrar registrar = event.registrar("1");
            registrar.playToClient(Sync.TYPE, Sync.CODEC,
                    (payload, context) -> context.enqueueWork(() -> QuestClient.handle(payload)));
            registrar.playToClient(Dialogue.TYPE, Dialogue.CODEC,
                    (payload, context) -> context.enqueueWork(() -> QuestClient.open(payload)));
            // Payloads arrive off the main thread, so each handler queues its work onto the game
            // thread. Only a server player can choose.
            registrar.playToServer(Choose.TYPE, Choose.CODEC,
                    (payload, context) -> context.enqueueWork(() -> {
                        if (context.player() instanceof ServerPlayer player) choose(player, payload);
                    }));
        });
        // Login and respawn each push the full record, so a fresh client view matches the server
        // even though the data itself survives death.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) sync(player);
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) sync(player);
        });
        // Defeating something credits any quest step that asked to defeat that type.
        NeoForge.EVENT_BUS.addListener(QuestServer::onDeath);
    }

    /** The server-side progress of a player. */
    public static QuestData get(ServerPlayer player) {
        // The attachment's factory creates an empty QuestData on first access, so this never
        // returns null.
        return player.getData(QUESTS);
    }

    public static void sync(ServerPlayer player) {
        // Sends the whole serialized record rather than a change, and every mutation below calls
        // this.
        PacketDistributor.sendToPlayer(player, new Sync(get(player).serializeNBT(player.registryAccess())));
    }

    /**
     * The {@code count} numbered entries of a block of quest strings, one page per
     * entry ({@code .0}, {@code .1}, ...).
     */
    private static List<Component> lines(String quest, String part, int count) {
        // Builds keys like quest.onepiece.<quest>.offer.0 to .offer.2 for a count of 3. A count of
        // 0 gives an empty list.
        final List<Component> out = new ArrayList<>();
        for (int i = 0; i < count; i++) out.add(Component.translatable("quest.onepiece." + quest + "." + part + "." + i));
        return out;
    }

    /** "Goodbye." - the exit button every conversation ends with. */
    private static Option close() {
        // The empty action does nothing on the server, because choose ignores anything without the
        // "accept:" prefix.
        return new Option(Component.translatable("dialogue.onepiece.goodbye"), "");
    }

    /**
     * Opens the right conversation for a player talking to a key character. Priority
     * order: a completion beat the player is owed first, then a reminder of a quest
     * in progress or the offer of their first open quest, then a standing afterward
     * line, and a flavor line once there is nothing outstanding.
     */
    public static void talk(ServerPlayer player, CharacterEntity npc) {
        final StoryCharacter c = StoryCharacter.get(npc.character());
        // An unknown character id opens no conversation at all.
        if (c == null) return;
        final Component speaker = c.name();

        // A crewmate speaks from their own rotating pool of lines and never offers a quest.
        if (npc.owner() != null) {
            // nextInt throws on a bound of 0, so a character with no crew lines still uses key .0.
            // With crewLines 4 it picks .0 to .3.
            final int n = Math.max(1, c.crewLines());
            final Component line = Component.translatable("crewmate.onepiece." + c.id()
                    + "." + player.getRandom().nextInt(n));
            open(player, npc, speaker, List.of(line), List.of(close()));
            return;
        }

        // The loops below iterate over copies of active, because advance can finish a quest and
        // remove its entry mid-loop.
        final QuestData data = get(player);
        // A recruit stands with you and stops meeting quests.
        if (data.crew.contains(c.id())) return;

        // 1. Talking to this character completes any active step that asked for them.
        for (final Map.Entry<String, int[]> e : List.copyOf(data.active.entrySet())) {
            final Quest q = Quest.get(e.getKey());
            // A quest id missing from the registry is skipped and its entry stays in place.
            if (q == null) continue;
            final Quest.Step step = q.steps().get(e.getValue()[0]);
            if (step.kind() != Quest.Kind.TALK || !step.target().equals(c.id())) continue;
            // The quest-giver's own completion beat, spoken only when this one wraps
            // everything up.
            final boolean last = e.getValue()[0] == q.steps().size() - 1;
            final List<Component> said = q.giver().equals(c.id()) && last
                    ? lines(q.id(), "finish", q.finish()) : List.of();
            // advance increments the very array last was read from, so last has to be computed
            // before this call.
            advance(player, q);
            // With no completion beat, the loop keeps crediting other quests and then falls
            // through to reminders and offers.
            if (!said.isEmpty()) {
                open(player, npc, speaker, said, List.of(close()));
                return;
            }
        }

        // 2. A quest they are giving out right now: remind you of the errand...
        for (final Quest q : Quest.all()) {
            if (!q.giver().equals(c.id())) continue;
            // Checked before isDone, because an active quest is also not done and would otherwise
            // be offered again.
            if (data.isActive(q.id())) {
                open(player, npc, speaker, lines(q.id(), "waiting", q.waiting()), List.of(close()));
                return;
            }
            // 3. ...or offer the first quest they have not taken yet.
            if (!data.isDone(q.id())) {
                // Quest.all() order decides the sequence: a giver offers its first quest not yet
                // done, and later ones wait behind it.
                open(player, npc, speaker, lines(q.id(), "offer", q.offer()),
                        List.of(new Option(Component.translatable("dialogue.onepiece.accept"), "accept:" + q.id()),
                                new Option(Component.translatable("dialogue.onepiece.not_now"), "")));
                return;
            }
        }

        // 4. Everything they give out is done: a standing word, if they have one.
        for (final Quest q : Quest.all()) {
            // The after > 0 check skips quests without standing lines, which would otherwise open
            // with no pages.
            if (q.giver().equals(c.id()) && data.isDone(q.id()) && q.after() > 0) {
                open(player, npc, speaker, lines(q.id(), "after", q.after()), List.of(close()));
                return;
            }
        }

        // 5. Otherwise a random line of their own.
        final int n = Math.max(1, c.idleLines());
        open(player, npc, speaker,
                List.of(Component.translatable("character.onepiece." + c.id() + ".idle." + player.getRandom().nextInt(n))),
                List.of(close()));
    }

    private static void open(ServerPlayer player, Entity npc,
            Component speaker, List<Component> pages, List<Option> options) {
        // The entity id lets the client's Choose reply name the same character.
        PacketDistributor.sendToPlayer(player, new Dialogue(npc.getId(), speaker, pages, options));
    }

    /** An answer from the client, re-validated here before it takes effect. */
    private static void choose(ServerPlayer player, Choose choice) {
        // "Goodbye" and "not now" both send "" and stop here.
        if (!choice.action().startsWith("accept:")) return;
        // getEntity gives null for an id not present in this level, and the instanceof check
        // rejects that too.
        final Entity entity = player.level().getEntity(choice.entity());
        if (!(entity instanceof CharacterEntity npc)) return;
        // The entity must still be in reach.
        if (npc.distanceTo(player) > TALK_RANGE) return;
        final Quest q = Quest.get(choice.action().substring("accept:".length()));
        // The quest's giver must be this entity's character, so an action naming another giver's
        // quest is dropped.
        if (q == null || !q.giver().equals(npc.character())) return;
        start(player, q);
    }

    /** Takes a quest, refusing quests already held or already done. */
    public static void start(ServerPlayer player, Quest q) {
        final QuestData data = get(player);
        // Keeps repeated accepts or /quest start from resetting progress or repeating the
        // messages.
        if (data.isActive(q.id()) || data.isDone(q.id())) return;
        // Layout is {step index, progress count within that step}.
        data.active.put(q.id(), new int[] {0, 0});
        player.sendSystemMessage(Component.translatable("quest.onepiece.started", q.title()).withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(objectiveLine(q, 0, 0));
        player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1F, 0.9F);
        sync(player);
    }

    /** The objective line for a step, with a running count when there is one. */
    private static Component objectiveLine(Quest q, int step, int progress) {
        final Component objective = Component.translatable("quest.onepiece.objective", q.objective(step));
        final int count = q.steps().get(step).count();
        // Only steps counting more than one get a tally, e.g. " (2/5)". The copy is needed because
        // Component as declared cannot be appended to.
        final Component line = count > 1 ? objective.copy().append(" (" + progress + "/" + count + ")") : objective;
        return line.copy().withStyle(ChatFormatting.YELLOW);
    }

    /** Moves a quest to its next step, finishing it when that was the last one. */
    private static void advance(ServerPlayer player, Quest q) {
        final QuestData data = get(player);
        final int[] s = data.active.get(q.id());
        // A quest that is not active has nothing to advance.
        if (s == null) return;
        s[0]++;
        // Progress restarts for each new step.
        s[1] = 0;
        // Going past the last step finishes the quest. finish syncs itself, so that path skips the
        // sync below.
        if (s[0] >= q.steps().size()) {
            finish(player, q);
            return;
        }
        player.sendSystemMessage(objectiveLine(q, s[0], 0));
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6F, 1F);
        sync(player);
    }

    /** Closes a quest out: the completion message, the berries, and any crewmate it recruits. */
    public static void finish(ServerPlayer player, Quest q) {
        final QuestData data = get(player);
        // The entry leaves active even when the quest turns out to be done already.
        data.active.remove(q.id());
        // add returns false for a quest already done, so messages and berries are never granted
        // twice.
        if (!data.done.add(q.id())) return;
        player.sendSystemMessage(Component.translatable("quest.onepiece.complete", q.title())
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.level().playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8F, 1F);
        if (q.berries() > 0) {
            final ProfileData profile = ProfileServer.get(player);
            profile.setPurse(profile.purse() + q.berries());
            player.sendSystemMessage(Component.translatable("quest.onepiece.berries",
                    "\u0e3f" + ProfileData.berries(q.berries())).withStyle(ChatFormatting.YELLOW));
        }
        // The client receives the completed record before the recruit runs.
        sync(player);
        // A null or empty crewmate means the quest recruits no one.
        if (q.crewmate() != null && !q.crewmate().isEmpty()) {
            CrewmateServer.recruit(player, q.crewmate());
        }
    }

    /** Credits a {@code REACH} step for the named place. */
    public static void reached(ServerPlayer player, String place) {
        final QuestData data = get(player);
        for (final Map.Entry<String, int[]> e : List.copyOf(data.active.entrySet())) {
            final Quest q = Quest.get(e.getKey());
            if (q == null) continue;
            final Quest.Step step = q.steps().get(e.getValue()[0]);
            // A REACH step advances at once and never consults its count.
            if (step.kind() == Quest.Kind.REACH && step.target().equals(place)) advance(player, q);
        }
    }

    /** Credits a {@code DEFEAT} step for a defeated entity type. */
    public static void creditDefeat(ServerPlayer player, String type) {
        final QuestData data = get(player);
        for (final Map.Entry<String, int[]> e : List.copyOf(data.active.entrySet())) {
            final Quest q = Quest.get(e.getKey());
            if (q == null) continue;
            final int[] s = e.getValue();
            final Quest.Step step = q.steps().get(s[0]);
            if (step.kind() != Quest.Kind.DEFEAT || !step.target().equals(type)) continue;
            s[1]++;
            // A count of 1 or less advances on the first defeat. A count of 3 advances on the
            // third.
            if (s[1] >= step.count()) advance(player, q);
            else sync(player);
        }
    }

    /** The current step index of a quest. */
    public static int stepOf(ServerPlayer player, Quest q) {
        return get(player).step(q.id());
    }

    private static void onDeath(LivingDeathEvent event) {
        // The source's entity is the one responsible, e.g. the player who fired an arrow, so
        // ranged kills count. Kills by non-players credit nobody.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        final LivingEntity victim = event.getEntity();
        // The key has the form "namespace:path", e.g. "minecraft:zombie", so DEFEAT targets must
        // use that form to match.
        final String type = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).toString();
        final QuestData data = get(player);
        for (final Map.Entry<String, int[]> e : List.copyOf(data.active.entrySet())) {
            final Quest q = Quest.get(e.getKey());
            if (q == null) continue;
            final int[] s = e.getValue();
            final Quest.Step step = q.steps().get(s[0]);
            if (step.kind() != Quest.Kind.DEFEAT || !step.target().equals(type)) continue;
            s[1]++;
            if (s[1] >= step.count()) {
                advance(player, q);
            } else {
                // true puts the tally in the action bar instead of chat.
                player.displayClientMessage(objectiveLine(q, s[0], s[1]), true);
                sync(player);
            }
        }
    }

    /** {@code /quest} for operators - list, start, finish, reset, crew and sample. */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 limits every subcommand to operators.
        dispatcher.register(Commands.literal("quest")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("list")
                        .executes(ctx -> list(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> list(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))))
                .then(questCommand("start", QuestServer::start))
                .then(questCommand("finish", (p, q) -> {
                    // Gives a never-started quest an active entry so finish can close it. finish
                    // still grants nothing for a quest already done.
                    if (!get(p).isActive(q.id())) get(p).active.put(q.id(), new int[] {0, 0});
                    finish(p, q);
                }))
                .then(questCommand("reset", (p, q) -> {
                    get(p).active.remove(q.id());
                    get(p).done.remove(q.id());
                    // Clearing both active and done lets the quest be taken again. Any crew it
                    // recruited stays.
                    sync(p);
                }))
                .then(Commands.literal("crew")
                        .then(crewCommand("add", CrewmateServer::recruit))
                        .then(crewCommand("remove", CrewmateServer::dismiss)))
                .then(Commands.literal("sample")
                        .executes(ctx -> {
                            // Spawns the test quest giver at the operator, facing them.
                            final ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // create returns null when the type cannot be made in this level, and
                            // the command then fails with 0.
                            final CharacterEntity npc = ModEntities.CHARACTER.get().create(p.serverLevel());
                            if (npc == null) return 0;
                            npc.setCharacter(StoryCharacter.TEST_SAILOR, null);
                            // Yaw plus 180 degrees turns it to face the operator.
                            npc.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot() + 180F, 0F);
                            p.serverLevel().addFreshEntity(npc);
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("Spawned the Test Sailor (test quest giver)"), false);
                            return 1;
                        })));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> questCommand(String name,
            BiConsumer<ServerPlayer, Quest> action) {
        // The players selector may match several targets, and the action runs once for each.
        return Commands.literal(name).then(Commands.argument("players", EntityArgument.players())
                .then(Commands.argument("quest", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(Quest.ids(), builder))
                        .executes(ctx -> {
                            // An unknown id fails with 0 before any player is touched.
                            final Quest q = Quest.get(StringArgumentType.getString(ctx, "quest"));
                            if (q == null) {
                                ctx.getSource().sendFailure(Component.literal("Unknown quest"));
                                return 0;
                            }
                            return forPlayers(ctx, p -> action.accept(p, q));
                        })));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> crewCommand(String name,
            BiConsumer<ServerPlayer, String> action) {
        return Commands.literal(name).then(Commands.argument("players", EntityArgument.players())
                .then(Commands.argument("character", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(StoryCharacter.ids(), builder))
                        .executes(ctx -> {
                            final String c = StringArgumentType.getString(ctx, "character");
                            // An unknown character fails with 0 before any player is touched.
                            if (StoryCharacter.get(c) == null) {
                                ctx.getSource().sendFailure(Component.literal("Unknown character"));
                                return 0;
                            }
                            return forPlayers(ctx, p -> action.accept(p, c));
                        })));
    }

    private static int forPlayers(CommandContext<CommandSourceStack> ctx, Consumer<ServerPlayer> action) throws CommandSyntaxException {
        // getPlayers throws when the selector matches nobody, and Brigadier reports that as a
        // command error.
        final var players = EntityArgument.getPlayers(ctx, "players");
        for (final ServerPlayer p : players) action.accept(p);
        ctx.getSource().sendSuccess(() -> Component.literal("Updated the quests of " + players.size() + " player(s)"), true);
        // The command result is the number of players affected.
        return players.size();
    }

    private static int list(CommandSourceStack source, ServerPlayer p) {
        final QuestData data = get(p);
        // Shows raw ids: the active keys, then the done and crew collections.
        source.sendSuccess(() -> Component.literal(p.getGameProfile().getName() + ": active " + data.active.keySet() + ", done " + data.done + ", crew " + data.crew), false);
        return 1;
    }

    private static ResourceLocation id(String path) {
        // Every payload id shares the "onepiece" namespace.
        return ResourceLocation.fromNamespaceAndPath("onepiece", path);
    }

    /** The whole player quest record, for the screen; sent on login, respawn and changes. */
    public record Sync(CompoundTag data) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Sync> TYPE = new CustomPacketPayload.Type<>(id("quest_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC =
                StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, Sync::data, Sync::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** One choice in an opened conversation; the action comes back verbatim if picked. */
    public record Option(Component label, String action) {
        /**
         * The action can be any string, and only choose on the server interprets it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Option> CODEC =
                StreamCodec.composite(ComponentSerialization.STREAM_CODEC, Option::label, ByteBufCodecs.STRING_UTF8, Option::action, Option::new);
    }

    /**
     * Opens a story conversation with a character entity, identified by its entity id.
     * A beat is several {@code pages}, with the {@code options} to choose from.
     */
    public record Dialogue(int entity, Component speaker, List<Component> pages, List<Option> options) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Dialogue> TYPE = new CustomPacketPayload.Type<>(id("quest_dialogue"));
        /**
         * Field order here is the wire order, and both sides must use the same codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Dialogue> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Dialogue::entity,
                ComponentSerialization.STREAM_CODEC, Dialogue::speaker,
                ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), Dialogue::pages,
                Option.CODEC.apply(ByteBufCodecs.list()), Dialogue::options,
                Dialogue::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** The player picking an option; validated against the entity's real quest. */
    public record Choose(int entity, String action) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Choose> TYPE = new CustomPacketPayload.Type<>(id("quest_choose"));
        /**
         * entity is a numeric entity id, only meaningful within the level the player is in.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Choose> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, Choose::entity, ByteBufCodecs.STRING_UTF8, Choose::action, Choose::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
