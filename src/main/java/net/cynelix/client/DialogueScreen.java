package net.cynelix.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.quest.QuestServer;
import org.lwjgl.glfw.GLFW;

/**
 * A dialogue inside one shared parchment panel: the speaker's portrait and
 * name on the left, the typewriter page to the right. The first click
 * finishes the line, the second advances. Buttons (choices, quest actions)
 * appear on the last page. The screen closes when the speaker is gone or
 * more than 10 blocks away.
 */
public class DialogueScreen extends Screen {
    private static final int PANEL_H = 92;
    private static final int PORTRAIT_W = 70;
    private static final float WRITE_SPEED = 1.6F;

    private final QuestServer.Dialogue dialogue;
    private final PirateUi ui = new PirateUi();
    private int page;
    /**
     * Kept as a float so fractional progress carries over between ticks.
     */
    private float written;   // characters shown so far, float = sub-tick pace

    public DialogueScreen(QuestServer.Dialogue dialogue) {
        super(dialogue.speaker());
        this.dialogue = dialogue;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Also true for a dialogue with no pages (size - 1 = -1), so the options show at once.
     */
    private boolean lastPage() {
        return page >= dialogue.pages().size() - 1;
    }

    private int pageLength() {
        // With no pages the length is 0, which counts as fully written.
        return dialogue.pages().isEmpty() ? 0
                : dialogue.pages().get(page).getString().length();
    }

    @Override
    public void tick() {
        // That is 3.2 characters per tick, so a 64-character page finishes in 20 ticks.
        written += WRITE_SPEED * 2;
        Minecraft mc = Minecraft.getInstance();
        // The screen also closes when there is no level or no player.
        Entity npc = mc.level == null ? null : mc.level.getEntity(dialogue.entity());
        if (npc == null || mc.player == null
                || npc.distanceTo(mc.player) > 10.0F) {
            onClose();
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No darkened background: the world stays visible behind the panel.
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Buttons are registered again on every frame, so clicks only hit buttons drawn on the
        // last frame.
        ui.clear();

        // Capped at 420 px, and kept 10 px from each edge on narrow screens.
        int w = Math.min(420, width - 20);
        int x = (width - w) / 2;
        int y = height - PANEL_H - 12;
        PirateUi.parchmentInRope(g, x, y, w, PANEL_H);
        StatusHud.rope(g, x, y, w, PANEL_H);

        // Portrait well: the speaker rendered live.
        int px = x + 10, py = y + 10, ph = PANEL_H - 20;
        g.fill(px, py, px + PORTRAIT_W, py + ph, 0x20553311);
        g.renderOutline(px, py, PORTRAIT_W, ph, 0xFF7A5A3A);
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null
                && mc.level.getEntity(dialogue.entity()) instanceof LivingEntity npc) {
            // The scissor keeps the live model inside the portrait well.
            g.enableScissor(px + 1, py + 1, px + PORTRAIT_W - 1, py + ph - 1);
            InventoryScreen.renderEntityInInventoryFollowsMouse(
                    g, px, py + 6, px + PORTRAIT_W, py + ph + PORTRAIT_W, 42, 0.0625F,
                    mouseX, mouseY, npc);
            g.disableScissor();
        }

        int tx = px + PORTRAIT_W + 10;
        int tw = x + w - 12 - tx;
        g.drawString(font, dialogue.speaker(), tx, y + 11, 0xFF8E1B12, false);
        g.fill(tx, y + 21, tx + font.width(dialogue.speaker()) + 6, y + 22, 0xFF7A5A3A);

        // Typewriter body: only the revealed prefix is wrapped and drawn.
        if (!dialogue.pages().isEmpty()) {
            String full = dialogue.pages().get(page).getString();
            int shown = Math.min(full.length(), (int) written);
            List<FormattedCharSequence> lines =
                    font.split(Component.literal(full.substring(0, shown)), tw);
            int ly = y + 27;
            for (FormattedCharSequence line : lines) {
                g.drawString(font, line, tx, ly, 0xFF3B2312, false);
                ly += 10;
            }
        }

        // Footer: where the choices go, or an invitation to turn the page
        // (invisible until the page is done being written).
        boolean done = written >= pageLength();
        if (!lastPage()) {
            if (done) {
                Component next = Component.translatable("dialogue.onepiece.next");
                g.drawString(font, next, x + w - 14 - font.width(next),
                        y + PANEL_H - 18, 0xFF7A5A3A, false);
            }
        } else if (done) {
            int bx = x + w - 12;
            List<QuestServer.Option> options = dialogue.options();
            // Laid out from the right edge, so the first option ends up leftmost. With options A
            // and B, B sits at the right and A to its left.
            for (int i = options.size() - 1; i >= 0; i--) {   // laid out right to left
                QuestServer.Option o = options.get(i);
                int bw = font.width(o.label()) + 14;
                bx -= bw;
                ui.button(g, font, bx, y + PANEL_H - 24, bw, 15, o.label(),
                        false, true, mouseX, mouseY, () -> pick(o));
                bx -= 4;
            }
        }

        if (dialogue.pages().size() > 1) {   // page counter, bottom-left of the text
            String count = (page + 1) + "/" + dialogue.pages().size();
            g.drawString(font, count, tx, y + PANEL_H - 18, 0xFF7A5A3A, false);
        }
    }

    private void pick(QuestServer.Option o) {
        // An option with an empty action just closes the screen without messaging the server.
        if (!o.action().isEmpty()) {
            PacketDistributor.sendToServer(
                    new QuestServer.Choose(dialogue.entity(), o.action()));
        }
        onClose();
    }

    private void advance() {
        if (written < pageLength()) {
            written = pageLength();            // first click: the line completes
        } else if (!lastPage()) {
            // On a finished last page this does nothing; only an option button or a key auto-pick
            // leaves the dialogue.
            page++;                            // second click: next page
            written = 0.0F;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Option buttons take the click before it can advance the page.
        if (button == 0 && ui.click(mouseX, mouseY)) {
            return true;
        }
        if (button == 0) {
            advance();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER
                || key == GLFW.GLFW_KEY_KP_ENTER) {
            // Keys pick the option only when it is the single one. With several options a click is
            // required.
            if (lastPage() && written >= pageLength()
                    && dialogue.options().size() == 1) {
                pick(dialogue.options().get(0));   // lines with one exit auto-pick it
            } else {
                advance();
            }
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }
}
