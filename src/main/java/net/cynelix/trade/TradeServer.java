/*
 * Runs the berries commands and player-to-player trades on the server. register adds the trade
 * menu type, the two payloads (State to clients, Action to the server) and game-bus listeners for
 * ticks, logout and death; registerCommands adds /berries and /trade. A trade starts as an entry
 * in REQUESTS, keyed by target and then requester and holding an expiry game time. accept turns
 * that entry into a TradeSession in SESSIONS and opens TradeMenu for both players. Action packets
 * are routed to the sender's session, and a session removes itself through ended when it completes
 * or cancels.
 */
package net.cynelix.trade;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.cynelix.client.TradeScreen;
import net.cynelix.profile.ProfileData;
import net.cynelix.profile.ProfileServer;

/**
 * Berries, and trades between captains. One server-side session per pair of
 * traders.
 */
public final class TradeServer {
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "onepiece");
    /**
     * The menu type built by IMenuTypeExtension.create takes its client-side data from the extra
     * buffer that open writes, which holds the partner's UUID and then the name.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<TradeMenu>> MENU =
            MENUS.register("trade", () -> IMenuTypeExtension.create(TradeMenu::new));

    /** How long an unanswered trade request survives: one minute. */
    private static final long REQUEST_TICKS = 20L * 60L;
    /** Target to requester to expiry, server side. */
    private static final Map<UUID, Map<UUID, Long>> REQUESTS = new HashMap<>();
    /**
     * Every lookup scans this list in order. request and accept both check sessionOf before
     * creating a session, which keeps each player in at most one session.
     */
    private static final List<TradeSession> SESSIONS = new ArrayList<>();

    private TradeServer() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("onepiece", path);
    }

    /**
     * Needs the mod event bus for the menu registry and payload handlers, while the tick, logout
     * and death listeners go on the global NeoForge bus.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
        modEventBus.addListener((final RegisterPayloadHandlersEvent event) -> {
            // Both payload types are registered under version string "1".
            PayloadRegistrar registrar = event.registrar("1");
            registrar.playToClient(State.TYPE, State.CODEC,
                    (payload, context) -> context.enqueueWork(() -> TradeScreen.handle(payload)));
            registrar.playToServer(Action.TYPE, Action.CODEC,
                    (payload, context) -> context.enqueueWork(() -> {
                        // Only a ServerPlayer sender reaches act; act itself ignores players who
                        // are not in a session.
                        if (context.player() instanceof ServerPlayer player) {
                            act(player, payload);
                        }
                    }));
        });
        NeoForge.EVENT_BUS.addListener((final ServerTickEvent.Post event) -> {
            // Loops over a snapshot, so a session changing SESSIONS during its tick would not
            // disturb the loop.
            for (TradeSession s : List.copyOf(SESSIONS)) {
                s.tick();
            }
        });
        NeoForge.EVENT_BUS.addListener((final PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer p) {
                // leave drops requests aimed at the player and cancels any session, which returns
                // the offered items.
                leave(p);
            }
        });
        NeoForge.EVENT_BUS.addListener((final LivingDeathEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer p) {
                leave(p);
            }
        });
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("berries")
                .executes(ctx -> {
                    // Throws for non-player sources such as the console, which Brigadier reports
                    // as a command error.
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    long purse = ProfileServer.get(p).purse();
                    ctx.getSource().sendSuccess(() -> Component.translatable(
                            "berries.onepiece.purse", "\u0e3f" + ProfileData.berries(purse)), false);
                    // Brigadier results are ints, so a purse above Integer.MAX_VALUE is reported
                    // as 2147483647.
                    return (int) Math.min(Integer.MAX_VALUE, purse);
                })
                .then(Commands.literal("give").requires(s -> s.hasPermission(2))
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                        .executes(ctx -> adjust(ctx, 1)))))
                .then(Commands.literal("take").requires(s -> s.hasPermission(2))
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                        .executes(ctx -> adjust(ctx, -1)))))
                .then(Commands.literal("set").requires(s -> s.hasPermission(2))
                        .then(Commands.argument("players", EntityArgument.players())
                                .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                        .executes(ctx -> adjust(ctx, 0))))));

        // Without a name, accept and reject act on the most recent live request, which asker
        // picks.
        dispatcher.register(Commands.literal("trade")
                .then(Commands.literal("accept")
                        .executes(ctx -> accept(ctx.getSource().getPlayerOrException(), null))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> accept(ctx.getSource().getPlayerOrException(),
                                        EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("reject")
                        .executes(ctx -> reject(ctx.getSource().getPlayerOrException(), null))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> reject(ctx.getSource().getPlayerOrException(),
                                        EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> request(ctx.getSource().getPlayerOrException(),
                                EntityArgument.getPlayer(ctx, "player")))));
    }

    /** sign: +1 give, -1 take, 0 set. */
    private static int adjust(CommandContext<CommandSourceStack> ctx, int sign)
            throws CommandSyntaxException {
        // longArg(0) guarantees the amount is zero or more.
        long amount = LongArgumentType.getLong(ctx, "amount");
        var players = EntityArgument.getPlayers(ctx, "players");
        for (ServerPlayer p : players) {
            ProfileData data = ProfileServer.get(p);
            // Example with a purse of 100: give 50 gives 150, take 30 gives 70, and set 5 gives 5.
            data.setPurse(sign == 0 ? amount : data.purse() + sign * amount);
            // Pushes the changed profile to that player's client.
            ProfileServer.sync(p);
            p.sendSystemMessage(Component.translatable("berries.onepiece.purse",
                    "\u0e3f" + ProfileData.berries(data.purse())));
        }
        // Passing true also shows the feedback to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal(
                "Updated the Berries of " + players.size() + " player(s)"), true);
        // The result is the number of players changed, zero if the selector matched no one.
        return players.size();
    }

    /**
     * Matches by object identity through involves and returns the first hit.
     */
    private static TradeSession sessionOf(ServerPlayer p) {
        for (TradeSession s : SESSIONS) {
            if (s.involves(p)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns 0 so command handlers can pass it straight back as a failed result.
     */
    private static int fail(ServerPlayer p, String key, Object... args) {
        p.sendSystemMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED));
        return 0;
    }

    private static int request(ServerPlayer from, ServerPlayer to) {
        // Compares references; the same online player resolves to the same ServerPlayer.
        if (to == from) {
            return fail(from, "trade.onepiece.self");
        }
        if (sessionOf(from) != null) {
            return fail(from, "trade.onepiece.busy_you");
        }
        if (sessionOf(to) != null) {
            return fail(from, "trade.onepiece.busy", to.getDisplayName());
        }
        long now = from.serverLevel().getGameTime();
        // REQUESTS is keyed by target first, so this looks up whether `to` has already asked
        // `from`. If so, accept runs with from as the accepting side.
        Long theirs = REQUESTS.getOrDefault(from.getUUID(), Map.of()).get(to.getUUID());
        if (theirs != null && theirs > now) {
            // Both clicked trade: they are effectively consenting to one
            // another, so treat it as accepted.
            return accept(from, to);
        }
        // Adds or overwrites the request, so asking again resets the one-minute timer.
        REQUESTS.computeIfAbsent(to.getUUID(), k -> new HashMap<>())
                .put(from.getUUID(), now + REQUEST_TICKS);
        // Clickable buttons that run the accept or reject command.
        String name = from.getGameProfile().getName();
        // Clicking runs /trade accept with the requester's profile name as the clicking player,
        // and EntityArgument must resolve that name back to the requester.
        Component accept = Component.translatable("trade.onepiece.accept_button").withStyle(Style.EMPTY.withColor(ChatFormatting.GREEN).withBold(true).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/trade accept " + name)).withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("/trade accept " + name))));
        Component reject = Component.translatable("trade.onepiece.reject_button").withStyle(Style.EMPTY.withColor(ChatFormatting.RED).withBold(true).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/trade reject " + name)).withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("/trade reject " + name))));
        to.sendSystemMessage(Component.translatable("trade.onepiece.asked", from.getDisplayName()).append(" ").append(accept).append(" ").append(reject));
        // With a null player, the bell plays for everyone near `to`, including `to`.
        to.level().playSound(null, to.blockPosition(), SoundEvents.NOTE_BLOCK_BELL.value(),
                SoundSource.PLAYERS, 0.7f, 1.2f);
        from.sendSystemMessage(Component.translatable("trade.onepiece.sent", to.getDisplayName()));
        return 1;
    }

    /** Who is asking `to` for a trade, after dropping expired requests. */
    private static ServerPlayer asker(ServerPlayer to, ServerPlayer from) {
        // Requests aimed at this target; null when nobody has asked since the entry was last
        // removed.
        Map<UUID, Long> mine = REQUESTS.get(to.getUUID());
        if (mine == null) {
            return null;
        }
        long now = to.serverLevel().getGameTime();
        // Expiry is inclusive: an entry expiring exactly now is dropped, matching request, which
        // treats only expiry > now as live.
        mine.values().removeIf(t -> t <= now);
        if (from != null) {
            // With an explicit name, the answer is that player if their request is still live,
            // else null.
            return mine.containsKey(from.getUUID()) ? from : null;
        }
        UUID latest = null;
        long best = Long.MIN_VALUE;
        // Every request has the same lifetime, so the largest expiry is the newest request.
        // Example: expiries 1250 and 1300 give the requester whose expiry is 1300.
        for (var e : mine.entrySet()) {
            if (e.getValue() > best) {
                best = e.getValue();
                latest = e.getKey();
            }
        }
        // getPlayer yields null for a requester who is offline, and callers then report no
        // request.
        return latest == null ? null : to.server.getPlayerList().getPlayer(latest);
    }

    private static int accept(ServerPlayer to, ServerPlayer from) {
        ServerPlayer asker = asker(to, from);
        // An explicit name may point at a player who has since disconnected, so that is checked
        // here too.
        if (asker == null || asker.hasDisconnected()) {
            return fail(to, "trade.onepiece.no_request");
        }
        // The map exists because asker returned non-null. The request is used up before the busy
        // checks, so a busy failure still discards it.
        REQUESTS.get(to.getUUID()).remove(asker.getUUID());
        if (sessionOf(to) != null) {
            return fail(to, "trade.onepiece.busy_you");
        }
        if (sessionOf(asker) != null) {
            return fail(to, "trade.onepiece.busy", asker.getDisplayName());
        }
        // The requester becomes side a of the session and the accepting player side b.
        TradeSession session = new TradeSession(asker, to);
        SESSIONS.add(session);
        // Both menus open before sync, so the first State packets follow the open-screen packets.
        open(asker, to, session);
        open(to, asker, session);
        session.sync();
        return 1;
    }

    /** Opens the trade screen for p, sending the partner's id and name along. */
    private static void open(ServerPlayer p, ServerPlayer partner, TradeSession session) {
        // Closes whatever container p had open before the trade menu replaces it.
        p.closeContainer();
        // The server-side menu gets the shared session and the partner directly, while the buffer
        // writer sends the partner's UUID and name for the client-side menu.
        p.openMenu(new SimpleMenuProvider(
                (id, inventory, player) -> new TradeMenu(id, inventory, session, partner),
                Component.translatable("trade.onepiece.title")),
                buf -> {
                    buf.writeUUID(partner.getUUID());
                    buf.writeUtf(partner.getGameProfile().getName());
                });
    }

    private static int reject(ServerPlayer to, ServerPlayer from) {
        // Unlike accept, this does not require the requester to be online; the request is removed
        // either way.
        ServerPlayer asker = asker(to, from);
        if (asker == null) {
            return fail(to, "trade.onepiece.no_request");
        }
        REQUESTS.get(to.getUUID()).remove(asker.getUUID());
        to.sendSystemMessage(Component.translatable("trade.onepiece.you_rejected", asker.getDisplayName()));
        // The refusal notice goes only to a requester who is still connected.
        if (!asker.hasDisconnected()) {
            asker.sendSystemMessage(Component.translatable("trade.onepiece.rejected",
                    to.getDisplayName()).withStyle(ChatFormatting.RED));
        }
        return 1;
    }

    /**
     * Packets from players not in a session are ignored. amount is used only for BERRIES, and
     * unknown action codes do nothing.
     */
    private static void act(ServerPlayer p, Action action) {
        TradeSession s = sessionOf(p);
        if (s == null) {
            return;
        }
        switch (action.action()) {
            case Action.BERRIES -> s.setBerries(p, action.amount());
            case Action.READY -> s.toggleReady(p);
            case Action.CANCEL -> s.cancel(Component.translatable("trade.onepiece.cancelled",
                    p.getDisplayName()));
            default -> { }
        }
    }

    /**
     * Removes only requests aimed at p; requests p sent to others stay in their targets' maps
     * until they expire or are answered.
     */
    private static void leave(ServerPlayer p) {
        REQUESTS.remove(p.getUUID());
        TradeSession s = sessionOf(p);
        if (s != null) {
            s.cancel(Component.translatable("trade.onepiece.cancelled", p.getDisplayName()));
        }
    }

    /**
     * Called by TradeSession from complete and cancel, after the session has marked itself over.
     */
    static void ended(TradeSession s) {
        SESSIONS.remove(s);
    }

    /**
     * Client-to-server trade command: action is one of the constants below, and amount is the
     * berry stake for BERRIES.
     */
    public record Action(int action, long amount) implements CustomPacketPayload {
        public static final int BERRIES = 0;
        public static final int READY = 1;
        public static final int CANCEL = 2;

        public static final CustomPacketPayload.Type<Action> TYPE =
                new CustomPacketPayload.Type<>(TradeServer.id("trade_action"));
        /**
         * The field order in the codec sets the wire layout and must match the record's
         * constructor order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, Action::action,
                        ByteBufCodecs.VAR_LONG, Action::amount,
                        Action::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Both sides' berries and flags, phrased "mine" and "theirs" per recipient. */
    public record State(long myBerries, long theirBerries, boolean meReady, boolean themReady,
                        boolean settling) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<State> TYPE =
                new CustomPacketPayload.Type<>(TradeServer.id("trade_state"));
        /**
         * Encodes the five fields in declaration order; the server builds one State per recipient,
         * mirrored, in TradeSession.sync.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_LONG, State::myBerries,
                        ByteBufCodecs.VAR_LONG, State::theirBerries,
                        ByteBufCodecs.BOOL, State::meReady,
                        ByteBufCodecs.BOOL, State::themReady,
                        ByteBufCodecs.BOOL, State::settling,
                        State::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

}
