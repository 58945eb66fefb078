package net.cynelix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.profile.ProfileData;
import net.cynelix.trade.TradeMenu;
import net.cynelix.trade.TradeServer;

/**
 * The trade screen: both players' skins at the sides, a nine-slot offer and a status for each,
 * berry offers below, and the trade and cancel buttons in the middle.
 */
public class TradeScreen extends AbstractContainerScreen<TradeMenu> {

    // Frame colours.
    private static final int WOOD = 0xFF4A2E17;
    private static final int WOOD_DARK = 0xFF2A190B;
    private static final int WOOD_LIGHT = 0xFF6B4524;
    private static final int GREEN_INK = 0xFF2E6B1E;

    /** The latest trade state from the server; reset whenever a trade screen is created. */
    private static TradeServer.State state = new TradeServer.State(0, 0, false, false, false);

    private final PirateUi ui = new PirateUi();
    private EditBox berries;
    private boolean settingText;

    public TradeScreen(TradeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 300;
        this.imageHeight = 222;
        state = new TradeServer.State(0, 0, false, false, false);
    }

    /** Called with each state update from the server. */
    public static void handle(TradeServer.State payload) {
        state = payload;
        // With no trade screen open, the update is only stored.
        if (Minecraft.getInstance().screen instanceof TradeScreen screen) screen.showMine();
    }

    private static final int SKIN_W = 52;
    private static final int SKIN_TOP = 22;
    private static final int SKIN_BOTTOM = 98;

    private static final int BERRY_Y = 102;
    private static final int BERRY_H = 14;
    private static final int MID_X = 120, MID_W = 60;

    @Override
    protected void init() {
        super.init();

        int boxX = leftPos + 8 + 14;
        int boxW = 94;
        berries = new EditBox(font, boxX, topPos + BERRY_Y + 3, boxW, 10,
                Component.translatable("trade.onepiece.berries"));
        berries.setBordered(false);
        berries.setMaxLength(15);
        berries.setTextColor(0x3B2312);
        berries.setHint(Component.literal("0").withColor(0x7A5A3A));
        // At most 15 digits are accepted, so parseLong cannot overflow, and the amount may never
        // exceed the purse. An empty box is allowed and means 0, and an edit that fails the filter
        // is dropped.
        berries.setFilter(s -> s.isEmpty()
                || s.matches("\\d{1,15}") && Long.parseLong(s) <= ProfileClient.MINE.purse());
        berries.setResponder(s -> {
            // Text set by showMine is the server's own value, so it isn't sent back as a new
            // offer.
            if (settingText) return;
            long amount = s.isEmpty() ? 0 : Long.parseLong(s);
            // Action 0 carries the berry offer; the trade and cancel buttons send 1 and 2.
            PacketDistributor.sendToServer(new TradeServer.Action(0, amount));
        });
        addRenderableWidget(berries);
        showMine();
    }

    /** Show what we actually offered, without stealing the cursor from someone still typing. */
    private void showMine() {
        // berries is still null until init runs, and handle can arrive before that.
        if (berries == null || berries.isFocused()) return;
        // Zero shows as an empty box so that the grey 0 hint appears instead.
        String want = state.myBerries() == 0 ? "" : Long.toString(state.myBerries());
        if (want.equals(berries.getValue())) return;
        settingText = true;
        berries.setValue(want);
        settingText = false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The custom UI is cleared before super.render, which calls renderBg, where the buttons
        // are laid out again.
        ui.clear();
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);

