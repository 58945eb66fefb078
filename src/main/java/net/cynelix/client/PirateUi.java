package net.cynelix.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared drawing helpers for the mod's screens: the parchment texture, ink colours and
 * simple bordered buttons. Buttons are collected as they are drawn and clicks are routed
 * through {@link #click(double, double)} instead of vanilla's button widgets.
 */
final class PirateUi {

	static final ResourceLocation PARCHMENT = ResourceLocation.fromNamespaceAndPath("onepiece", "textures/gui/parchment.png");

	/** Dark ink on the sheet. */
	static final int INK = 0xFF3B2312;
	/** Faded ink for description lines and footnotes. */
	static final int FADED_INK = 0xFF7A5A3A;
	/** Red ink accent. */
	static final int RED_INK = 0xFF8E1B12;

	/**
	 * Bounds are half-open, so the left and top edges count as inside and the right and bottom
	 * edges do not. Two buttons placed side by side never both claim a pixel.
	 */
	record Button(int x, int y, int w, int h, Runnable action, boolean enabled) {
		boolean contains(double mouseX, double mouseY) {
			return mouseX >= x && mouseY >= y && mouseX < x + w && mouseY < y + h;
		}
	}

	/** Colours for the little button boxes, parchment or not. */
	record Theme(boolean parchment, int ink, int faded, int accent, int pickedFill, int pickedText, int hoverFill) {}

	/** On the sheet: dark ink, pale text on brown when picked. */
	static final Theme PIRATE = new Theme(true, INK, FADED_INK, RED_INK,
		0x806B3E1E, 0xFFF4E2B8, 0x40553311);

	static final int NAVY = 0xFF1B2F5E;
	static final int MARINE_BLUE = 0xFF2F5FA8;
	static final int PAPER_WHITE = 0xFFF4F6FA;

	/** Clean white boxes, navy letters that flip white on navy when picked. */
	static final Theme MARINE = new Theme(false, NAVY, 0xFF6B7891, MARINE_BLUE,
		NAVY, 0xFFFFFFFF, 0x302F5FA8);

	/**
	 * Buttons pile up as they are drawn, so clear() must run before each redraw. Otherwise stale
	 * copies stay and, drawn earlier, win the click.
	 */
	private final List<Button> buttons = new ArrayList<>();

	/** What button() paints in right now. */
	Theme theme = PIRATE;

	void clear() {
		buttons.clear();
	}

	/** A full sheet of parchment stretched over the given area. */
	static void parchment(GuiGraphics g, int x, int y, int w, int h) {
		g.blit(PARCHMENT, x, y, w, h, 0, 0, 256, 256, 256, 256);
	}

	/** The sheet scaled and shifted so the texture's inner area fills the box inset by 2 pixels. */
	static void parchmentInRope(GuiGraphics g, int x, int y, int w, int h) {
		// With w = 250 the inner width is 246, so sw = 256 and the sheet draws at its true size,
		// starting 7 pixels left of the inset edge.
		float sw = (w - 4) / 0.9609375F; // the inner area spans 246 of 256 texels across, 247 down.
		float sh = (h - 4) / 0.96484375F;
		int px = Math.round(x + 2 - 7F * sw / 256);
		int py = Math.round(y + 2 - 8F * sh / 256);
		g.blit(PARCHMENT, px, py, Math.round(sw), Math.round(sh), 0, 0, 256, 256, 256, 256);
	}

	/**
	 * The frame every box shares: the parchment on a parchment theme, a plain bordered
	 * card in marine colours otherwise.
	 */
	static void panel(GuiGraphics g, Theme theme, int x, int y, int w, int h) {
		if (theme.parchment()) {
			parchment(g, x, y, w, h);
			return;
		}
		// A faint shadow one pixel wider than the card on every side.
		g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0x60000000);
		g.fill(x, y, x + w, y + h, NAVY);
		g.fill(x + 3, y + 3, x + w - 3, y + h - 3, PAPER_WHITE);
		g.renderOutline(x + 5, y + 5, w - 10, h - 10, 0xFFB8C2D6);
	}

	/** Draws a line of text horizontally centred on {@code cx}, optionally scaled up. */
	static void centred(GuiGraphics g, Font font, Component text, int cx, int y, float scale, int colour) {
		g.pose().pushPose();
		g.pose().translate(cx, y, 0);
		g.pose().scale(scale, scale, 1F);
		// Offsetting after the translate and scale keeps the text centred on cx at any scale; y is
		// the top of the scaled line.
		g.drawString(font, text, -font.width(text) / 2, 0, colour, false);
		g.pose().popPose();
	}

	/** An area that does something on click but paints nothing. */
	void area(int x, int y, int w, int h, Runnable action) {
		buttons.add(new Button(x, y, w, h, action, true));
	}

	/**
	 * A labelled button. {@code picked} fills it and outlines it in the theme's accent;
	 * a disabled button draws its label in the faded colour and ignores clicks.
	 */
	void button(GuiGraphics g, Font font, int x, int y, int w, int h, Component label, boolean picked, boolean enabled, int mouseX, int mouseY, Runnable action) {
		Button b = new Button(x, y, w, h, action, enabled);
		buttons.add(b);

		boolean hover = enabled && b.contains(mouseX, mouseY);
		// Picked wins over hover, and hover only shows on enabled buttons. An idle button gets a
		// faint dark tint.
		g.fill(x, y, x + w, y + h, picked ? this.theme.pickedFill() : hover ? this.theme.hoverFill() : 0x14000000);
		g.renderOutline(x, y, w, h, picked ? this.theme.accent() : this.theme.ink());

		int colour = !enabled ? this.theme.faded() : (picked ? this.theme.pickedText() : this.theme.ink());
		// Centres an 8-pixel-tall label; odd leftovers round toward the top-left.
		g.drawString(font, label, x + (w - font.width(label)) / 2, y + (h - 8) / 2, colour, false);
	}

	/** Routes a mouse click to the first enabled button under it, in the order they were added. */
	boolean click(double mouseX, double mouseY) {
		for (Button b : List.copyOf(buttons)) { // an action may clear() and rebuild the list.
			if (b.enabled() && b.contains(mouseX, mouseY)) {
				// Only one action runs per click, even where buttons overlap.
				b.action().run();
				return true;
			}
		}

		return false;
	}
}
