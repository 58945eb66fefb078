package net.cynelix.client;

import net.minecraft.client.Minecraft;
import net.cynelix.entity.CharacterEntity;
import net.cynelix.quest.QuestData;
import net.cynelix.quest.QuestServer;

/**
 * The hiding filter is installed in the static block when this class first loads, so init() must
 * run before any character is drawn.
 */
public final class QuestClient {
	/** The local player's quest data, as last synced by the server. */
	static final QuestData MINE = new QuestData();

	static {
		// hide the non-crewmate copy of a character who is already in the player's crew.
		CharacterEntity.hiddenForMe = c -> !c.isCrewmate() && MINE.crew().contains(c.character());
	}

	private QuestClient() {
	}

	/** Calling this loads the class, which installs the filter above. */
	public static void init() {
	}

	public static void handle(QuestServer.Sync sync) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) return;

		// Replaces the local data, so a crew change takes effect in the hiding filter at once.
		MINE.deserializeNBT(mc.level.registryAccess(), sync.data());
	}

	public static void open(QuestServer.Dialogue dialogue) {
		Minecraft.getInstance().setScreen(new DialogueScreen(dialogue));
	}
}
