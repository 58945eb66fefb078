package net.cynelix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.fruit.Ability;
import net.cynelix.fruit.FruitNetwork;
import net.cynelix.profile.Affiliation;
import net.cynelix.profile.Origin;
import net.cynelix.profile.ProfileData;
import net.cynelix.quest.Quest;

/** The player's profile screen: a wanted poster (or, for marines, a service
 *  record) with side tabs for the fruit loadout, the crew and the quest log. */
public class WantedPosterScreen extends Screen {
    /** Which side folio is open. */
    private enum Tab { NONE, FRUIT, CREW, QUESTS }

    private final PirateUi ui = new PirateUi();
    private int picked = FruitClient.selected;
    private Tab tab = Tab.NONE;
    private EditBox crewName;
    private int crewScroll, crewContent;
    /** Scroll state of the loadout list, kept apart from the crew and quest scroll. */
    private int fruitScroll, fruitContent, fruitView;
    /** Hover tip of this frame, drawn last over everything. */
    private Component tooltip;
    private static final int GOLD = 0xFFC9A646;

    private static final net.minecraft.resources.ResourceLocation TAB_CREW =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", "textures/gui/tab_crew.png");
    private static final net.minecraft.resources.ResourceLocation TAB_QUESTS =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", "textures/gui/tab_quests.png");
    /** Top and bottom of the scrolled listing on the open folio. */
    private int rowTop, rowBottom;

    public WantedPosterScreen() {
        super(Component.translatable("profile.onepiece.poster"));
    }

    @Override
    protected void init() {
        crewName = new EditBox(font, 0, 0, 100, 16, Component.translatable("crew.onepiece.name_hint"));
        // Crew names are limited to 24 characters.
        crewName.setMaxLength(24);
        crewName.setHint(Component.translatable("crew.onepiece.name_hint"));
        crewName.visible = false;
        // The box is added as a plain widget rather than a renderable one, so it is drawn only by
        // hand in render and only while visible.
        addWidget(crewName);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The parent is drawn first, so its background lies under the poster.
        super.render(g, mouseX, mouseY, partialTick);
        // Click areas are registered while drawing, so the previous frame's areas are dropped
        // first. mouseClicked then acts on the areas of the last drawn frame.
        ui.clear();
        tooltip = null;
        // The name box is hidden every frame and only crew() shows it again, when its row is on
        // screen. keyPressed and mouseClicked both check visible, so a box that isn't drawn takes
        // no input.
        crewName.visible = false;
        var mc = Minecraft.getInstance();
        // Everything below reads the player's name and skin, so nothing is drawn without a player.
        if (mc.player == null) return;

        boolean marine = ProfileClient.MINE.affiliation() == Affiliation.MARINE;
        ui.theme = marine ? PirateUi.MARINE : PirateUi.PIRATE;
        /** The fruit tab closes itself once there is no fruit. */
        if (tab == Tab.FRUIT && !FruitClient.hasFruit()) tab = Tab.NONE;

        // The poster is at most 250 high, with 10 px clear above and below on short windows. For
        // example, height 200 gives 180.
        int ph = Math.min(250, height - 20);
        // The width is 0.72 of the height, so a 250 high poster is 180 wide.
        int pw = (int) (ph * 0.72);
        int gap = 10;
        int aw = switch (tab) {
            case NONE -> 0;
            /** Folio width, capped per tab and limited to the room beside the poster. */
            case FRUIT -> Math.min(220, width - pw - gap - TAB_W - 20);
            // This is the room left beside the poster and tabs with a 20 px margin. For example,
            // width 640 and pw 180 give 640 - 180 - 10 - 24 - 20 = 406, which is then capped at
            // 280.
            case CREW -> Math.min(280, width - pw - gap - TAB_W - 20);
            case QUESTS -> Math.min(260, width - pw - gap - TAB_W - 20);
        };
        /** Poster and folio are centred together, leaving room for the tabs
         *  on the left. */
        int total = pw + (aw > 0 ? gap + aw : 0);
        // Adding TAB_W before halving shifts the poster and folio right by half a tab width. For
        // example, width 640 and total 180 + 10 + 280 = 470 give x = (640 - 470 + 24) / 2 = 97.
        int x = (width - total + TAB_W) / 2;
        int y = (height - ph) / 2;

        tabs(g, x, y, mouseX, mouseY);
        if (marine) serviceRecord(g, mc, x, y, pw, ph);
        else poster(g, mc, x, y, pw, ph);
        if (tab == Tab.FRUIT) abilities(g, x + pw + gap, y, aw, ph, mouseX, mouseY);
        if (tab == Tab.CREW) crew(g, x + pw + gap, y, aw, ph, mouseX, mouseY);
        if (tab == Tab.QUESTS) quests(g, x + pw + gap, y, aw, ph);
        // The box is drawn after the folios so it sits on top of the crew panel.
        if (crewName.visible) crewName.render(g, mouseX, mouseY, partialTick);
        /** Tooltips last, over everything. */
        if (tooltip != null) g.renderTooltip(font, tooltip, mouseX, mouseY);
    }

    private static final int TAB_W = 24, TAB_H = 28;

