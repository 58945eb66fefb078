package net.cynelix.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.cynelix.haki.PowerSense;

/**
 * Client side of the power system: the unconscious state (lying pose, blocked input and a
 * dark overlay) and the sense glow colours, shown by moving glowing players onto coloured
 * scoreboard teams.
 */
public final class PowerClient {
	/**
	 * Ticks left, set by the server and counted down locally between syncs.
	 */
	private static int unconscious;
	/** Players moved off their own teams, with the team to put them back on (null for none). */
	private static final Map<String, String> MOVED = new HashMap<>();

	private static final String[] TEAMS = {"onepiece_sense_weaker", "onepiece_sense_equal", "onepiece_sense_stronger"};
	private static final ChatFormatting[] TEAM_COLOURS = {ChatFormatting.GREEN, ChatFormatting.YELLOW, ChatFormatting.RED};

	private PowerClient() {
	}

	static void register(IEventBus modEventBus) {
		modEventBus.addListener((RegisterGuiLayersEvent event) ->
			event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("onepiece", "unconscious"),
				(graphics, delta) -> renderOverlay(graphics)));
		NeoForge.EVENT_BUS.addListener(PowerClient::onMovementInput);
		NeoForge.EVENT_BUS.addListener(PowerClient::onInteractionKey);
	}

	/** Whether the local player is unconscious. */
	public static boolean isOut() {
		return unconscious > 0;
	}

	static void onSync(int unconsciousTicks) {
		unconscious = unconsciousTicks;
	}

	/**
	 * Clears MOVED without putting anyone back on their old team.
	 */
	static void reset() {
		unconscious = 0;
		MOVED.clear();
		PowerSense.clear();
	}

	static void tick(Minecraft mc) {
		// Counts down before the check, so a sync of 1 stands the player up on the next tick.
		if (unconscious > 0) unconscious--;

		// unconscious players lie down.
		if (unconscious > 0) {
			mc.player.setForcedPose(Pose.SWIMMING);
		} else if (mc.player.getForcedPose() == Pose.SWIMMING) {
			mc.player.setForcedPose(null);
		}
	}

	/** No movement, jumping or sneaking while unconscious. */
	private static void onMovementInput(MovementInputUpdateEvent event) {
		if (!isOut()) return;

		// Both impulses and every key flag are cleared, so neither the movement values nor the key
		// state let the player move.
		event.getInput().forwardImpulse = 0;
		event.getInput().leftImpulse = 0;
		Input input = event.getInput();
		event.getInput().right = false;
		input.left = false;
		input.down = false;
		input.up = false;
		event.getInput().jumping = false;
		event.getInput().shiftKeyDown = false;
	}

	/** No attacking, using or picking while unconscious. */
	private static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
		if (!isOut()) return;

		event.setSwingHand(false);
		event.setCanceled(true);
	}

	private static void renderOverlay(GuiGraphics graphics) {
		if (!isOut()) return;

		Minecraft mc = Minecraft.getInstance();
		float time = mc.level == null ? 0 : mc.level.getGameTime() + mc.getTimer().getGameTimeDeltaPartialTick(false);
		// Alpha swings between 190 and 240 around 0xD7 (215), never past 255, with a period of
		// about 78 ticks.
		int alpha = (int) (0xD7 + 25 * Mth.sin(time * 0.08F));
		graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), alpha << 24);

		int cx = graphics.guiWidth() / 2;
		int cy = graphics.guiHeight() / 2;
		Component title = Component.translatable("haki.onepiece.unconscious");
		// Rounds ticks up to whole seconds: 21 ticks shows 2, 20 shows 1, 1 shows 1.
		Component sub = Component.translatable("haki.onepiece.waking", (unconscious + 19) / 20);
		graphics.drawString(mc.font, title, cx - mc.font.width(title) / 2, cy - 10, 0xFFB03030, true);
		graphics.drawString(mc.font, sub, cx - mc.font.width(sub) / 2, cy + 4, 0xFF909090, true);
	}

	/**
	 * Puts every glowing player on the team coloured for their relation and returns players
	 * that stopped glowing to the team they were on before.
	 */
	static void updateSenseColours(Minecraft mc, Set<Integer> glowing) {
		Scoreboard board = mc.level.getScoreboard();
		Map<String, Byte> want = new HashMap<>();
		for (int id : glowing) {
			Entity e = mc.level.getEntity(id);
			Byte rel = PowerSense.relation(id);
			// The relation indexes TEAMS, so only 0 to 2 is used; a missing or out-of-range
			// relation leaves the player off the colour teams.
			if (e instanceof Player player && rel != null && rel >= 0 && rel <= 2)
				want.put(player.getScoreboardName(), rel);
		}

		// revert: players no longer glowing leave the sense team and go back to their original team.
		for (var it = MOVED.entrySet().iterator(); it.hasNext(); ) {
			var entry = it.next();
			// Still glowing, so the move loop below handles them.
			if (want.containsKey(entry.getKey())) continue;

			String name = entry.getKey();
			PlayerTeam current = board.getPlayersTeam(name);
			// Only leaves a sense team, never a team set some other way in the meantime.
			if (current != null && current.getName().startsWith("onepiece_sense_")) board.removePlayerFromTeam(name, current);
			PlayerTeam original = entry.getValue() == null ? null : board.getPlayerTeam(entry.getValue());
			if (original != null) board.addPlayerToTeam(name, original);
			it.remove();
		}

		// move: every glowing player sits on the right colour, whatever team they stood on before.
		for (var entry : want.entrySet()) {
			String name = entry.getKey();
			PlayerTeam target = senseTeam(board, entry.getValue());
			PlayerTeam current = board.getPlayersTeam(name);
			// Already on the right colour, so the player stays and no original team is recorded.
			if (current == target) continue;

			// The original team is recorded only on the first move. A player already on a sense
			// team records null, so they are never sent back to one.
			if (!MOVED.containsKey(name)) MOVED.put(name, current == null || current.getName().startsWith("onepiece_sense_") ? null : current.getName());
			board.addPlayerToTeam(name, target);
		}
	}

	private static PlayerTeam senseTeam(Scoreboard board, byte relation) {
		String name = TEAMS[relation];
		PlayerTeam team = board.getPlayerTeam(name);
		if (team == null) {
			// Created on first use, and its colour is set only then.
			team = board.addPlayerTeam(name);
			team.setColor(TEAM_COLOURS[relation]);
		}
		return team;
	}
}
