/*
 * Lets the player choose an origin from a panel that is laid out again on every frame: the
 * PirateUi is cleared and its buttons are added again with click callbacks, and mouseClicked
 * passes clicks to it first. Clicking an origin button or the random button only changes the
 * origin field. The done button sets picked, sends the chosen id to the server, and closes the
 * screen, after which removed() stores the origin locally only if picked is set. Escape does not
 * close the screen.
 */
package net.cynelix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.profile.Origin;
import net.cynelix.profile.ProfileServer;

/**
 * Lets the player pick an origin, with a preview of their character and the selected origin's
 * description.
 */
public class OriginScreen extends Screen {

    private final PirateUi ui = new PirateUi();
    /**
     * SEAS is the origin shown as selected until the player picks another one.
     */
    private Origin origin = Origin.SEAS;
    private boolean picked;

    public OriginScreen() {
        super(Component.translatable("profile.onepiece.origin_title"));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The ui is cleared at the start of each frame before the buttons below are drawn through
        // it again.
        ui.clear();

        // The panel is at most 380 by 250 and shrinks to keep a 10-pixel margin, so a 300-wide
        // window gives w = 280 and x = 10.
        int w = Math.min(380, this.width - 20), h = Math.min(250, this.height - 20);
        int x = (this.width - w) / 2, y = (this.height - h) / 2;
        int cx = this.width / 2;

        PirateUi.parchment(g, x, y, w, h);
        PirateUi.centred(g, font, title, cx, y + 12, 2.0f, 0xFF3B2312);

        // The character, left, slowly turning back and forth.
        int px = x + 14, pw = 90, py = y + 40, ph = h - 80;
        g.fill(px, py, px + pw, py + ph, 0x30553311);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // The sine of ticks over 30, scaled by 0.9, swings turn between -0.9 and 0.9, one full
            // sweep in about 188 ticks; partialTick smooths the motion between ticks.
            float turn = (float) Math.sin((mc.player.tickCount + partialTick) / 30f) * 0.9f;
            InventoryScreen.renderEntityInInventoryFollowsAngle(g, px, py, px + pw, py + ph,
                    34, 0.0625f, turn, 0.05f, mc.player);
        }

        // The origins, right, one button each.
        int lx = px + pw + 10, lw = x + w - 14 - lx;
        Origin[] all = Origin.values();
        int by = y + 40;
        for (int i = 0; i < all.length; i++) {
            Origin o = all[i];
            // Buttons are 18 high on a 22-pixel pitch, which leaves a 4-pixel gap; the button is
            // highlighted when origin == o, and the callback captures this pass's o.
            ui.button(g, font, lx, by + i * 22, lw, 18, o.displayName(), origin == o, true,
                    mouseX, mouseY, () -> origin = o);
        }
        // Random pick, never the currently selected origin.
        ui.button(g, font, lx, by + all.length * 22, lw, 18,
                Component.translatable("profile.onepiece.random_race"), false, true,
                mouseX, mouseY, () -> {
                    // A copy of every origin with the current one removed, so the pick is uniform
                    // among the others and never lands on the one already selected.
                    List<Origin> pool = new ArrayList<>(List.of(all));
                    pool.remove(origin);
                    origin = pool.get(new Random().nextInt(pool.size()));
                });

        // The selected origin's description, wrapped to the column.
        int ly = by + (all.length + 1) * 22 + 8;
        for (FormattedCharSequence line : font.split(Component.translatable(
                "origin.onepiece." + origin.id() + ".description"), lw)) {
            g.drawString(font, line, lx, ly, 0xFF7A5A3A, false);
            ly += 10;
        }

        // Confirm: send the choice to the server and close.
        ui.button(g, font, cx - 60, y + h - 32, 120, 20,
                Component.translatable("profile.onepiece.origin_done"), false, true, mouseX, mouseY, () -> {
                    // picked must be set before onClose, because closing the screen calls
                    // removed(), which checks it.
                    picked = true;
                    PacketDistributor.sendToServer(new ProfileServer.ChooseOrigin(origin.id()));
                    onClose();
                });
    }

    /** Stores the origin locally once it has been confirmed. */
    @Override
    public void removed() {
        // If the screen goes away some other way, picked stays false and nothing is stored
        // locally.
        if (picked) ProfileClient.MINE.setOrigin(origin);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The PirateUi buttons get the click first; only a click they don't take reaches the
        // normal screen handling.
        return ui.click(mouseX, mouseY) || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false; // an origin has to be chosen
    }

    @Override
    public boolean isPauseScreen() {
        // In singleplayer the game keeps running behind this screen, so tickCount goes on rising
        // and the preview keeps turning.
        return false;
    }
}