    /** The tabs hanging off the poster's left edge: fruit (only with a fruit),
     *  crew and quests. The open one sticks out a little further. */
    private void tabs(GuiGraphics g, int px, int py, int mouseX, int mouseY) {
        // These three lists run in parallel by index. The fruit tab is added first and only with a
        // fruit, so the crew and quest tabs move up a position without one.
        var tabs = new java.util.ArrayList<Tab>();
        var icons = new java.util.ArrayList<Object>();
        var names = new java.util.ArrayList<String>();
        if (FruitClient.hasFruit()) {
            tabs.add(Tab.FRUIT);
            // The fruit tab shows the item of the first eaten fruit.
            icons.add(new net.minecraft.world.item.ItemStack(
                    net.cynelix.fruit.FruitItems.item(
                            FruitClient.MINE.fruits().get(0))));
            names.add("fruit.onepiece.loadout");
        }
        tabs.add(Tab.CREW);
        icons.add(TAB_CREW);
        names.add("crew.onepiece.title");
        tabs.add(Tab.QUESTS);
        icons.add(TAB_QUESTS);
        names.add("quest.onepiece.log");
        for (int i = 0; i < tabs.size(); i++) {
            final int idx = i;
            var t = tabs.get(i);
            boolean open = tab == t;
            // The open tab is 4 px wider, so it sticks out further to the left.
            int w = open ? TAB_W + 4 : TAB_W;
            // The right edge is px + 3, so every tab tucks 3 px under the poster's edge.
            int tx = px - w + 3;
            // Tabs start 16 px below the poster's top and repeat every TAB_H + 6 = 34 px.
            int ty = py + 16 + i * (TAB_H + 6);
            boolean hover = mouseX >= tx && mouseX < tx + w
                    && mouseY >= ty && mouseY < ty + TAB_H;
            if (ui.theme.parchment()) {
                /** A parchment tab with a dark outline; shut tabs are shaded,
                 *  a little less while hovered. */
                g.fill(tx - 1, ty - 1, tx + w, ty + TAB_H + 1, 0xFF3B2312);
                // Each tab samples a different 40 x 46 patch of the parchment texture at u = idx *
                // 40, so neighbouring tabs don't look identical.
                g.blit(PirateUi.PARCHMENT, tx, ty,
                        w - 1, TAB_H, idx * 40, 0, 40, 46, 256, 256);
                if (!open)
                    g.fill(tx, ty, tx + w - 1, ty + TAB_H,
                            hover ? 0x20000000 : 0x40000000);
            } else {
                g.fill(tx - 1, ty - 1, tx + w, ty + TAB_H + 1, 0xFF1B2F5E);
                g.fill(tx + 1, ty + 1, tx + w - 1, ty + TAB_H - 1,
                        open ? 0xFFF4F6FA : hover ? 0xFFE3E8F2 : 0xFFC9D2E3);
            }
            // The icons list holds either an ItemStack or a texture location, and the else branch
            // relies on that.
            if (icons.get(i) instanceof net.minecraft.world.item.ItemStack stack) {
                g.renderItem(stack, tx + (w - 16) / 2, ty + 6);
            } else {
                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                g.blit((net.minecraft.resources.ResourceLocation) icons.get(i),
                        tx + (w - 16) / 2, ty + 6, 16, 16, 0, 0, 32, 32, 32, 32);
                com.mojang.blaze3d.systems.RenderSystem.disableBlend();
            }
            // This only records the tip; render draws it last so it sits over the folios.
            if (hover) this.tooltip = Component.translatable(names.get(i));
            ui.area(tx, ty, w, TAB_H, () -> {
                // Clicking the tab that is already open closes it.
                tab = tab == t ? Tab.NONE : t;
                // Any tab click resets the shared crew and quest scroll, so switching between
                // those two folios doesn't carry an offset across.
                crewScroll = 0;
                // Opening the crew folio asks the server for fresh crew data. REFRESH takes no
                // argument, so an empty string is sent.
                if (tab == Tab.CREW) CrewClient.send(net.cynelix.profile.CrewServer.Action.REFRESH, "");
            });
        }
    }

    private void poster(GuiGraphics g, Minecraft mc, int x, int y, int w, int h) {
        var p = ProfileClient.MINE;
        boolean marine = p.affiliation() == Affiliation.MARINE;
        int cx = x + w / 2;
        /** Layout is measured against a 250 high poster and scaled to fit. */
        float s = h / 250f;
        PirateUi.parchment(g, x, y, w, h);

        PirateUi.centred(g, font, Component.translatable(
                marine ? "profile.onepiece.marine" : "profile.onepiece.wanted"),
                cx, y + (int) (12 * s), 3.2f * s, 0xFF3B2312);

        /** The player's face from their skin, both head layers. */
        int face = (int) (88 * s);
        int fx = cx - face / 2;
        int fy = y + (int) (46 * s);
        g.fill(fx - 3, fy - 3, fx + face + 3, fy + face + 3, 0xFF3B2312);
        var skin = mc.player.getSkin().texture();
        // This is the face region of the skin: 8 x 8 at (8, 8) on the 64 x 64 skin texture.
        g.blit(skin, fx, fy, face, face, 8, 8, 8, 8, 64, 64);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // The hat layer at (40, 8) is drawn over the face with blending, so its transparent pixels
        // let the face show through.
        g.blit(skin, fx, fy, face, face, 40, 8, 8, 8, 64, 64);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();

        int ty = fy + face + (int) (8 * s);
        PirateUi.centred(g, font, Component.translatable(
                marine ? "profile.onepiece.world_government" : "profile.onepiece.dead_or_alive"),
                cx, ty, 1.4f * s, 0xFF3B2312);
        PirateUi.centred(g, font, mc.player.getName(), cx, ty + (int) (16 * s), 2 * s, 0xFF3B2312);
        /** The bounty for pirates, the rank for marines, in the same slot. */
        Component worth = marine ? p.rank() : Component.literal("฿ " + ProfileData.berries(p.bounty()) + " -");
        PirateUi.centred(g, font, worth, cx, ty + (int) (40 * s), 1.7f * s, 0xFF8E1B12);

        /** The origin is shown after the race unless it is missing or the seas. */
        Component race = (p.race() == null) ? Component.literal("?")
                : (p.origin() == null || p.origin() == Origin.SEAS) ? p.race().displayName()
                : Component.translatable("profile.onepiece.race_origin",
                        p.race().displayName(), p.origin().displayName());
        Component aff = p.affiliation() == null ? Component.literal("?")
                : Component.translatable("affiliation.onepiece." + p.affiliation().id());
        PirateUi.centred(g, font, Component.translatable("profile.onepiece.race_line", race),
                cx, y + h - (int) (34 * s), s, 0xFF7A5A3A);
        PirateUi.centred(g, font, Component.translatable("profile.onepiece.affiliation_line", aff),
                cx, y + h - (int) (22 * s), s, 0xFF7A5A3A);
    }

