/*
 * Handles crew management and jolly roger flags over the network, with all state kept in the
 * per-server CrewData. A client sends an Act whose action id is looked up in act, which checks the
 * request, changes CrewData and messages the players involved, then rebuilds and sends a View
 * snapshot to every online player. Flag editing runs as a loop: openBench sends OpenFlag with the
 * stored or default pixels, the client answers with SetFlag, and setFlag checks and stores the
 * pixels, then sends them to all players as FlagSync. Login and respawn events send stored flags
 * and resync the views.
 */
package net.cynelix.profile;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.cynelix.client.CrewClient;
import net.cynelix.client.FlagEditorScreen;
import net.cynelix.client.FlagTextures;

/** Crew networking, crew actions and jolly roger sync. */
public final class CrewServer {
	private CrewServer() {}

	/**
	 * Every payload type gets its id here under the "onepiece" namespace, so the client side must
	 * register against the same ids.
	 */
	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("onepiece", path);
	}

	/**
	 * The wire value in Act.action is the constant's ordinal, so reordering or inserting constants
	 * changes what ids already sent by clients mean.
	 */
	public enum Action { REFRESH, CREATE, INVITE, ACCEPT_INVITE, DECLINE_INVITE, LEAVE, KICK, DISBAND, REQUEST_ALLIANCE, ACCEPT_ALLIANCE, DECLINE_ALLIANCE, BREAK_ALLIANCE, DECLARE_ENEMY, END_ENEMY, SET_TITLE }

	/**
	 * arg depends on the action: a crew name for CREATE, an online player name for INVITE, a
	 * member UUID for KICK, "memberUuid|title" for SET_TITLE, and the other crew's UUID string for
	 * the invite, alliance and enemy actions.
	 */
	public record Act(int action, String arg) implements CustomPacketPayload {
		public static final Type<Act> TYPE = new Type<>(id("crew_act"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Act> CODEC = StreamCodec.composite(ByteBufCodecs.VAR_INT, Act::action, ByteBufCodecs.STRING_UTF8, Act::arg, Act::new);

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/**
	 * Carries the per-player tag that view builds; each send replaces the client's whole crew
	 * picture.
	 */
	public record View(CompoundTag data) implements CustomPacketPayload {
		public static final Type<View> TYPE = new Type<>(id("crew_view"));
		public static final StreamCodec<RegistryFriendlyByteBuf, View> CODEC = StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, View::data, View::new);

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/** One flag by key, sent to clients on change and to a player on login. */
	public record FlagSync(String key, byte[] pixels) implements CustomPacketPayload {
		public static final Type<FlagSync> TYPE = new Type<>(id("flag_sync"));
		public static final StreamCodec<RegistryFriendlyByteBuf, FlagSync> CODEC =
				StreamCodec.composite(ByteBufCodecs.STRING_UTF8, FlagSync::key, ByteBufCodecs.BYTE_ARRAY, FlagSync::pixels, FlagSync::new);

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/** Server → client: open the editor for this flag. */
	public record OpenFlag(byte[] pixels, boolean paint, String owner) implements CustomPacketPayload {
		public static final Type<OpenFlag> TYPE = new Type<>(id("flag_open"));
		public static final StreamCodec<RegistryFriendlyByteBuf, OpenFlag> CODEC =
				StreamCodec.composite(ByteBufCodecs.BYTE_ARRAY, OpenFlag::pixels, ByteBufCodecs.BOOL, OpenFlag::paint, ByteBufCodecs.STRING_UTF8, OpenFlag::owner, OpenFlag::new);

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/** Client → server: save the painted pixels (only honoured when allowed). */
	public record SetFlag(byte[] pixels) implements CustomPacketPayload {
		public static final Type<SetFlag> TYPE = new Type<>(id("flag_set"));
		public static final StreamCodec<RegistryFriendlyByteBuf, SetFlag> CODEC =
				StreamCodec.composite(ByteBufCodecs.BYTE_ARRAY, SetFlag::pixels, SetFlag::new);

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/**
	 * Call this once with the mod event bus. Each handler is queued with enqueueWork so it runs on
	 * the main game thread, and any packet whose sender is not a ServerPlayer is dropped.
	 */
	public static void register(IEventBus modBus) {
		modBus.addListener(RegisterPayloadHandlersEvent.class, event -> {
			PayloadRegistrar reg = event.registrar("1");

			reg.playToClient(View.TYPE, View.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> CrewClient.handle(payload)));
			reg.playToServer(Act.TYPE, Act.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
				if (ctx.player() instanceof ServerPlayer player)
					act(player, payload);
			}));

			reg.playToClient(FlagSync.TYPE, FlagSync.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> FlagTextures.handle(payload)));
			reg.playToClient(OpenFlag.TYPE, OpenFlag.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> FlagEditorScreen.open(payload)));
			reg.playToServer(SetFlag.TYPE, SetFlag.CODEC, (payload, ctx) -> ctx.enqueueWork(() -> {
				if (ctx.player() instanceof ServerPlayer player)
					setFlag(player, payload.pixels());
			}));
		});

		// Stored flags go only to the player who joined, but every online player gets a new view,
		// so others see this player as online or as free to invite.
		NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
			if (event.getEntity() instanceof ServerPlayer player) {
				CrewData data = CrewData.get(player.server);
				data.remember(player.getUUID(), player.getGameProfile().getName());
				data.flags().forEach((key, pixels) -> PacketDistributor.sendToPlayer(player, new FlagSync(key, pixels)));
				syncAll(player.server);
			}
		});
		// The resync is scheduled through server.execute, not run inside the event, so it happens
		// on a later pass of the server's task queue.
		NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> {
			if (event.getEntity() instanceof ServerPlayer player)
				player.server.execute(() -> syncAll(player.server));
		});
	}

	/**
	 * Gives up without any reply or resync when a check fails. syncAll at the end runs only when
	 * the chosen branch finishes, and that includes REFRESH, which falls to the default branch.
	 */
	private static void act(ServerPlayer player, Act act) {
		// Ignore action ids outside the enum instead of failing on the lookup below.
		int op = act.action();
		// With 15 constants, ids 0 to 14 are accepted; -1 or 15 return before anything is touched.
		if (op < 0 || op >= Action.values().length) return;
		MinecraftServer server = player.server;
		CrewData data = CrewData.get(server);
		// Remembering the name on every action keeps data.name results current for the messages
		// and views below.
		data.remember(player.getUUID(), player.getGameProfile().getName());

		CrewData.Crew mine = data.crewOf(player.getUUID());
		// captain is false for a player with no crew, so every branch that returns on !captain can
		// use mine without a null check.
		boolean captain = mine != null && mine.captain.equals(player.getUUID());
		String arg = act.arg();

		switch (Action.values()[op]) {
			case CREATE -> {
				String name = arg.trim();
				if (mine != null) return;
				// The length is checked after trimming, so "  ab  " becomes "ab" and fails the
				// 3-character minimum.
				if (name.length() < 3 || name.length() > 24) tell(player, "crew.onepiece.bad_name", 3, 24);
				else if (data.byName(name) != null) tell(player, "crew.onepiece.name_taken", name);
				else {
					CrewData.Crew c = data.create(player.getUUID(), name);
					tell(player, "crew.onepiece.formed", c.name);
					player.level().playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.7f, 1.0f);
				}
			}
			case INVITE -> {
				if (!captain) return;
				ServerPlayer target = server.getPlayerList().getPlayerByName(arg);
				// getPlayerByName only finds online players, so invites go to online players who
				// are not in a crew.
				if (target == null || data.crewOf(target.getUUID()) != null) return;
				data.invite(mine, target.getUUID());
				tell(player, "crew.onepiece.invited", target.getGameProfile().getName());
				tell(target, "crew.onepiece.invite_received", mine.name, player.getGameProfile().getName());
				target.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.7f, 1.2f);
			}
			case ACCEPT_INVITE -> {
				CrewData.Crew c = data.crew(uuid(arg));
				// The player must be crewless and must hold a pending invite from that exact crew;
				// a malformed id gives null from uuid and is not accepted.
				if (mine != null || c == null || !data.invitesFor(player.getUUID()).contains(c.id)) return;
				data.join(c, player.getUUID());
				tellCrew(server, c, "crew.onepiece.joined", player.getGameProfile().getName(), c.name);
			}
			case DECLINE_INVITE -> data.dropInvite(player.getUUID(), uuid(arg));
			case LEAVE -> {
				if (mine == null) return;
				data.leave(player.getUUID());
				tell(player, "crew.onepiece.left", mine.name);
				// The crew may no longer exist after leave, and then nobody is left to tell. When
				// the captain left, mine.captain is read after leave, so the message names whoever
				// holds that field now.
				if (data.crew(mine.id) != null) {
					tellCrew(server, mine, "crew.onepiece.member_left", player.getGameProfile().getName());
					if (captain) tellCrew(server, mine, "crew.onepiece.new_captain", data.name(mine.captain));
				}
			}
			case KICK -> {
				UUID who = uuid(arg);
				// A captain cannot kick himself, and the target must be a current member; the
				// kicked player is told only if online.
				if (!captain || who == null || who.equals(player.getUUID()) || !mine.members.contains(who)) return;
				data.leave(who);
				tellCrew(server, mine, "crew.onepiece.kicked", data.name(who));
				ServerPlayer gone = server.getPlayerList().getPlayer(who);
				if (gone != null) tell(gone, "crew.onepiece.you_were_kicked", mine.name);
			}
			case DISBAND -> {
				if (!captain) return;
				// The message goes out before disband so it still reaches everyone in the member
				// list.
				tellCrew(server, mine, "crew.onepiece.disbanded", mine.name);
				data.disband(mine);
			}
			case REQUEST_ALLIANCE -> {
				CrewData.Crew other = data.crew(uuid(arg));
				// other == mine stops a crew from allying with itself.
				if (!captain || other == null || other == mine || mine.allies.contains(other.id)) return;
				// If the other crew has already asked us, the alliance forms at once.
				if (mine.allyRequests.contains(other.id)) {
					data.ally(mine, other);
					allied(server, mine, other);
				} else {
					data.requestAlliance(mine, other);
					tellCrew(server, mine, "crew.onepiece.alliance_requested", other.name);
					tellCrew(server, other, "crew.onepiece.alliance_offer", mine.name);
				}
			}
			case ACCEPT_ALLIANCE -> {
				CrewData.Crew other = data.crew(uuid(arg));
				if (!captain || other == null || !mine.allyRequests.contains(other.id)) return;
				data.ally(mine, other);
				allied(server, mine, other);
			}
			case DECLINE_ALLIANCE -> {
				CrewData.Crew other = data.crew(uuid(arg));
				// remove both checks and clears the request; the set is changed directly, so
				// setDirty is called by hand to mark the data for saving.
				if (!captain || other == null || !mine.allyRequests.remove(other.id)) return;
				data.setDirty();
				tellCrew(server, other, "crew.onepiece.alliance_declined", mine.name);
			}
			case BREAK_ALLIANCE -> {
				CrewData.Crew other = data.crew(uuid(arg));
				if (!captain || other == null || !mine.allies.contains(other.id)) return;
				data.breakAlliance(mine, other);
				tellCrew(server, mine, "crew.onepiece.alliance_broken", other.name);
				tellCrew(server, other, "crew.onepiece.alliance_broken", mine.name);
			}
			case DECLARE_ENEMY -> {
				CrewData.Crew other = data.crew(uuid(arg));
				if (!captain || other == null || other == mine || mine.enemies.contains(other.id)) return;
				data.declareEnemy(mine, other);
				tellCrew(server, mine, "crew.onepiece.enemy_declared", other.name);
				tellCrew(server, other, "crew.onepiece.enemy_declared_on_you", mine.name);
			}
			case END_ENEMY -> {
				CrewData.Crew other = data.crew(uuid(arg));
				if (!captain || other == null || !mine.enemies.contains(other.id)) return;
				data.endEnmity(mine, other);
				tellCrew(server, mine, "crew.onepiece.enemy_ended", other.name);
				tellCrew(server, other, "crew.onepiece.enemy_ended_on_you", mine.name);
			}
			case SET_TITLE -> {
				// Splits at the first '|': "<uuid>|crewmate" gives the UUID part as the member and
				// "crewmate" as the title. The captain cannot be retitled, and the title must be
				// in TITLES or be "crewmate".
				int bar = arg.indexOf('|');
				if (!captain || bar < 0) return;
				UUID who = uuid(arg.substring(0, bar));
				String title = arg.substring(bar + 1);
				if (who == null || who.equals(mine.captain) || !mine.members.contains(who)
						|| (!CrewData.TITLES.contains(title) && !"crewmate".equals(title))) return;
				data.setTitle(mine, who, title);
				// The title also picks the translation key, for example
				// "crew.onepiece.title_crewmate".
				tellCrew(server, mine, "crew.onepiece.titled", data.name(who), Component.translatable("crew.onepiece.title_" + title));
			}
			default -> { }
		}
		syncAll(server);
	}

	// ----- Flag editor -----

	/** Opens the flag editor for the player's flag. */
	public static void openBench(ServerPlayer player) {
		// Falls back to JollyRoger.classic() when no pixels are stored under the player's flag
		// key. paint tells the client whether saving will be accepted, and the owner is empty for
		// a player with no crew.
		CrewData data = CrewData.get(player.server);
		data.remember(player.getUUID(), player.getGameProfile().getName());
		String key = data.flagKey(player.getUUID());
		byte[] pixels = data.flag(key);
		CrewData.Crew crew = data.crewOf(player.getUUID());
		PacketDistributor.sendToPlayer(player, new OpenFlag(pixels != null ? pixels : JollyRoger.classic(),
				data.mayPaint(player.getUUID()), crew != null ? crew.name : ""));
	}

	private static void setFlag(ServerPlayer player, byte[] pixels) {
		CrewData data = CrewData.get(player.server);
		// Rejects, without a reply, arrays that are not 1024 bytes, any byte outside 0 to 15, and
		// players who may not paint.
		if (JollyRoger.valid(pixels) == null || !data.mayPaint(player.getUUID()))
			return;
		String key = data.flagKey(player.getUUID());
		data.setFlag(key, pixels);
		// Sent to all players, not just the crew, so every client's copy of this flag's texture is
		// updated.
		PacketDistributor.sendToAllPlayers(new FlagSync(key, pixels));
		CrewData.Crew crew = data.crewOf(player.getUUID());
		if (crew != null)
			tellCrew(player.server, crew, "crew.onepiece.flag_painted", player.getGameProfile().getName());
		else tell(player, "crew.onepiece.flag_saved");
	}

	private static void allied(MinecraftServer server, CrewData.Crew a, CrewData.Crew b) {
		tellCrew(server, a, "crew.onepiece.allied", b.name);
		tellCrew(server, b, "crew.onepiece.allied", a.name);
	}

	/**
	 * Returns null for a malformed string instead of throwing, and callers treat null as "no such
	 * crew or member".
	 */
	private static UUID uuid(String s) {
		try {
			return UUID.fromString(s);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static void tell(ServerPlayer p, String key, Object... args) {
		p.sendSystemMessage(Component.translatable(key, args).withStyle(ChatFormatting.GOLD));
	}

	/**
	 * Members who are offline are skipped; the message is not kept for them.
	 */
	private static void tellCrew(MinecraftServer server, CrewData.Crew crew, String key, Object... args) {
		for (UUID m : crew.members) {
			ServerPlayer p = server.getPlayerList().getPlayer(m);
			if (p != null) tell(p, key, args);
		}
	}

	// ----- View snapshots: one tag per player. -----

	public static void syncAll(MinecraftServer server) {
		for (ServerPlayer p : server.getPlayerList().getPlayers()) sync(p);
	}

	public static void sync(ServerPlayer player) {
		PacketDistributor.sendToPlayer(player, new View(view(player)));
	}

	/**
	 * "Crew" and "Free" are written only when the player is in a crew; "Invites" and "Others" are
	 * always present, so they may be empty lists. "Free" lists online players with no crew and
	 * marks those this crew has invited.
	 */
	private static CompoundTag view(ServerPlayer player) {
		MinecraftServer server = player.server;
		CrewData data = CrewData.get(server);
		CompoundTag tag = new CompoundTag();

		CrewData.Crew mine = data.crewOf(player.getUUID());
		if (mine != null) {
			CompoundTag c = new CompoundTag();
			c.putString("Id", mine.id.toString());
			c.putString("Name", mine.name);
			c.putBoolean("Captain", mine.captain.equals(player.getUUID()));
			ListTag members = new ListTag();
			for (UUID m : mine.members) {
				CompoundTag t = new CompoundTag();
				t.putString("Id", m.toString());
				t.putString("Name", data.name(m));
				t.putBoolean("Captain", m.equals(mine.captain));
				t.putString("Title", mine.title(m));
				t.putBoolean("Online", server.getPlayerList().getPlayer(m) != null);
				members.add(t);
			}
			c.put("Members", members);
			tag.put("Crew", c);

			ListTag free = new ListTag();
			for (ServerPlayer p : server.getPlayerList().getPlayers())
				if (data.crewOf(p.getUUID()) == null) {
					CompoundTag t = new CompoundTag();
					t.putString("Name", p.getGameProfile().getName());
					t.putBoolean("Invited", data.invitesFor(p.getUUID()).contains(mine.id));
					free.add(t);
				}
			tag.put("Free", free);
		}

		ListTag invites = new ListTag();
		for (UUID id : data.invitesFor(player.getUUID())) {
			CrewData.Crew c = data.crew(id);
			// Invites still pointing at crews that no longer exist are skipped.
			if (c == null) continue;
			CompoundTag t = new CompoundTag();
			t.putString("Id", c.id.toString());
			t.putString("Name", c.name);
			t.putString("Captain", data.name(c.captain));
			invites.add(t);
		}
		tag.put("Invites", invites);

		ListTag others = new ListTag();
		for (CrewData.Crew c : data.crews()) {
			if (c == mine) continue;
			CompoundTag t = new CompoundTag();
			t.putString("Id", c.id.toString());
			t.putString("Name", c.name);
			t.putInt("Size", c.members.size());
			if (mine != null) {
				// The first match wins, so a crew that is both an enemy and hostile shows "enemy".
				// "offer" means the other crew asked us, since that is what mine.allyRequests
				// holds, and "asked" means we asked them.
				String relation = mine.allies.contains(c.id) ? "ally"
						: mine.enemies.contains(c.id) ? "enemy"
						: c.enemies.contains(mine.id) ? "hostile"
						: mine.allyRequests.contains(c.id) ? "offer"
						: c.allyRequests.contains(mine.id) ? "asked" : "none";
				t.putString("Relation", relation);
			}
			others.add(t);
		}
		tag.put("Others", others);
		return tag;
	}
}
