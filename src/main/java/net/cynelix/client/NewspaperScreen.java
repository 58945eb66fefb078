/*
 * Draws a non-pausing newspaper screen for the item held in one hand, re-reading that stack's day
 * and entry list every frame and closing as soon as the hand no longer holds a NewspaperItem.
 * render lays out a page scaled to the window: paper ground, masthead, then either a "none" notice
 * over ruled filler, or a lead poster for the first entry beside four fixed card slots for the
 * next entries, with ruled filler in any empty slot. poster and card share the skin lookup, the
 * berry-sign drawing and the fit helpers, which shrink a text scale until the string fits its
 * width. The screen is opened through the hook that register installs on NewspaperItem.
 */
package net.cynelix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.cynelix.item.NewspaperItem;
import net.cynelix.profile.ProfileData;

/** The wanted gazette: a broadsheet with one lead poster and up to four
 *  smaller cards beside it. */
public class NewspaperScreen extends Screen {

    private static final int PAPER      = 0xFFEDE6D2;
    private static final int PAPER_DARK = 0xFFD9D0B8;
    private static final int INK        = 0xFF1E1B18;
    private static final int GREY_INK   = 0xFF6E685C;
    private static final int PRINT      = 0xFFB4AC98;   // column rules
    private static final int POSTER     = 0xFFF1DEAE;
    private static final int POSTER_EDGE = 0xFFB89A62;
    private static final int RED_INK    = 0xFF8E1B12;

    /**
     * Fixed at construction; the stack is looked up from this hand on each frame rather than kept,
     * so swapping the held item closes the screen.
     */
    private final InteractionHand hand;
    /**
     * Both fields are overwritten at the start of every render; wanted starts empty so it is never
     * null.
     */
    private long day;
    private List<NewspaperItem.Entry> wanted = List.of();

    public NewspaperScreen(InteractionHand hand) {
        super(Component.translatable("item.onepiece.newspaper"));
        this.hand = hand;
    }