    /** The marine version of the poster: a service record with face, rank,
     *  race and division. */
    private void serviceRecord(GuiGraphics g, Minecraft mc, int x, int y, int w, int h) {
        var p = ProfileClient.MINE;
        int cx = x + w / 2;
        float s = h / 250f;
        PirateUi.panel(g, PirateUi.MARINE, x, y, w, h);

        /** The letterhead: a navy band with a gold rule under it. */
        int header = (int) (40 * s);
        g.fill(x + 3, y + 3, x + w - 3, y + header, 0xFF1B2F5E);
        g.fill(x + 3, y + header, x + w - 3, y + header + 2, GOLD);
        PirateUi.centred(g, font, Component.literal("⚓ ")
                .append(Component.translatable("profile.onepiece.marine")).append(" ⚓"),
                cx, y + (int) (9 * s), 2 * s, 0xFFFFFFFF);
        PirateUi.centred(g, font, Component.translatable("profile.onepiece.service_record"),
                cx, y + (int) (28 * s), 0.75f * s, 0xFFB8C8E8);

        /** Photo: face on a ruled mat. */
        int face = (int) (70 * s);
        int fx = cx - face / 2;
        int fy = y + header + (int) (12 * s);
        g.fill(fx - 4, fy - 4, fx + face + 4, fy + face + 4, 0xFF1B2F5E);
        g.fill(fx - 2, fy - 2, fx + face + 2, fy + face + 2, 0xFFDCE3EE);
        var skin = mc.player.getSkin().texture();
        g.blit(skin, fx, fy, face, face, 8, 8, 8, 8, 64, 64);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        g.blit(skin, fx, fy, face, face, 40, 8, 8, 8, 64, 64);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();

        /** Name and rank; ranks past the eighth get one gold star each
         *  in front of the rank name. */
        int ty = fy + face + (int) (10 * s);
        PirateUi.centred(g, font, mc.player.getName(), cx, ty, 1.7f * s, 0xFF1B2F5E);
        // Ranks at index 7 or below get no star. Index 8 gives one star and index 10 gives three.
        int stars = Math.max(0, p.rankIndex() - 7);
        // The rank is coloured on a copy, so the profile's own component is left as it is.
        Component rank = p.rank().copy();
        // The stars are gold and the rank name after them is blue. Without stars, the colour
        // passed to centred is used.
        if (stars > 0) rank = Component.literal("★".repeat(stars) + " ")
                .withColor(GOLD).append(p.rank().copy().withColor(0xFF2F5FA8));
        PirateUi.centred(g, font, rank, cx, ty + (int) (18 * s), 1.25f * s, 0xFF2F5FA8);

        /** Race and division lines. */
        int dy = ty + (int) (40 * s);
        int lx = x + (int) (16 * s);
        Component race = (p.race() == null) ? Component.literal("?")
                : (p.origin() == null || p.origin() == Origin.SEAS) ? p.race().displayName()
                : Component.translatable("profile.onepiece.race_origin",
                        p.race().displayName(), p.origin().displayName());
        detail(g, lx, dy, s, "profile.onepiece.field_race", race);
        detail(g, lx, dy + (int) (11 * s), s, "profile.onepiece.field_division",
                Component.translatable("profile.onepiece.division"));

        g.fill(x + 3, y + h - (int) (20 * s), x + w - 3, y + h - 3, 0xFF1B2F5E);
        PirateUi.centred(g, font, Component.translatable("profile.onepiece.justice"),
                cx, y + h - (int) (15 * s), 1.1f * s, 0xFFFFFFFF);
    }

