/*
 * Draws the forge container screen entirely from solid colour fills instead of a texture. It
 * builds a bevelled frame, a recessed socket under every menu slot, a larger output socket, a plus
 * mark, a pixel flame that lights up with menu.heat(), and an arrow that fills with
 * menu.progress(). All colours are ARGB ints. render lets the base screen draw, then draws the
 * hovered-item tooltip last so it sits above everything else.
 */
package net.cynelix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.cynelix.block.ForgeMenu;

public class ForgeScreen extends AbstractContainerScreen<ForgeMenu> {
    // Pixel-art flame: r = red rim, o = orange, y = yellow, W = white-hot core.
    private static final String[] FIRE = {
            "......r......", ".....rr......", ".....ror.....", "....roor..r..",
            "....rooor.r..", "..r.rooooror.", "..rrooyyooor.", ".rooooyyyoor.",
            ".roooyyyyyor.", "roooyyyWyyoor", "rooyyyWWWyyor", ".royyWWWWyyr.",
            "..royyWWyyrr.", "...rrrrrrr..."
    };

    private static final int GREY = 0xFF5A524B;

    public ForgeScreen(ForgeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // The inventory label sits 94 pixels above the bottom edge: 166 - 94 = 72 from the top of
        // the panel.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The tooltip is drawn after super.render so no slot or label paints over it.
        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos, y = this.topPos;

        // ---- shared container frame ----------------------------------------------------------------
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFF1A1714);
        // Each fill is inset one pixel more than the one before, so every earlier colour is left
        // showing as a one-pixel ring.
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, 0xFF6B625A);
        g.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, 0xFF4A433D);
        g.fill(x + 3, y + 3, x + imageWidth - 3, y + imageHeight - 3, 0xFF3A342F);

        // ---- stone slots ----------------------------------------------------------------------------
        for (Slot slot : menu.slots) slot(g, x + slot.x, y + slot.y);

        // ---- large output socket --------------------------------------------------------------------
        int bx = x + 116 - 4, by = y + 35 - 4;
        // The socket is 24 pixels square and starts 4 pixels up and left of (116, 35). The dark
        // fill stops one pixel short, so the light colour shows only on the right and bottom
        // edges. The core runs from +4 to +20, a 16-pixel square at (116, 35).
        g.fill(bx, by, bx + 24, by + 24, 0xFF8B8178);
        g.fill(bx, by, bx + 23, by + 23, 0xFF1C1916);
        g.fill(bx + 4, by + 4, bx + 20, by + 20, 0xFF2B2622);

        // ---- small plus mark beside the input slots -------------------------------------------------
        int px = x + 35 + 20, py = y + 17 + 6;
        // Two overlapping bars form the plus: a 4-by-1 horizontal bar and a 2-by-3 vertical bar.
        g.fill(px + 1, py + 2, px + 5, py + 3, 0xFFB8AC9C);
        g.fill(px + 2, py + 1, px + 4, py + 4, 0xFFB8AC9C);

        // ---- flame gauge ----------------------------------------------------------------------------
        fire(g, x + 50 + 2, y + 37, menu.heat());

        {   // the arrow shaft, and the rising fill once it has something to show
            int ax = x + 82, ay = y + 35 + 2;
            // The full 24-pixel arrow is drawn in grey first, so the orange fill only needs to
            // paint over part of it.
            arrow(g, ax, ay, 24, GREY);
            // Progress is scaled to the arrow length, so 0.5 gives 12 lit pixels.
            int filled = Math.round(24.0F * menu.progress());
            if (filled > 0) arrow(g, ax, ay, filled, 0xFFFF9A2E);
        }
    }

    /** slot(): one recessed socket — raised rim, dark well, faint core. */
    private static void slot(GuiGraphics g, int sx, int sy) {
        // This uses the same rim trick as the output socket on an 18-pixel square. The light edge
        // shows only on the right and bottom, and the core exactly covers the 16-by-16 area from
        // the slot position.
        g.fill(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF8B8178);
        g.fill(sx - 1, sy - 1, sx + 16, sy + 16, 0xFF1C1916);
        g.fill(sx, sy, sx + 16, sy + 16, 0xFF2B2622);
    }

    /** fire(): draws FIRE by rows; {@code heat} 0..1 lights it from the bottom up, dead at 0. */
    private static void fire(GuiGraphics g, int x, int y, float heat) {
        // lit is the first row that glows. With 14 rows and heat 0.5, lit = round(7) = 7, so rows
        // 7 to 13 (the bottom half) are hot. Heat 1 gives lit 0, so every row is hot.
        int lit = Math.round(FIRE.length * (1F - heat));
        for (int row = 0; row < FIRE.length; row++) {
            // At heat 0 every row uses the dull stone colours.
            boolean hot = heat > 0F && row >= lit;
            String line = FIRE[row];
            for (int col = 0; col < line.length(); col++) {
                int c = switch (line.charAt(col)) {
                    case 'r' -> hot ? 0xFFC8321A : 0xFF3E3833;
                    case 'o' -> hot ? 0xFFFF7A1E : GREY;
                    case 'y' -> hot ? 0xFFFFC83C : 0xFF645B53;
                    case 'W' -> hot ? 0xFFFFF4C8 : 0xFF6E655C;
                    default -> 0;
                };
                // A colour of 0 marks a transparent pixel, so nothing is drawn there.
                if (c != 0) g.fill(x + col, y + row, x + col + 1, y + row + 1, c);
            }
        }
    }

    /** arrow(): a shaft bar and a chevron head, drawn in one colour so the fill can overpaint it. */
    private static void arrow(GuiGraphics g, int x, int y, int length, int c) {
        // The shaft is 5 pixels tall and never wider than 18 pixels, even when length is larger.
        g.fill(x, y + 3, x + Math.min(length, 18), y + 8, c);
        // Head columns 18 to 23 each span y+i to y+11-i, tapering from 11 pixels to 1. Only
        // columns below length are drawn, so length 20 adds just columns 18 and 19.
        for (int i = 0; i < 6 && 18 + i < length; i++) {
            g.fill(x + 18 + i, y + i, x + 19 + i, y + 11 - i, c);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Both labels are drawn without a shadow, in the same cream colour.
        g.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFFE8DCC8, false);
        g.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFFE8DCC8, false);
    }
}
