package net.cynelix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.profile.MinkSpecies;
import net.cynelix.profile.ProfileServer;

/**
 * The Mink choice: species (with a Random button that never picks the one
 * already selected) and fur. The player model on the left previews the
 * choice. Only Done closes this screen; ESC does nothing.
 */
public class MinkScreen extends Screen {
	private final PirateUi ui = new PirateUi();
	private MinkSpecies species = MinkSpecies.DOG;
	private boolean hairFur;
	private boolean picked;

	public MinkScreen() {
		super(Component.translatable("profile.onepiece.mink_title"));
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// Buttons are registered again each frame after the clear, so a click hits only what the
		// latest frame laid out.
		super.render(g, mouseX, mouseY, partialTick);
		ui.clear();
		// The model below is drawn with the current selection.
		RaceClient.preview(new RaceClient.MinkLook(species, hairFur));

		// The panel is at most 380×250 and keeps a 10 px margin on small windows.
		int w = Math.min(380, width - 20), h = Math.min(250, height - 20);
		int x = (width - w) / 2, y = (height - h) / 2;
		int cx = width / 2;
		PirateUi.parchment(g, x, y, w, h);
		PirateUi.centred(g, font, title, cx, y + 12, 2.0f, 0xFF3B2312);

		// The model, on a dim backdrop.
		int px = x + 14, pw = 90, py = y + 40, ph = h - 80;
		g.fill(px, py, px + pw, py + ph, 0x30553311);
		Minecraft mc = Minecraft.getInstance();
		if (mc.player != null) {
			// Slowly sway the model from side to side.
			float look = (float) Math.sin((mc.player.tickCount + partialTick) / 30) * 0.9f;
			InventoryScreen.renderEntityInInventoryFollowsAngle(g, px, py, px + pw, py + ph,
				34, 0.0625f, look, 0.05f, mc.player);
		}

		int lx = px + pw + 10, lw = x + w - 14 - lx;
		int top = y + 34;
		PirateUi.centred(g, font, Component.translatable("profile.onepiece.mink_animal"),
			lx + lw / 2, top, 1.0f, 0xFF8E1B12);
		MinkSpecies[] all = MinkSpecies.values();
		int bw = lw / 3, row = top + 12;
		for (int i = 0; i < all.length; i++) {
			MinkSpecies s = all[i];
			// Three buttons per row, on an 18 px row pitch.
			ui.button(g, font, lx + (i % 3) * bw + 1, row + (i / 3) * 18, bw - 2, 16,
				s.displayName(), species == s, true, mouseX, mouseY, () -> species = s);
		}
		// The Random button takes the slot after the last species.
		int ri = all.length;
		ui.button(g, font, lx + (ri % 3) * bw + 1, row + (ri / 3) * 18, bw - 2, 16,
			Component.translatable("profile.onepiece.random_race"), false, true, mouseX, mouseY, () -> {
				// Any species but the current one, if there is another.
				List<MinkSpecies> pool = new ArrayList<>(List.of(all));
				// Removing the current species means it is never picked again, unless it is the
				// only one.
				if (pool.size() > 1) pool.remove(species);
				species = pool.get(new Random().nextInt(pool.size()));
			});
		// Rounds (species + Random) up to whole rows: 7 species plus Random gives 3 rows, which is
		// 54 + 8 px.
		row += ((all.length + 1 + 2) / 3) * 18 + 8;

		PirateUi.centred(g, font, Component.translatable("profile.onepiece.mink_fur"),
			lx + lw / 2, row, 1.0f, 0xFF8E1B12);
		int hw = lw / 2;
		ui.button(g, font, lx + 1, row + 11, hw - 2, 16,
			Component.translatable("profile.onepiece.mink_fur_species"), !hairFur, true,
			mouseX, mouseY, () -> hairFur = false);
		ui.button(g, font, lx + hw + 1, row + 11, hw - 2, 16,
			Component.translatable("profile.onepiece.mink_fur_hair"), hairFur, true,
			mouseX, mouseY, () -> hairFur = true);

		ui.button(g, font, cx - 60, y + h - 32, 120, 20,
			Component.translatable("profile.onepiece.mink_done"), false, true, mouseX, mouseY, () -> {
				// Must be set before onClose(), since removed() reads it.
				picked = true;
				PacketDistributor.sendToServer(new ProfileServer.ChooseMink(species.id(), hairFur));
				onClose();
			});
	}

	@Override
	public void removed() {
		// Runs however the screen closes, so the preview never outlives it.
		RaceClient.preview(null);
		// Keep the sent choice locally for our own profile.
		if (picked) ProfileClient.MINE.setMink(species, hairFur);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// The custom buttons get the click first.
		return ui.click(mouseX, mouseY) || super.mouseClicked(mouseX, mouseY, button);
	}

	// ESC must not become a way around the choice.
	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the choice is open.
		return false;
	}
}
