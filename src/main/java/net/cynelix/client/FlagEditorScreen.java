/*
 * Lets a player view or paint a 32x32 crew flag, opened from a server OpenFlag message whose
 * pixels pass JollyRoger.valid. The screen edits its own copy of the pixel array; render lays out
 * the parchment every frame, stores the grid origin and cell size in cx0, cy0 and cell, and
 * registers click callbacks with PirateUi. Mouse clicks go to those callbacks first and otherwise
 * paint or flood-fill through paintAt, which depends on the layout from the last render. Save
 * sends a further copy of the array to the server and closes the screen.
 */
package net.cynelix.client;

import java.util.ArrayDeque;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.profile.CrewServer;
import net.cynelix.profile.JollyRoger;

/**
 * The flag pixel editor, drawn as a parchment. A 32x32 grid on the left and a
 * control column on the right: palette, brush or fill, classic / clear
 * presets, save. Each save sends the whole pixel array to the server. Without
 * paint permission the grid is shown read-only.
 */
public class FlagEditorScreen extends Screen {

    /**
     * Holds the clickable regions and their callbacks for the current frame; render rebuilds them
     * and mouseClicked checks them first.
     */
    private final PirateUi ui = new PirateUi();
    private final byte[] pixels;
    private final boolean paint;
    private final String owner;
    private int colour = 1;
    private boolean fill;

    /**
     * Grid origin and cell size written by render and read by paintAt; cell stays 0 until the
     * first frame is drawn.
     */
    private int cx0, cy0, cell;

    public FlagEditorScreen(byte[] pixels, boolean paint, String owner) {
        super(Component.translatable("flag.onepiece.title"));
        // Edits go to a private copy, so the caller's array is never changed by painting.
        this.pixels = pixels.clone();
        this.paint = paint;
        this.owner = owner;
    }

    public static void open(CrewServer.OpenFlag open) {
        // A null result means the payload was rejected, and then no screen opens.
        byte[] px = JollyRoger.valid(open.pixels());
        if (px != null) {
            Minecraft.getInstance().setScreen(new FlagEditorScreen(px, open.paint(), open.owner()));
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drops the previous frame's regions before this frame's buttons and areas register again.
        ui.clear();

        // Cell size in pixels is clamped to 3..7; height 300 gives 190/32 = 5, height 500 gives 12
        // and is clamped to 7, height 150 gives 1 and is raised to 3.
        cell = Math.max(3, Math.min(7, (height - 110) / 32));
        int canvas = cell * 32;
        int right = 110;
        int btnH = 22;
        Component hint = Component.translatable(paint ? "flag.onepiece.hint" : "flag.onepiece.look_only");
        int hintH = font.split(hint, right).size() * 9;
        // In paint mode the right column reserves four swatch rows of 26 pixels, 6 gap, 64 for the
        // tool buttons, then the wrapped hint.
        int rightH = paint ? 4 * (btnH + 4) + 6 + 64 + hintH : hintH;
        int contentH = Math.max(canvas, rightH);
        int pw = canvas + right + 46;
        int ph = contentH + 30 + 40;
        int px = (width - pw) / 2;
        int py = (height - ph) / 2;
        PirateUi.parchment(g, px, py, pw, ph);

        Component title = owner.isEmpty() ? Component.translatable("flag.onepiece.title")
                : Component.translatable("flag.onepiece.title_crew", owner);
        PirateUi.centred(g, font, title, px + pw / 2, py + 10, 1.2f, -12901614);

        cx0 = px + 16;
        cy0 = py + 30;
        g.fill(cx0 - 2, cy0 - 2, cx0 + canvas + 2, cy0 + canvas + 2, -12901614);
        g.fill(cx0, cy0, cx0 + canvas, cy0 + canvas, -725539);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                // Palette index 0 counts as empty when its colour is 0, leaving the parchment
                // background showing through.
                int c = JollyRoger.PALETTE[pixels[y * 32 + x]];
                if (c != 0) {
                    g.fill(cx0 + x * cell, cy0 + y * cell, cx0 + (x + 1) * cell, cy0 + (y + 1) * cell, c);
                }
            }
        }
        // Grid lines are drawn only when cells are at least 5 pixels, with a heavier line every 8
        // cells.
        if (cell >= 5) {
            for (int i = 1; i < 32; i++) {
                int gc = i % 8 == 0 ? 0x40000000 : 0x14000000;
                g.fill(cx0 + i * cell, cy0, cx0 + i * cell + 1, cy0 + canvas, gc);
                g.fill(cx0, cy0 + i * cell, cx0 + canvas, cy0 + i * cell + 1, gc);
            }
        }
        int hx = (mouseX - cx0) / cell;
        int hy = (mouseY - cy0) / cell;
        // The mouseX and mouseY checks are needed because integer division truncates toward zero:
        // with cell 5, mouseX = cx0 - 3 gives hx = 0 and would outline the first column.
        if (paint && mouseX >= cx0 && mouseY >= cy0 && hx < 32 && hy < 32) {
            g.renderOutline(cx0 + hx * cell, cy0 + hy * cell, cell, cell, -53200);
        }

        int sx = cx0 + canvas + 16;
        int sy = cy0;
        int rowY = cy0 + contentH + 12;
        int rowW = pw - 32;