    /**
     * Stores a lambda in NewspaperItem's static openScreen field, so using the item opens this
     * screen for the hand it was used with.
     */
    public static void register() {
        NewspaperItem.openScreen =
                hand -> Minecraft.getInstance().setScreen(new NewspaperScreen(hand));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen in singleplayer.
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The base render runs first, so the page is painted over whatever it draws.
        super.render(g, mouseX, mouseY, partialTick);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Read the held stack every frame; close once it is no longer a newspaper.
        ItemStack stack = mc.player.getItemInHand(hand);
        if (!(stack.getItem() instanceof NewspaperItem)) {
            onClose();
            return;
        }
        day = NewspaperItem.day(stack);
        wanted = NewspaperItem.entries(stack);

        // Worked sizes: pw is capped at 330 and otherwise leaves 10 px each side; ph is 0.86 of pw
        // (330 gives 283) unless the height cap is smaller. With a 200 px tall window ph is 184,
        // so s is 184 / 284, about 0.65.
        int pw = Math.min(330, width - 20);
        int ph = Math.min((int) (pw * 0.86), height - 16);
        int x = (width - pw) / 2;
        int y = (height - ph) / 2;
        float s = ph / 284f;        // all hand-set pixel metrics, drawn at the page's scale
        paper(g, x, y, pw, ph);

        int cx = x + pw / 2;
        int m = (int) (10 * s);     // page margin

        // --- Masthead -------------------------------------------------
        PirateUi.centred(g, font, Component.translatable("newspaper.onepiece.masthead"),
                cx, y + (int) (10 * s), 2.1f * s, INK);
        // A double rule of 2 px and 1 px under the masthead, in fixed pixel thickness rather than
        // scaled.
        int ry = y + (int) (34 * s);
        g.fill(x + m, ry, x + pw - m, ry + 2, INK);
        g.fill(x + m, ry + 4, x + pw - m, ry + 5, INK);
        text(g, Component.translatable("newspaper.onepiece.day", day),
                x + m, ry + 8, 0.75f * s, GREY_INK);
        Component edition = Component.translatable("newspaper.onepiece.edition");
        // Right-aligns the edition: its unscaled font width times the same 0.75 * s scale gives
        // its on-screen width, which is taken off the right margin.
        text(g, edition, x + pw - m - (int) (font.width(edition) * 0.75f * s),
                ry + 8, 0.75f * s, GREY_INK);
        g.fill(x + m, ry + (int) (17 * s), x + pw - m, ry + (int) (17 * s) + 1, INK);
        int hy = ry + (int) (22 * s);
        PirateUi.centred(g, font, Component.translatable("newspaper.onepiece.headline"),
                cx, hy, 2.6f * s, INK);
        PirateUi.centred(g, font, Component.translatable("newspaper.onepiece.subhead"),
                cx, hy + (int) (26 * s), 0.8f * s, GREY_INK);

        // --- The gazette body ------------------------------------------
        int top = hy + (int) (40 * s);
        int bottom = y + ph - m;
        // With no entries, the notice is shown above three ruled columns filling the rest of the
        // page, and the return skips the poster, cards and divider.
        if (wanted.isEmpty()) {
            PirateUi.centred(g, font, Component.translatable("newspaper.onepiece.none"),
                    cx, top + (int) (12 * s), 1.1f * s, INK);
            columns(g, x + m, top + (int) (32 * s), pw - 2 * m, bottom - top - (int) (32 * s), 3, s);
            return;
        }
        // The top bounty leads in a large poster; the rest run beside it.
        int leftW = (int) ((pw - 2 * m) * 0.42);
        int gap = (int) (8 * s);
        poster(g, wanted.get(0), 1, x + m, top, leftW, bottom - top, s);

        int rx = x + m + leftW + gap;
        int rw = pw - 2 * m - leftW - gap;
        // Fixed slots: a short gazette leaves blank ruled space instead of
        // stretching fewer cards down the page.
        int cg = Math.max(2, (int) (5 * s));
        // Four slots and three gaps share the height; e.g. 180 px with cg 4 gives (180 - 12) / 4 =
        // 42 px per card.
        int ch = (bottom - top - 3 * cg) / 4;
        // i indexes wanted from 1, because entry 0 is the lead poster; the slot is i - 1 and the
        // printed rank is i + 1.
        for (int i = 1; i < 5; i++) {
            int py = top + (i - 1) * (ch + cg);
            if (i < wanted.size()) {
                card(g, wanted.get(i), i + 1, rx, py, rw, ch, s);
            } else {
                columns(g, rx, py + 2, rw, ch - 4, 2, s);
            }
        }
        // A 1 px vertical rule centred in the gap between the poster and the cards.
        g.fill(rx - gap / 2, top, rx - gap / 2 + 1, bottom, PRINT);
    }

