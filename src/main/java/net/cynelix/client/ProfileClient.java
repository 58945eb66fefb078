package net.cynelix.client;

import net.minecraft.client.Minecraft;
import net.cynelix.profile.ProfileData;
import net.cynelix.profile.ProfileServer;

/**
 * The local player's profile as last synced by the server; opens the matching choice
 * screen when the server asks for a choice.
 */
public final class ProfileClient {
	static final ProfileData MINE = new ProfileData();

	private ProfileClient() {
	}

	public static void handle(ProfileServer.Sync sync) {
		Minecraft mc = Minecraft.getInstance();
		// A sync that arrives before a level exists is dropped.
		if (mc.level == null) return;

		// The data is always applied, even when no choice is asked for.
		MINE.deserializeNBT(mc.level.registryAccess(), sync.data());

		if (!sync.choose()) return;
		// The general choice comes first, then mink, then origin, and only one screen opens per
		// sync. A screen of the same kind already open is kept.
		if (MINE.needsChoice()) {
			if (!(mc.screen instanceof ChoiceScreen)) mc.setScreen(new ChoiceScreen());
		} else if (MINE.needsMinkChoice() && !(mc.screen instanceof MinkScreen)) {
			mc.setScreen(new MinkScreen());
		} else if (MINE.needsOriginChoice() && !(mc.screen instanceof OriginScreen)) {
			mc.setScreen(new OriginScreen());
		}
	}
}