        // Without paint permission only the hint and a close button are shown; the return skips
        // all editing controls.
        if (!paint) {
            g.drawWordWrap(font, hint, sx, sy, right, -8758726);
            ui.button(g, font, px + 16, rowY, rowW, 18,
                    Component.translatable("flag.onepiece.close"), false, true, mouseX, mouseY, this::onClose);
            return;
        }

        for (int i = 0; i < JollyRoger.PALETTE.length; i++) {
            int i2 = i;
            // Swatches are laid out four per row; i = 5 lands in column 1, row 1, at sx + 26, sy +
            // 26.
            int x = sx + (i % 4) * (btnH + 4);
            int y = sy + (i / 4) * (btnH + 4);
            g.fill(x - 1, y - 1, x + btnH + 1, y + btnH + 1, colour == i ? -53200 : -12901614);
            g.fill(x, y, x + btnH, y + btnH, i == 0 ? -725539 : JollyRoger.PALETTE[i]);
            // Index 0 is the eraser swatch, drawn in the background colour and marked with an x.
            if (i == 0) {
                g.drawString(font, "x", x + 8, y + 7, -8758726, false);
            }
            ui.area(x, y, btnH, btnH, () -> colour = i2);
        }
        int by = sy + 4 * (btnH + 4) + 6;
        int bw = right;
        ui.button(g, font, sx, by, bw / 2 - 2, 16,
                Component.translatable("flag.onepiece.brush"), !fill, true, mouseX, mouseY, () -> fill = false);
        ui.button(g, font, sx + bw / 2 + 2, by, bw / 2 - 2, 16,
                Component.translatable("flag.onepiece.fill"), fill, true, mouseX, mouseY, () -> fill = true);
        ui.button(g, font, sx, by + 22, bw, 16,
                Component.translatable("flag.onepiece.classic"), false, true, mouseX, mouseY,
                () -> System.arraycopy(JollyRoger.classic(), 0, pixels, 0, pixels.length));
        ui.button(g, font, sx, by + 42, bw, 16,
                Component.translatable("flag.onepiece.clear"), false, true, mouseX, mouseY,
                () -> Arrays.fill(pixels, (byte) 0));
        g.drawWordWrap(font, hint, sx, by + 64, right, -8758726);

        ui.button(g, font, px + 16, rowY, rowW / 2 - 3, 18,
                Component.translatable("flag.onepiece.save"), false, true, mouseX, mouseY, () -> {
                    // Sends a fresh clone so the packet's array is separate from the one this
                    // screen keeps editing.
                    PacketDistributor.sendToServer(new CrewServer.SetFlag(pixels.clone()));
                    onClose();
                });
        ui.button(g, font, px + 16 + rowW / 2 + 3, rowY, rowW / 2 - 3, 18,
                Component.translatable("flag.onepiece.close"), false, true, mouseX, mouseY, this::onClose);
    }

    /**
     * Maps a mouse position to a grid cell and applies the current tool; returns true when the
     * event landed on the grid in paint mode.
     */
    private boolean paintAt(double mouseX, double mouseY, int button, boolean dragging) {
        // Before the first render cell is 0, so there is no layout to map coordinates against.
        if (!paint || cell <= 0) {
            return false;
        }
        // Math.floor, unlike integer division, makes positions just left of or above the grid
        // negative so the bounds check rejects them.
        int x = (int) Math.floor((mouseX - cx0) / cell);
        int y = (int) Math.floor((mouseY - cy0) / cell);
        if (x < 0 || y < 0 || x >= 32 || y >= 32) {
            return false;
        }
        // Right button (1) always erases to index 0; any other button uses the selected colour.
        byte c = (byte) (button == 1 ? 0 : colour);
        // Fill runs only on the initial click; drags in fill mode are claimed but change nothing,
        // so one click floods once.
        if (fill && !dragging) {
            flood(x, y, c);
        } else if (!fill) {
            pixels[y * 32 + x] = c;
        }
        return true;
    }

    /** 4-connected flood fill on the local copy. */
    private void flood(int x, int y, byte c) {
        // Cells equal to from are recoloured; if from already equals c, the early return stops an
        // endless loop, since repainted cells would still match and be queued again.
        byte from = pixels[y * 32 + x];
        if (from == c) {
            return;
        }
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{x, y});
        while (!queue.isEmpty()) {
            int[] p = queue.poll();
            // Neighbours are queued without checks, so bounds are tested when they are taken off
            // the queue.
            if (p[0] < 0 || p[1] < 0 || p[0] >= 32 || p[1] >= 32) {
                continue;
            }
            int i = p[1] * 32 + p[0];
            // A cell is recoloured at most once, because afterwards it no longer equals from.
            if (pixels[i] != from) {
                continue;
            }
            pixels[i] = c;
            queue.add(new int[]{p[0] + 1, p[1]});
            queue.add(new int[]{p[0] - 1, p[1]});
            queue.add(new int[]{p[0], p[1] + 1});
            queue.add(new int[]{p[0], p[1] - 1});
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // UI buttons and swatches take priority over painting.
        if (ui.click(mouseX, mouseY)) {
            return true;
        }
        if (paintAt(mouseX, mouseY, button, false)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        if (paintAt(mouseX, mouseY, button, true)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