    /** Paper ground with pulped fibre and a centre fold. */
    private void paper(GuiGraphics g, int x, int y, int w, int h) {
        // Drop shadow offset 3 px down and right, drawn semi-transparent under the page.
        g.fill(x + 3, y + 3, x + w + 3, y + h + 3, 0x66000000);
        g.fill(x, y, x + w, y + h, PAPER_DARK);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, PAPER);
        // 160 specks at positions built from fixed multipliers, so the same pattern appears every
        // frame without flicker; floorMod keeps offsets non-negative, and w and h must exceed 6 or
        // the modulus is zero or negative.
        for (int i = 0; i < 160; i++) {
            int px = x + 3 + Math.floorMod(i * 7919 + 13, w - 6);
            int py = y + 3 + Math.floorMod(i * 104729 + 7, h - 6);
            g.fill(px, py, px + 1, py + 1, 0x18000000);
        }
        int fx = x + w / 2;
        // The fold is a faint dark line just left of centre and a faint light line just right of
        // it.
        g.fill(fx - 1, y + 2, fx, y + h - 2, 0x14000000);
        g.fill(fx, y + 2, fx + 1, y + h - 2, 0x22FFFFFF);
    }

    /** Body copy set in columns of faint rules. */
    private void columns(GuiGraphics g, int x, int y, int w, int h, int n, float s) {
        int gap = (int) (6 * s);
        // Column width is what remains after n - 1 gaps, split evenly; the line step never drops
        // below 3 px.
        int cw = (w - gap * (n - 1)) / n;
        int step = Math.max(3, (int) (5 * s));
        for (int c = 0; c < n; c++) {
            int cx = x + c * (cw + gap);
            int ly = y;
            int k = 0;
            // A line is drawn only while its 2 px still fit inside the box.
            while (ly + 2 <= y + h) {
                // Every seventh line (k % 7 == 6) stops at 3/5 width like a paragraph end; the
                // others lose 0 to 4 px from (k * 37) % 5, e.g. k = 1 trims 2 and k = 2 trims 4,
                // giving a ragged right edge.
                int len = k % 7 == 6 ? cw * 3 / 5 : cw - (k * 37) % 5;
                g.fill(cx, ly, cx + len, ly + Math.max(1, (int) (1.6f * s)), PRINT);
                ly += step;
                k++;
            }
        }
    }

    /** The lead wanted poster: rank, portrait, name, bounty, crew, last seen. */
    private void poster(GuiGraphics g, NewspaperItem.Entry e, int rank,
                        int x, int y, int w, int h, float s) {
        g.fill(x, y, x + w, y + h, POSTER_EDGE);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, POSTER);
        int cx = x + w / 2;
        text(g, Component.literal("#" + rank), x + 4, y + 4, 0.9f * s, RED_INK);
        // Everything below the portrait is pinned from the bottom edge — the
        // header and portrait share what space is left, so nothing can land
        // on top of another line.
        float k = s;
        // Row heights for the one-line text rows, the name row and the bounty row, scaled with the
        // page.
        int lh1 = (int) (9 * k), lh2 = (int) (15 * k), lh3 = (int) (13 * k);
        int gap = Math.max(2, (int) (3 * k));
        // Rows stack upward from the bottom edge: last seen, crew, bounty, name, then the
        // dead-or-alive line, each one gap above the previous.
        int seenY = y + h - 4 - lh1;
        int crewY = seenY - gap - lh1;
        int bountyY = crewY - gap - lh3;
        int nameY = bountyY - gap - lh2;
        int doaY = nameY - gap - (int) (10 * k);
        int wy = y + (int) (7 * k);
        int faceTop = wy + (int) (24 * k);
        // Square portrait: the face and hat layers of the player's skin
        // (the default skin when the player isn't listed).
        int face = Math.max(16, Math.min(w - 20, doaY - gap - 4 - faceTop));
        int fx = cx - face / 2;
        int fy = faceTop;
        PirateUi.centred(g, font, Component.translatable("profile.onepiece.wanted"),
                cx, wy, 2.4f * k, INK);
        g.fill(fx - 2, fy - 2, fx + face + 2, fy + face + 2, INK);
        ResourceLocation skin = skin(e.id());
        // Draws the 8x8 face region at (8, 8) of the 64x64 skin scaled to the square, then the hat
        // region at (40, 8) with blending on, so its transparent pixels let the face show through.
        g.blit(skin, fx, fy, face, face, 8f, 8f, 8, 8, 64, 64);
        RenderSystem.enableBlend();
        g.blit(skin, fx, fy, face, face, 40f, 8f, 8, 8, 64, 64);
        RenderSystem.disableBlend();
        PirateUi.centred(g, font, Component.translatable("profile.onepiece.dead_or_alive"),
                cx, doaY, 1.1f * k, INK);
        PirateUi.centred(g, font, Component.literal(e.name()), cx, nameY,
                fit(e.name(), w - 8, 1.7f * k), INK);
        float bs = fitBerries(e.bounty(), w - 8, 1.5f * k);
        // Centres the bounty by shifting left by half its width at the chosen scale.
        berries(g, cx - (int) (berriesWidth(e.bounty()) * bs / 2f),
                bountyY, bs, e.bounty(), RED_INK);
        Component crew = crewLine(e);
        PirateUi.centred(g, font, crew, cx, crewY,
                Math.min(1.0f * k, (float) (w - 8) / Math.max(1, font.width(crew))), INK);
        Component seen = Component.translatable("newspaper.onepiece.last_seen",
                NewspaperItem.biomeName(e.biome()));
        PirateUi.centred(g, font, seen, cx, seenY,
                Math.min(1.0f * k, (float) (w - 8) / Math.max(1, font.width(seen))), GREY_INK);
    }

    /** A minor bounty as a boxed score line: rank, portrait, detail. */
    private void card(GuiGraphics g, NewspaperItem.Entry e, int rank,
                      int x, int y, int w, int h, float s) {
        g.fill(x, y, x + w, y + h, POSTER_EDGE);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, POSTER);
        // The portrait is a square as tall as the box less 4 px padding above and below.
        int face = h - 8;
        int fx = x + 4, fy = y + 4;
        g.fill(fx - 1, fy - 1, fx + face + 1, fy + face + 1, INK);
        ResourceLocation skin = skin(e.id());
        g.blit(skin, fx, fy, face, face, 8f, 8f, 8, 8, 64, 64);
        RenderSystem.enableBlend();
        g.blit(skin, fx, fy, face, face, 40f, 8f, 8, 8, 64, 64);
        RenderSystem.disableBlend();
        int tx = fx + face + 5;
        int tw = x + w - 4 - tx;
        float line = (h - 8) / 4f;          // four lines fill the box
        float cap = line / 9.5f;
        String head = "#" + rank + " " + e.name();
        text(g, Component.literal(head), tx, fy, fit(head, tw, Math.min(cap, 1.2f * s)), INK);
        berries(g, tx, fy + (int) line, fitBerries(e.bounty(), tw, Math.min(cap, 1.1f * s)),
                e.bounty(), RED_INK);
        Component crew = crewLine(e);
        text(g, crew, tx, fy + (int) (line * 2),
                Math.min(Math.min(cap, 0.8f * s), (float) tw / Math.max(1, font.width(crew))), INK);
        Component seen = Component.translatable("newspaper.onepiece.last_seen",
                NewspaperItem.biomeName(e.biome()));
        text(g, seen, tx, fy + (int) (line * 3),
                Math.min(Math.min(cap, 0.8f * s), (float) tw / Math.max(1, font.width(seen))),
                GREY_INK);
    }

    private static Component crewLine(NewspaperItem.Entry e) {
        // An empty crew string selects the no-crew text instead of a crew line with a blank name.
        return e.crew().isEmpty()
                ? Component.translatable("newspaper.onepiece.no_crew")
                : Component.translatable("newspaper.onepiece.crew", e.crew());
    }

    /** Bounty line: a "B" with a bar drawn through it as the berry sign, then the amount. */
    private void berries(GuiGraphics g, int x, int y, float scale, long amount, int colour) {
        // The text after the sign; berriesWidth builds the same string, so centring matches what
        // is drawn.
        String rest = " " + ProfileData.berries(amount) + " -";
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, "B", 0, 0, colour, false);
        // A 1 px bar from y -1 to 8 at x 2, drawn inside the same scaled pose so it scales with
        // the "B" it crosses.
        g.fill(2, -1, 3, 8, colour);
        g.drawString(font, rest, font.width("B"), 0, colour, false);
        g.pose().popPose();
    }

    private int berriesWidth(long amount) {
        // Width in unscaled font units; callers multiply by their scale.
        return font.width("B") + font.width(" " + ProfileData.berries(amount) + " -");
    }

    /**
     * Same rule as fit, applied to the whole bounty line.
     */
    private float fitBerries(long amount, int width, float max) {
        return Math.min(max, (float) width / Math.max(1, berriesWidth(amount)));
    }

    private float fit(String text, int width, float max) {
        // Picks max unless the text would overflow; e.g. text 100 wide, width 60, max 1.7 gives
        // 0.6.
        return Math.min(max, (float) width / Math.max(1, font.width(text)));
    }

    private void text(GuiGraphics g, Component c, int x, int y, float scale, int colour) {
        g.pose().pushPose();
        // Translate before scale, so x and y stay unscaled screen coordinates while the glyphs are
        // drawn at the given scale, without shadow.
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, c, 0, 0, colour, false);
        g.pose().popPose();
    }

    /** The pirate's own skin when the client can see them, else the
     *  id-consistent default. */
    private static ResourceLocation skin(UUID id) {
        Minecraft mc = Minecraft.getInstance();
        // The tab-list entry supplies the real skin; without a connection or entry, the default
        // skin chosen from the UUID is used.
        if (mc.getConnection() != null) {
            PlayerInfo info = mc.getConnection().getPlayerInfo(id);
            if (info != null) {
                return info.getSkin().texture();
            }
        }
        return DefaultPlayerSkin.get(id).texture();
    }
}