        if (hoverTrade(mouseX, mouseY)) {
            String key = state.meReady() ? "trade.onepiece.tip_unready"
                    : state.settling() ? "trade.onepiece.tip_settling" : "trade.onepiece.tip_ready";
            g.renderComponentTooltip(font, List.of(Component.translatable(key)), mouseX, mouseY);
        }
    }

    /**
     * This must match the trade button's rectangle in renderBg, which runs from x 126 to 174 and y
     * 44 to 64 relative to the screen.
     */
    private boolean hoverTrade(int mx, int my) {
        int bw = MID_W - 12;
        int x = leftPos + MID_X + 6;
        int y = topPos + 44;
        return mx >= x && my >= y && mx < x + bw && my < y + 20;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;

        // Wooden frame with plank seams along the top and bottom.
        g.fill(x - 4, y - 4, x + w + 4, y + h + 4, WOOD_DARK);
        g.fill(x - 3, y - 3, x + w + 3, y + h + 3, WOOD);
        for (int i = x; i < x + w; i += 23) g.fill(i, y - 3, i + 1, y, WOOD_DARK);
        for (int i = x + 11; i < x + w; i += 23) g.fill(i, y + h, i + 1, y + h + 3, WOOD_DARK);
        g.fill(x - 3, y - 3, x + w + 3, y - 2, WOOD_LIGHT);

        PirateUi.parchmentInRope(g, x, y, w, h);
        StatusHud.rope(g, x, y, w, h);

        RenderSystem.enableBlend();

        // Title between two crossed blades.
        PirateUi.centred(g, font, title, x + w / 2, y + 8, 1f, 0xFF3B2312);
        int tw = font.width(title) / 2;
        swords(g, x + w / 2 - tw - 14, y + 7);
        swords(g, x + w / 2 + tw + 4, y + 7);

        Minecraft mc = Minecraft.getInstance();
        int midX = x + MID_X;

        // Names over each side's offer.
        String youName = mc.player.getGameProfile().getName();
        PirateUi.centred(g, font, Component.literal(youName),
                x + 66 + 27, y + 25, 1f, 0xFF3B2312);
        PirateUi.centred(g, font, Component.literal(menu.partnerName),
                x + 180 + 27, y + 25, 1f, 0xFF3B2312);

        // Nine-slot offers for each side, with their status below.
        grid(g, x + 66, y + 36, state.meReady());
        grid(g, x + 180, y + 36, state.themReady());
        status(g, x + 66 + 27, y + 36 + 56, state.meReady());
        status(g, x + 180 + 27, y + 36 + 56, state.themReady());

        // Both skins, at the outer edges.
        skinBox(g, x + 8, y + SKIN_TOP);
        skinBox(g, x + w - 8 - SKIN_W, y + SKIN_TOP);
        InventoryScreen.renderEntityInInventoryFollowsMouse(g, x + 8, y + SKIN_TOP,
                x + 8 + SKIN_W, y + SKIN_BOTTOM, 30, 0.0625f, mouseX, mouseY, mc.player);

        // This is null when the partner isn't in this client's level.
        Player partner = mc.level.getPlayerByUUID(menu.partner);
        if (partner != null) {
            InventoryScreen.renderEntityInInventoryFollowsMouse(g, x + w - 8 - SKIN_W, y + SKIN_TOP,
                    x + w - 8, y + SKIN_BOTTOM, 30, 0.0625f, mouseX, mouseY, partner);
        } else {
            // The partner isn't loaded here, so draw their skin flat.
            flatSkin(g, x + w - 8 - SKIN_W / 2, y + SKIN_TOP + 8);
        }

        // Berry offers for each side.
        int by = y + BERRY_Y;
        berryBox(g, x + 8, by, 112);
        int theirX = 180;
        berryBox(g, x + theirX, by, w - 8 - theirX);
        String theirs = state.theirBerries() == 0 ? "0" : ProfileData.berries(state.theirBerries());
        g.drawString(font, theirs, x + theirX + 14, by + 3,
                state.theirBerries() == 0 ? 0xFF7A5A3A : 0xFF3B2312, false);

        // The trade button and the cancel button underneath.
        int bx2 = midX + 6;
        int bw = MID_W - 12;
        Component label = Component.translatable(
                state.meReady() ? "trade.onepiece.waiting" : "trade.onepiece.trade");
        ui.button(g, font, bx2, y + 44, bw, 20, label, state.meReady(),
                state.meReady() || !state.settling(), mouseX, mouseY,
                () -> PacketDistributor.sendToServer(
                        new TradeServer.Action(1, 0)));
        ui.button(g, font, bx2 + 4, y + 70, bw - 8, 14,
                Component.translatable("trade.onepiece.cancel"), false, true, mouseX, mouseY,
                () -> PacketDistributor.sendToServer(
                        new TradeServer.Action(2, 0)));

        // A pair of arrows swapping the two sides.
        g.drawString(font, "\u00BB", midX + MID_W / 2 - 8, y + 92, 0xFF7A5A3A, false);
        g.drawString(font, "\u00AB", midX + MID_W / 2 + 3, y + 92, 0xFF7A5A3A, false);

        // Outline the remaining slots, from index 18 on.
        for (int i = 18; i < menu.slots.size(); i++) {
            Slot s = menu.slots.get(i);
            // Slot positions are relative to the screen's corner, and the 18x18 box starts one
            // pixel before the 16x16 item area.
            int sx = x + s.x - 1, sy = y + s.y - 1;
            slot(g, sx, sy, 0xFF3B2312);
        }

        RenderSystem.disableBlend();
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // The inventory title, and the purse right-aligned on the same line.
        g.drawString(font, this.playerInventoryTitle, 69, 128, 0xFF3B2312, false);
        var purse = Component.translatable("trade.onepiece.purse",
                "\u0E3F" + ProfileData.berries(ProfileClient.MINE.purse()));
        // It is right-aligned so its end sits at x 231 however long the purse is.
        g.drawString(font, purse, 231 - font.width(purse), 128, 0xFF7A5A3A, false);
    }

    // ---- Offers, skins and atmosphere ----

    /** A three-by-three offer, green-ruled while that side is ready. */
    private void grid(GuiGraphics g, int gx, int gy, boolean ready) {
        int ink = ready ? GREEN_INK : 0xFF3B2312;
        if (ready) g.fill(gx - 2, gy - 2, gx + 56, gy + 56, 0x302E6B1E);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) slot(g, gx + col * 18, gy + row * 18, ink);
        }
    }

    /** One 18x18 slot. */
    private static void slot(GuiGraphics g, int sx, int sy, int ink) {
        g.fill(sx, sy, sx + 18, sy + 18, 0x28553311);
        g.renderOutline(sx, sy, 18, 18, ink);
    }

    /** Ready or deciding, one word either way. */
    private void status(GuiGraphics g, int cx, int y, boolean ready) {
        Component text = Component.translatable(
                ready ? "trade.onepiece.ready" : "trade.onepiece.deciding");
        PirateUi.centred(g, font, text, cx, y, 1f,
                ready ? GREEN_INK : 0xFF7A5A3A);
    }

    /** A dim plate behind a skin. */
    private static void skinBox(GuiGraphics g, int sx, int sy) {
        g.fill(sx, sy, sx + SKIN_W, sy + (SKIN_BOTTOM - SKIN_TOP), 0x20553311);
        // 76 is SKIN_BOTTOM - SKIN_TOP and must stay in step with the fill above.
        g.renderOutline(sx, sy, SKIN_W, 76, 0xFF7A5A3A);
    }

    private void berryBox(GuiGraphics g, int bx, int by, int bw) {
        g.fill(bx, by, bx + bw, by + BERRY_H, 0x30553311);
        g.renderOutline(bx, by, bw, BERRY_H, 0xFF3B2312);
        g.drawString(font, "\u0E3F", bx + 4, by + 3, 0xFF8E1B12, false);
    }

    /** Two blades crossed over a guard. */
    private static void swords(GuiGraphics g, int sx, int sy) {
        for (int i = 0; i < 8; i++) {
            g.fill(sx + i, sy + i, sx + i + 1, sy + i + 1, 0xFF8A8F96);
            g.fill(sx + 7 - i, sy + i, sx + 8 - i, sy + i + 1, 0xFF8A8F96);
        }
        g.fill(sx, sy + 6, sx + 2, sy + 8, 0xFF3B2312);
        g.fill(sx + 6, sy + 6, sx + 8, sy + 8, 0xFF3B2312);
    }

    /**
     * A flat skin for a partner who is not loaded here, drawn from their known skin or the
     * default one for their id.
     */
    private void flatSkin(GuiGraphics g, int cx, int top) {
        Minecraft mc = Minecraft.getInstance();
        PlayerInfo info = mc.getConnection() == null
                ? null : mc.getConnection().getPlayerInfo(menu.partner);
        // With no connection or no tab-list entry, the default skin for the partner's id is used.
        PlayerSkin skin = info != null ? info.getSkin()
                : DefaultPlayerSkin.get(menu.partner);

        ResourceLocation tex = skin.texture();
        boolean slim = skin.model() == PlayerSkin.Model.SLIM;
        // Slim arms are 3 pixels wide and wide arms 4, so at scale 2 the right arm starts 6 or 8
        // pixels left of the body.
        int arm = slim ? 3 : 4;
        int s = 2;

        // Head, body, arms and legs, each with its overlay layer drawn over it.
        part(g, tex, cx - 8, top, 8, 8, 8, 8);
        part(g, tex, cx - 8, top, 40, 8, 8, 8);
        part(g, tex, cx - 8, top + 16, 20, 20, 8, 12);
        part(g, tex, cx - 8, top + 16, 20, 36, 8, 12);
        part(g, tex, cx - 8 - arm * s, top + 16, 44, 20, arm, 12);
        part(g, tex, cx - 8 - arm * s, top + 16, 44, 36, arm, 12);
        // The left arm and left leg come from the lower part of the 64x64 skin layout, at v 52.
        part(g, tex, cx + 8, top + 16, 36, 52, arm, 12);
        part(g, tex, cx + 8, top + 16, 52, 52, arm, 12);
        part(g, tex, cx - 8, top + 40, 4, 20, 4, 12);
        part(g, tex, cx - 8, top + 40, 4, 36, 4, 12);
        part(g, tex, cx, top + 40, 20, 52, 4, 12);
        part(g, tex, cx, top + 40, 4, 52, 4, 12);
    }

    private static void part(GuiGraphics g, ResourceLocation tex,
                             int px, int py, int u, int v, int w, int h) {
        // Each part is drawn at twice its size from a 64x64 texture, so an 8x8 head fills 16x16.
        g.blit(tex, px, py, w * 2, h * 2, u, v, w, h, 64, 64);
    }

    // ---- Input ----

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left clicks go to the custom buttons first.
        if (button == 0 && ui.click(mouseX, mouseY)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always goes to the usual handling.
        if (keyCode == 256) return super.keyPressed(keyCode, scanCode, modifiers);
        // Enter finishes typing the berries rather than closing the whole trade.
        if (berries.isFocused()) {
            // 257 is Enter and 335 is keypad Enter, as GLFW key codes.
            if (keyCode == 257 || keyCode == 335) {
                berries.setFocused(false);
                return true;
            }
            // Consume letters too, so the inventory key doesn't close the screen while typing.
            return berries.keyPressed(keyCode, scanCode, modifiers) || berries.canConsumeInput();
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