    private void detail(GuiGraphics g, int x, int y, float s, String label, Component value) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        // The label and value are scaled to 0.9 of the poster scale around the row's own origin.
        // popPose puts the transform back for later drawing.
        g.pose().scale(s * 0.9f, s * 0.9f, 1f);
        var key = Component.translatable(label);
        g.drawString(font, key, 0, 0, 0xFF6B7891, false);
        g.drawString(font, value, font.width(key) + 4, 0, 0xFF1B2F5E, false);
        g.pose().popPose();
    }

    /** The fruit folio: the three ability slots (plus three Room slots with the
     *  Ope Ope fruit), a button to clear the picked slot, and a scrolling list
     *  of every ability of the eaten fruits to put into it. */
    private void abilities(GuiGraphics g, int x, int y, int w, int h, int mouseX, int mouseY) {
        PirateUi.Theme t = ui.theme;
        PirateUi.panel(g, t, x, y, w, h);

        int cx = x + w / 2;
        PirateUi.centred(g, font, Component.translatable("fruit.onepiece.loadout"),
                cx, y + 12, 1.3f, t.ink());

        var data = FruitClient.MINE;
        if (!FruitClient.hasFruit()) {
            PirateUi.centred(g, font, Component.translatable("fruit.onepiece.none"),
                    cx, y + h / 2 - 4, 1, t.faded());
            return;
        }

        int sy = y + 30;
        for (int i = 0; i < 3; i++) {
            final int slot = i;
            Ability a = data.slot(i);
            var label = Component.literal((i + 1) + ": ")
                    .append(a == null ? Component.translatable("fruit.onepiece.empty_slot")
                            : tagged(a, a.displayName()));
            ui.button(g, font, x + 14, sy + i * 22, w - 28, 18, label, picked == i, true, mouseX, mouseY,
                    () -> picked = slot);
            if (a != null) icon(g, a, x + 16, sy + i * 22 + 1, true);
        }

        // Three slot rows at 22 px take 66 px, and 2 more leave a gap before the next block.
        int below = sy + 68;
        /** Ope Ope adds three Room slots, stored as slots 3 to 5 but numbered
         *  one to three on the page. */
        if (data.has(net.cynelix.fruit.DevilFruit.OPE_OPE)) {
            g.drawString(font, Component.translatable("fruit.onepiece.room_loadout"),
                    x + 14, below + 2, t.faded(), false);
            for (int i = 0; i < 3; i++) {
                final int slot = 3 + i;
                Ability a = data.slot(slot);
                var label = Component.literal((i + 1) + ": ")
                        .append(a == null ? Component.translatable("fruit.onepiece.empty_slot")
                                : tagged(a, a.displayName()));
                ui.button(g, font, x + 14, below + 14 + i * 22, w - 28, 18, label, picked == slot, true,
                        mouseX, mouseY, () -> picked = slot);
                if (a != null) icon(g, a, x + 16, below + 14 + i * 22 + 1, true);
            }
            // The Room block takes 80 px: the 14 px heading plus three 22 px rows.
            below += 80;
        }

        /** Clears whichever slot is picked, on the server and locally. */
        ui.button(g, font, x + 14, below, w - 28, 16, Component.translatable("fruit.onepiece.clear_slot"),
                false, true, mouseX, mouseY, () -> {
                    // -1 as the ability index empties the slot on the server.
                    PacketDistributor.sendToServer(new FruitNetwork.SetSlot(picked, -1));
                    // The local copy changes at once, so the page shows the cleared slot in the
                    // same frame.
                    data.setSlot(picked, null);
                });

        int listTop = below + 24;
        int listBottom = y + h - 10;
        /** The ability list scrolls under a scissor, with a scrollbar when it
         *  doesn't fit. */
        g.enableScissor(x + 4, listTop, x + w - 4, listBottom);
        // The first row sits 4 px under the list top and shifts up by the scroll.
        int ly = listTop + 4 - fruitScroll;
        for (var fruit : data.fruits()) {
            g.drawString(font, fruit.displayName().copy()
                            .append(Component.literal("  Lv " + data.rawLevel(fruit))),
                    x + 14, ly, t.ink(), false);
            ly += 12;
            for (Ability a : listed(fruit)) {
                boolean unlocked = data.unlocked(a);
                var label = tagged(a, unlocked ? a.displayName()
                        : a.displayName().copy().append(Component.literal(" (Lv " + a.level() + ")")));
                /** Forms sit indented under the ability they belong to, with a
                 *  branch mark, and cannot be slotted. */
                if (a.form() != null) {
                    // Branch marks are skipped for rows far outside the list. The scissor clips
                    // anything partly out.
                    if (ly >= listTop - 16 && ly <= listBottom) {
                        g.fill(x + 19, ly - 4, x + 20, ly + 7, t.faded());
                        g.fill(x + 19, ly + 6, x + 24, ly + 7, t.faded());
                    }
                    g.drawString(font, label, x + 42, ly + 3, unlocked ? t.ink() : t.faded(), false);
                    icon(g, a, x + 24, ly - 1, unlocked);
                    ly += 16;
                    continue;
                }
                /** Passives are listed as plain text; they cannot be slotted. */
                if (a.passive()) {
                    g.drawString(font, label, x + 32, ly + 3, unlocked ? t.ink() : t.faded(), false);
                    icon(g, a, x + 14, ly - 1, unlocked);
                    ly += 16;
                    continue;
                }
                /** Only rows fully inside the list get a button; cut rows are
                 *  drawn as faded text. */
                if (ly >= listTop && ly + 14 <= listBottom)
                    ui.button(g, font, x + 32, ly, w - 46, 14, label, false, unlocked, mouseX, mouseY, () -> {
                        /** Room abilities go to the Room slot at the picked
                         *  position, others to the normal slot there. */
                        int to = a.needsRoom() ? (picked >= 3 ? picked : picked + 3)
                                : (picked >= 3 ? picked - 3 : picked);
                        // picked follows the slot that was filled, so the highlight moves with it.
                        // For example, picked 1 with a Room ability gives slot 4, and picked 4
                        // with a normal ability gives slot 1.
                        picked = to;
                        PacketDistributor.sendToServer(new FruitNetwork.SetSlot(to, a.ordinal()));
                        data.setSlot(to, a);
                    });
                else g.drawString(font, label,
                        x + 32 + (w - 46 - font.width(label)) / 2, ly + 3, t.faded(), false);
                // The icon is drawn whether or not the row got a button, and the scissor clips it.
                icon(g, a, x + 14, ly - 1, unlocked);
                ly += 16;
            }
            ly += 6;
        }
        g.disableScissor();

        // This is stored for mouseScrolled, which runs outside render and has no other way to know
        // the list's size.
        fruitView = listBottom - listTop;
        // ly started at listTop + 4 - fruitScroll, so adding fruitScroll back gives the content
        // height whatever the current scroll is.
        fruitContent = ly + fruitScroll - listTop;
        // This clamps after measuring, so a list that shrank can't stay scrolled past its end.
        // With content 300 and view 200 the limit is 100. When the content fits, the upper bound
        // goes negative and the max brings the scroll back to 0.
        fruitScroll = Math.max(0, Math.min(fruitScroll, fruitContent - fruitView));
        if (fruitContent > fruitView) {
            // The bar height is the view's share of the content. For example, view 200 and content
            // 400 give a bar of 100. The floor of 12 keeps the bar visible in very long lists.
            int barH = Math.max(12, fruitView * fruitView / fruitContent);
            // The bar's travel is the view minus the bar, spread over the scroll range. For
            // example, view 200, content 400, bar 100 and scroll 100 give listTop + 100 * 100 /
            // 200 = listTop + 50. Math.max(1, ...) keeps the divisor from being zero.
            int barY = listTop + (fruitView - barH) * fruitScroll / Math.max(1, fruitContent - fruitView);
            g.fill(x + w - 9, listTop, x + w - 7, listBottom, 0x30000000);
            g.fill(x + w - 9, barY, x + w - 7, barY + barH, t.ink());
        }
    }

    /** A fruit's abilities in list order: each base ability followed by the
     *  forms that belong to it. */
    private static java.util.List<Ability> listed(net.cynelix.fruit.DevilFruit fruit) {
        var out = new java.util.ArrayList<Ability>();
        for (Ability a : fruit.abilities()) {
            if (a.form() != null) continue;
            out.add(a);
            // Each base ability is followed by its forms wherever they appear in the fruit's list.
            // For example, [A1 (form of A), A, B] lists as A, A1, B. A form whose base isn't among
            // the fruit's abilities never appears.
            for (Ability b : fruit.abilities()) if (b.form() == a) out.add(b);
        }
        return out;
    }

    /** Appends a form or passive tag to an ability's name. */
    private static Component tagged(Ability a, Component name) {
        // Gear is checked before passive, so an ability that is both gets only the form tag.
        String key = a.isGear() ? "fruit.onepiece.tag_form"
                : a.passive() ? "fruit.onepiece.tag_passive" : null;
        // An ability that is neither gear nor passive keeps its name unchanged.
        if (key == null) return name;
        /** Forms are tagged purple, passives green. */
        return name.copy().append(Component.literal(" "))
                .append(Component.translatable(key).withStyle(a.isGear()
                        ? net.minecraft.ChatFormatting.DARK_PURPLE
                        : net.minecraft.ChatFormatting.DARK_GREEN));
    }

    private static void icon(GuiGraphics g, Ability a, int x, int y, boolean bright) {
        var icon = net.minecraft.resources.ResourceLocation
                .fromNamespaceAndPath("onepiece", "textures/gui/ability_" + a.id() + ".png");
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        /** Locked abilities are drawn dimmed. */
        if (!bright) g.setColor(0.4f, 0.4f, 0.4f, 1);
        g.blit(icon, x, y, 0, 0, 16, 16, 16, 16);
        g.setColor(1, 1, 1, 1);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    /** The quest log folio: quests under way with their current objective,
     *  finished quests, and the story characters aboard. */
    private void quests(GuiGraphics g, int x, int y, int w, int h) {
        PirateUi.Theme t = ui.theme;
        PirateUi.panel(g, t, x, y, w, h);
        PirateUi.centred(g, font, Component.translatable("quest.onepiece.log"),
                x + w / 2, y + 12, 1.3f, t.ink());

        /** The whole log scrolls as one list under a scissor, sharing the
         *  crew folio's scroll. */
        rowTop = y + 28;
        rowBottom = y + h - 10;
        g.enableScissor(x + 4, rowTop, x + w - 4, rowBottom);
        // The log starts at the top of the listing, shifted up by the shared scroll.
        int cy = rowTop - crewScroll;

        var data = QuestClient.MINE;
        cy = header(g, x, w, cy, Component.translatable("quest.onepiece.under_way"));
        if (data.active().isEmpty())
            cy = note(g, x, cy, Component.translatable("quest.onepiece.none_active"));
        for (var e : data.active().entrySet()) {
            var q = Quest.get(e.getKey());
            // Quest ids that don't resolve are skipped and take no space.
            if (q == null) continue;
            rowText(g, x, cy, q.title(), t.ink());
            cy += 12;
            /** The current objective, wrapped under the title, with a counter
             *  for steps that need more than one. */
            int step = Math.min(e.getValue()[0], q.steps().size() - 1);
            var objective = q.objective(step);
            int count = q.steps().get(step).count();
            if (count > 1)
                objective = objective.copy().append(" (" + e.getValue()[1] + "/" + count + ")");
            // Objectives wrap 40 px narrower than the folio, and each line is 10 px high.
            for (var line : font.split(objective, w - 40)) {
                // Lines outside the listing aren't drawn, but cy still advances so the content
                // height stays right.
                if (visible(cy, 10))
                    g.drawString(font, line, x + 24, cy + 1, t.accent(), false);
                cy += 10;
            }
            cy += 5;
        }

        cy += 4;
        cy = header(g, x, w, cy, Component.translatable("quest.onepiece.finished"));
        if (data.done().isEmpty())
            cy = note(g, x, cy, Component.translatable("quest.onepiece.none_done"));
        for (String id : data.done()) {
            var q = net.cynelix.quest.Quest.get(id);
            if (q == null) continue;
            rowText(g, x, cy, Component.literal("✔ ").append(q.title()), t.faded());
            cy += 13;
        }

        cy += 4;
        cy = header(g, x, w, cy, Component.translatable("quest.onepiece.aboard"));
        if (data.crew().isEmpty())
            cy = note(g, x, cy, Component.translatable("quest.onepiece.no_crewmates"));
        for (String id : data.crew()) {
            var c = net.cynelix.quest.StoryCharacter.get(id);
            if (c == null) continue;
            rowText(g, x, cy, c.name(), t.ink());
            cy += 13;
        }

        g.disableScissor();
        // Like the fruit list, adding the scroll back gives the height from the listing top
        // regardless of scroll.
        crewContent = cy + crewScroll - rowTop;
        // This clamps the shared scroll after the content was measured. When everything fits, the
        // offset falls back to 0.
        crewScroll = Math.max(0, Math.min(crewScroll, crewContent - (rowBottom - rowTop)));
    }

    /** Whether a row lies wholly inside the listing: rows outside it get
     *  neither drawing nor buttons, so nothing hidden can be clicked. */
    private boolean visible(int cy, int h) {
        return cy >= rowTop && cy + h <= rowBottom;
    }

    /** A section heading with an underline. Returns where the next row starts. */
    private int header(GuiGraphics g, int x, int w, int cy, Component text) {
        if (visible(cy, 12)) {
            g.drawString(font, text, x + 12, cy + 2, ui.theme.accent(), false);
            g.fill(x + 12, cy + 11, x + w - 12, cy + 12, ui.theme.faded());
        }
        return cy + 16;
    }

    /** A faded note line, such as the one for an empty section. */
    private int note(GuiGraphics g, int x, int cy, Component text) {
        if (visible(cy, 12)) g.drawString(font, text, x + 16, cy + 2, ui.theme.faded(), false);
        return cy + 13;
    }

    /** Buttons for one row, laid right to left from the folio's right edge:
     *  each pair is a label key and the action it runs. */
    private void rowButtons(GuiGraphics g, int x, int w, int cy, int mouseX, int mouseY,
                             Object... labelsAndActions) {
        // A row that isn't fully visible gets no buttons at all, so nothing clipped can be
        // clicked.
        if (!visible(cy, 14)) return;
        int bx = x + w - 12;
        // Pairs are laid from the last one, so the last pair ends up rightmost. With accept then
        // decline, decline sits at the right edge and accept to its left.
        for (int i = labelsAndActions.length - 2; i >= 0; i -= 2) {
            var label = Component.translatable((String) labelsAndActions[i]);
            // Each button is its label plus 8 px wide, with 3 px between buttons.
            int bw = font.width(label) + 8;
            bx -= bw;
            ui.button(g, font, bx, cy, bw, 13, label, false, true, mouseX, mouseY,
                    (Runnable) labelsAndActions[i + 1]);
            bx -= 3;
        }
    }

    private void rowText(GuiGraphics g, int x, int cy, Component text, int colour) {
        if (visible(cy, 12)) g.drawString(font, text, x + 16, cy + 3, colour, false);
    }

    /** Steps through the crew titles, crewmate first, wrapping around. */
    private static String nextTitle(String title, int step) {
        var all = new java.util.ArrayList<String>();
        all.add("crewmate");
        all.addAll(net.cynelix.profile.CrewData.TITLES);
        // A title not in the list counts as crewmate, because indexOf gives -1 and the max turns
        // it into 0.
        int i = Math.max(0, all.indexOf(title));
        // floorMod wraps in both directions. With n titles, stepping -1 from crewmate (0) gives n
        // - 1.
        return all.get(Math.floorMod(i + step, all.size()));
    }

    private static Runnable act(net.cynelix.profile.CrewServer.Action action, String arg) {
        // The send happens only when the returned action runs, on click, not when it is built.
        return () -> CrewClient.send(action, arg);
    }

    /** The crew folio: without a crew, forming one, invitations and the crews
     *  at sea; with one, its members, inviting free players and relations with
     *  other crews. Leave and disband stay fixed below the listing. */
    private void crew(GuiGraphics g, int x, int y, int w, int h, int mouseX, int mouseY) {
        PirateUi.Theme t = ui.theme;
        PirateUi.panel(g, t, x, y, w, h);
        int cx = x + w / 2;
        boolean inCrew = CrewClient.crewName != null;
        var title = inCrew ? Component.literal(CrewClient.crewName)
                : Component.translatable("crew.onepiece.title");
        PirateUi.centred(g, font, title, cx, y + 12, 1.3f, t.ink());

        /** The listing scrolls under a scissor; the buttons below it stay put. */
        rowTop = y + 28;
        // Inside a crew, the listing ends 28 px above the bottom, leaving room for the leave and
        // disband row at h - 24.
        rowBottom = y + h - (inCrew ? 28 : 10);
        g.enableScissor(x + 4, rowTop, x + w - 4, rowBottom);
        int cy = rowTop - crewScroll;

        if (!inCrew) {
            cy = note(g, x, cy, Component.translatable("crew.onepiece.alone"));
            /** The name box and form button only show while their row is
             *  fully visible; a name needs at least three characters. */
            if (visible(cy, 16)) {
                crewName.visible = true;
                crewName.setX(x + 14);
                crewName.setY(cy);
                // The box leaves 74 px on its right: the 70 px form button and a 4 px gap.
                crewName.setWidth(w - 28 - 74);
                ui.button(g, font, x + w - 14 - 70, cy, 70, 16,
                        Component.translatable("crew.onepiece.form"),
                        false, crewName.getValue().trim().length() >= 3, mouseX, mouseY, () -> {
                            CrewClient.send(net.cynelix.profile.CrewServer.Action.CREATE,
                                    crewName.getValue());
                            // The box is emptied once the request is sent.
                            crewName.setValue("");
                        });
            }
            // The name row advances 24 px whether or not it was drawn, so the scroll height
            // doesn't change as it scrolls out.
            cy += 24;
            cy = header(g, x, w, cy, Component.translatable("crew.onepiece.invitations"));
            if (CrewClient.INVITES.isEmpty())
                cy = note(g, x, cy, Component.translatable("crew.onepiece.none"));
            for (var invite : CrewClient.INVITES) {
                rowText(g, x, cy, Component.translatable("crew.onepiece.invite_row",
                        invite.name(), invite.captain()), t.ink());
                rowButtons(g, x, w, cy, mouseX, mouseY,
                        "crew.onepiece.accept", act(net.cynelix.profile.CrewServer.Action.ACCEPT_INVITE, invite.id()),
                        "crew.onepiece.decline", act(net.cynelix.profile.CrewServer.Action.DECLINE_INVITE, invite.id()));
                cy += 16;
            }
            cy += 4;
            cy = header(g, x, w, cy, Component.translatable("crew.onepiece.at_sea"));
            if (CrewClient.OTHERS.isEmpty())
                cy = note(g, x, cy, Component.translatable("crew.onepiece.none"));
            for (var other : CrewClient.OTHERS) {
                rowText(g, x, cy, Component.translatable("crew.onepiece.crew_row",
                        other.name(), other.size()), t.ink());
                cy += 14;
            }
        } else {
            /** Name of the member marked as captain, if any. */
            String captainName = "?";
            // If several members are marked captain, the last one wins. With none, "?" stays.
            for (var m : CrewClient.MEMBERS) if (m.captain()) captainName = m.name();
            cy = note(g, x, cy, CrewClient.captain
                    ? Component.translatable("crew.onepiece.you_captain")
                    : Component.translatable("crew.onepiece.captain_line", captainName));
            cy += 2;
            cy = header(g, x, w, cy, Component.translatable("crew.onepiece.members", CrewClient.MEMBERS.size()));
            for (var m : CrewClient.MEMBERS) {
                /** An online pip, the name (starred for the captain) and the
                 *  title under it; the captain can step other members' titles
                 *  with the arrows and remove them. */
                if (visible(cy, 24)) {
                    g.fill(x + 16, cy + 5, x + 20, cy + 9, m.online() ? 0xFF3FAF3F : 0xFF8A8A8A);
                    g.drawString(font, Component.literal(m.name() + (m.captain() ? " ★" : "")),
                            x + 24, cy + 2, t.ink(), false);
                    var rank = Component.translatable("crew.onepiece.title_" + m.title());
                    g.drawString(font, rank, x + 24, cy + 12,
                            m.captain() ? t.accent() : t.faded(), false);
                    // Title arrows and removal are offered only to a captain, and never on a
                    // captain's own row.
                    if (CrewClient.captain && !m.captain()) {
                        int tx = x + 24 + font.width(rank) + 4;
                        ui.button(g, font, tx, cy + 11, 10, 10, Component.literal("<"),
                                false, true, mouseX, mouseY, act(
                                        net.cynelix.profile.CrewServer.Action.SET_TITLE,
                                        m.id() + "|" + nextTitle(m.title(), -1)));
                        ui.button(g, font, tx + 12, cy + 11, 10, 10, Component.literal(">"),
                                false, true, mouseX, mouseY, act(
                                        net.cynelix.profile.CrewServer.Action.SET_TITLE,
                                        m.id() + "|" + nextTitle(m.title(), 1)));
                    }
                }
                // The remove button is placed 4 px down, outside the visible check above, because
                // rowButtons checks visibility itself.
                if (CrewClient.captain && !m.captain())
                    rowButtons(g, x, w, cy + 4, mouseX, mouseY,
                            "crew.onepiece.remove", act(net.cynelix.profile.CrewServer.Action.KICK, m.id()));
                // Member rows are 26 px: the name line plus the title line.
                cy += 26;
            }
            if (CrewClient.captain) {
                cy += 4;
                cy = header(g, x, w, cy, Component.translatable("crew.onepiece.invite_header"));
                if (CrewClient.FREE.isEmpty())
                    cy = note(g, x, cy, Component.translatable("crew.onepiece.no_one_free"));
                for (var free : CrewClient.FREE) {
                    rowText(g, x, cy, Component.literal(free.name()), t.ink());
                    // A player already invited shows a tag instead of the invite button.
                    if (free.invited()) {
                        if (visible(cy, 12)) {
                            var invited = Component.translatable("crew.onepiece.invited_tag");
                            g.drawString(font, invited, x + w - 12 - font.width(invited), cy + 3, t.faded(), false);
                        }
                    } else rowButtons(g, x, w, cy, mouseX, mouseY,
                            "crew.onepiece.invite", act(net.cynelix.profile.CrewServer.Action.INVITE, free.name()));
                    cy += 16;
                }
            }
            cy += 4;
            cy = header(g, x, w, cy, Component.translatable("crew.onepiece.other_crews"));
            if (CrewClient.OTHERS.isEmpty())
                cy = note(g, x, cy, Component.translatable("crew.onepiece.none"));
            for (var other : CrewClient.OTHERS) {
                // Allies are green, and enemy or hostile crews red. Any other relation uses the
                // ink colour.
                int colour = switch (other.relation()) {
                    case "ally" -> 0xFF2E7D32;
                    case "enemy", "hostile" -> 0xFF8E1B12;
                    default -> t.ink();
                };
                /** The relation is tagged after the crew's name; the captain
                 *  gets the buttons that change it. */
                var label = Component.literal(other.name());
                // "none" gets no tag. Every other relation needs a crew.onepiece.rel_ key of its
                // own name.
                if (!other.relation().equals("none"))
                    label = label.copy().append(Component.literal("  "))
                            .append(Component.translatable("crew.onepiece.rel_" + other.relation()));
                rowText(g, x, cy, label, colour);
                // "offer" gets accept and decline. "asked" gets only the enemy button. Any other
                // value, such as "none" or "hostile", falls to the default pair of ally and enemy.
                if (CrewClient.captain) switch (other.relation()) {
                    case "ally" -> rowButtons(g, x, w, cy, mouseX, mouseY,
                            "crew.onepiece.break", act(net.cynelix.profile.CrewServer.Action.BREAK_ALLIANCE, other.id()));
                    case "enemy" -> rowButtons(g, x, w, cy, mouseX, mouseY,
                            "crew.onepiece.peace", act(net.cynelix.profile.CrewServer.Action.END_ENEMY, other.id()));
                    case "offer" -> rowButtons(g, x, w, cy, mouseX, mouseY,
                            "crew.onepiece.accept", act(net.cynelix.profile.CrewServer.Action.ACCEPT_ALLIANCE, other.id()),
                            "crew.onepiece.decline", act(net.cynelix.profile.CrewServer.Action.DECLINE_ALLIANCE, other.id()));
                    case "asked" -> rowButtons(g, x, w, cy, mouseX, mouseY,
                            "crew.onepiece.enemy", act(net.cynelix.profile.CrewServer.Action.DECLARE_ENEMY, other.id()));
                    default -> rowButtons(g, x, w, cy, mouseX, mouseY,
                            "crew.onepiece.ally", act(net.cynelix.profile.CrewServer.Action.REQUEST_ALLIANCE, other.id()),
                            "crew.onepiece.enemy", act(net.cynelix.profile.CrewServer.Action.DECLARE_ENEMY, other.id()));
                }
                cy += 16;
            }
        }

        g.disableScissor();
        crewContent = cy + crewScroll - rowTop;
        crewScroll = Math.max(0, Math.min(crewScroll, crewContent - (rowBottom - rowTop)));

        // These buttons are drawn after the scissor ends, so they stay put while the listing
        // scrolls.
        if (inCrew) {
            int by = y + h - 24;
            if (CrewClient.captain) {
                // Two halves of (w - 34) / 2 with a 6 px gap. For example, w 280 gives 123 each,
                // with the second at x + 143 ending at x + 266, 14 px from the right edge.
                ui.button(g, font, x + 14, by, (w - 34) / 2, 16,
                        Component.translatable("crew.onepiece.leave"), false, true, mouseX, mouseY,
                        act(net.cynelix.profile.CrewServer.Action.LEAVE, ""));
                ui.button(g, font, x + 20 + (w - 34) / 2, by, (w - 34) / 2, 16,
                        Component.translatable("crew.onepiece.disband"), false, true, mouseX, mouseY,
                        act(net.cynelix.profile.CrewServer.Action.DISBAND, ""));
            } else ui.button(g, font, x + 14, by, w - 28, 16,
                    Component.translatable("crew.onepiece.leave"), false, true, mouseX, mouseY,
                    act(net.cynelix.profile.CrewServer.Action.LEAVE, ""));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The crew and quest folios share crewScroll, crewContent, rowTop and rowBottom. Only one
        // folio is open at a time, so the values left by the last frame belong to the open one.
        if ((tab == Tab.CREW || tab == Tab.QUESTS)) {
            // Each wheel notch moves 12 px, and scrolling up (positive scrollY) lowers the offset.
            // The inner Math.max(0, ...) keeps the limit at 0 when the content fits.
            crewScroll = Math.max(0, Math.min(crewScroll - (int) (scrollY * 12),
                    Math.max(0, crewContent - (rowBottom - rowTop))));
            return true;
        }
        /** The fruit list has its own scroll. */
        if (tab == Tab.FRUIT) {
            // Each wheel notch moves the fruit list 16 px, one ability row.
            fruitScroll = Math.max(0, Math.min(fruitScroll - (int) (scrollY * 16),
                    Math.max(0, fruitContent - fruitView)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** While the name box is focused, Enter forms the crew like the button
     *  does, and other keys go to the box so they don't trigger key bindings. */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Keys are captured only while the box is both shown and focused.
        if (crewName.visible && crewName.isFocused()) {
            // 257 is the GLFW Enter key, and it follows the same three-character rule as the form
            // button.
            if (key == 257 && crewName.getValue().trim().length() >= 3) {
                CrewClient.send(net.cynelix.profile.CrewServer.Action.CREATE, crewName.getValue());
                crewName.setValue("");
                return true;
            }
            /** Escape still closes the screen while typing. */
            if (key == 256) return super.keyPressed(key, scan, modifiers);
            crewName.keyPressed(key, scan, modifiers);
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Registered buttons and tabs take the click before the name box.
        if (ui.click(mouseX, mouseY)) return true;
        if (crewName.visible && crewName.isMouseOver(mouseX, mouseY)) {
            setFocused(crewName);
            return crewName.mouseClicked(mouseX, mouseY, button);
        }
        // A click anywhere else takes focus off the box, so keys reach the game's bindings again.
        crewName.setFocused(false);
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
