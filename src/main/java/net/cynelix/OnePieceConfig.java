/*
 * Builds the client config spec from one shared builder: two boolean toggles, each true by
 * default.
 */
package net.cynelix;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-side preferences. */
public final class OnePieceConfig {
	private OnePieceConfig() {
	}

	/**
	 * Values are defined on this builder as static fields initialise in order.
	 */
	private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	public static final ModConfigSpec.BooleanValue CUSTOM_STATUS_HUD = BUILDER
			.comment("Replace the vanilla health, food, armour and air bars with the One Piece status panel (top left).",
					"Turn off if another HUD mod already replaces them.")
			.translation("config.onepiece.custom_status_hud")
			.define("customStatusHud", true);

	public static final ModConfigSpec.BooleanValue MENU_THEME = BUILDER
			.comment("Play the One Piece theme on the title screen instead of Minecraft's menu music.",
					"(The theme belongs to its rights holders, not to this mod: turn off for the vanilla music.)")
			.translation("config.onepiece.menu_theme")
			.define("menuTheme", true);

	/**
	 * Declared last so both toggles are already on the builder; built earlier, the spec would miss
	 * them.
	 */
	public static final ModConfigSpec CLIENT_SPEC = BUILDER.build();
}
