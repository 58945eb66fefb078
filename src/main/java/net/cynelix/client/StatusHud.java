/*
 * Draws one HUD panel in place of the vanilla health, food, armour, air and experience layers.
 * register hooks a GUI layer above the hotbar that calls render each frame, plus a
 * RenderGuiLayerEvent.Pre listener that cancels the replaced vanilla layers. Both paths consult
 * shown, so the vanilla layers come back exactly when the panel stops drawing. render lays out
 * rows top to bottom, 11 px apart, and keeps animation state in static fields (shownHealth,
 * lastTick, XP, FRUIT) across frames. rope draws the panel's border and is visible to the rest of
 * the package.
 */
package net.cynelix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.cynelix.OnePieceConfig;

/**
 * One bordered panel replacing the vanilla stat icons: a live model portrait
 * of the player on the left and a column of bars on the right —
 * health, hunger and saturation, armour and toughness, air, XP and the eaten
 * fruit's mastery.
 */
public final class StatusHud {
    private StatusHud() {
    }

    /**
     * Vanilla layers that hideVanilla cancels while the panel is shown; any layer not in this set
     * keeps drawing alongside the panel.
     */
    private static final Set<net.minecraft.resources.ResourceLocation> REPLACED = Set.of(
            VanillaGuiLayers.PLAYER_HEALTH,
            VanillaGuiLayers.FOOD_LEVEL,
            VanillaGuiLayers.ARMOR_LEVEL,
            VanillaGuiLayers.AIR_LEVEL,
            VanillaGuiLayers.EXPERIENCE_BAR,
            VanillaGuiLayers.EXPERIENCE_LEVEL);

    /**
     * Orb sheet for the XP icon; the top-left 16x16 cell of the 64x64 sheet is blitted scaled down
     * to 9x9.
     */
    private static final net.minecraft.resources.ResourceLocation ORB =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace(
                    "textures/entity/experience_orb.png");

    /**
     * Heart sprites chosen by render in priority order: wither, then poison, then fully frozen,
     * else the plain heart.
     */
    private static final net.minecraft.resources.ResourceLocation HEART =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("hud/heart/full");
    private static final net.minecraft.resources.ResourceLocation HEART_POISON =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("hud/heart/poisoned_full");
    private static final net.minecraft.resources.ResourceLocation HEART_WITHER =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("hud/heart/withered_full");
    private static final net.minecraft.resources.ResourceLocation HEART_FROZEN =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("hud/heart/frozen_full");
    private static final net.minecraft.resources.ResourceLocation FOOD =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("hud/food_full");
    private static final net.minecraft.resources.ResourceLocation FOOD_HUNGER =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("hud/food_full_hunger");
    private static final net.minecraft.resources.ResourceLocation ARMOR =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("hud/armor_full");
    private static final net.minecraft.resources.ResourceLocation AIR =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("hud/air");
    /**
     * A plain texture rather than a GUI sprite, so it is drawn with blit and its full 9x9 size
     * instead of blitSprite.
     */
    private static final net.minecraft.resources.ResourceLocation TOUGHNESS =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", "textures/gui/toughness.png");

    /** Panel origin, portrait well width and bar width. */
    private static final int X = 8;
    /**
     * X and Y are the panel's top-left corner in screen pixels.
     */
    private static final int Y = 8;
    /**
     * FRAME is both the portrait well's width and the panel's minimum height.
     */
    private static final int FRAME = 38;
    /**
     * BAR is each bar's outer width; the fill area inside its 1 px border is BAR - 2 = 68 px.
     */
    private static final int BAR = 70;

    /**
     * Rope tiles: ROPE_H is 8x5, ROPE_V 5x8 and KNOT 9x9, matching the texture sizes passed to
     * blit in rope.
     */
    private static final net.minecraft.resources.ResourceLocation ROPE_H =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", "textures/gui/rope_h.png");
    private static final net.minecraft.resources.ResourceLocation ROPE_V =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", "textures/gui/rope_v.png");
    private static final net.minecraft.resources.ResourceLocation KNOT =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", "textures/gui/rope_knot.png");

    // delayed (ghost) health bar: drops slowly when damaged, snaps up on heal
    private static float shownHealth = -1;

    // animated XP and mastery bars
    private static final BarAnim XP = new BarAnim();
    /**
     * XP and FRUIT are separate animators, so each bar keeps its own state between frames.
     */
    private static final BarAnim FRUIT = new BarAnim();
    /**
     * Game time seen on the previous render, so the ghost health drains once per game tick rather
     * than once per frame.
     */
    private static long lastTick;

    /**
     * Takes the mod event bus for layer registration; the cancelling listener goes on the global
     * NeoForge bus. The layer hands render the partial tick from the frame's delta tracker.
     */
    static void register(net.neoforged.bus.api.IEventBus modEventBus) {
        modEventBus.addListener((net.neoforged.neoforge.client.event.RegisterGuiLayersEvent event) ->
                event.registerAbove(VanillaGuiLayers.HOTBAR,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("onepiece", "status"),
                        (g, delta) -> render(g, delta.getGameTimeDeltaPartialTick(false))));
        NeoForge.EVENT_BUS.addListener(StatusHud::hideVanilla);
    }

    private static boolean enabled() {
        // Until the client config has loaded the panel defaults to on; after that the config
        // toggle decides.
        return OnePieceConfig.CLIENT_SPEC.isLoaded() ? OnePieceConfig.CUSTOM_STATUS_HUD.get() : true;
    }

    /**
     * Nothing is drawn without a player, with the GUI hidden, with the debug screen open, or in
     * modes where the player can't be hurt. In those cases hideVanilla leaves the vanilla layers in
     * place.
     */
    private static boolean shown(Minecraft mc) {
        // gameMode is null-checked before canHurtPlayer is called on it.
        return enabled() && mc.player != null && mc.gameMode != null && !mc.options.hideGui
                && mc.gameMode.canHurtPlayer() && !mc.getDebugOverlay().showDebugScreen();
    }

    private static void hideVanilla(net.neoforged.neoforge.client.event.RenderGuiLayerEvent.Pre event) {
        // The name check runs first, so shown is only evaluated for the layers this panel
        // replaces.
        if (REPLACED.contains(event.getName()) && shown(Minecraft.getInstance())) {
            event.setCanceled(true);
        }
    }

    private static void render(GuiGraphics g, float partial) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Passing shown also guarantees that p is non-null for everything below.
        if (!shown(mc)) {
            return;
        }

        // The air row appears while the eyes are in water, and also while air is still refilling
        // after surfacing.
        boolean drowning = p.isEyeInFluid(net.minecraft.tags.FluidTags.WATER)
                || p.getAirSupply() < p.getMaxAirSupply();
        java.util.List<net.cynelix.fruit.DevilFruit> fruits = FruitClient.MINE.fruits();
        // Only the first fruit in the list gets a mastery row; an empty list means no fruit row.
        net.cynelix.fruit.DevilFruit fruit = fruits.isEmpty() ? null : fruits.get(0);

        // Four fixed rows (health, hunger, armour, XP) plus optional air and fruit rows. Drowning
        // with a fruit gives 6 rows and a height of max(38, 4 + 66) = 70; with neither, 4 rows
        // give 48.
        int rows = 4 + (drowning ? 1 : 0) + (fruit != null ? 1 : 0);
        int h = Math.max(FRAME, 4 + rows * 11);

        // frame: drop shadow, dark body, inner well, border (the rope tiles over it)
        g.fill(X - 1, Y - 1, X + 129 + 1, Y + h + 1, 0xFF1A1410);
        // The panel is 129 px wide: the bar column starts 42 px in, then an 11 px icon slot and a
        // 70 px bar end at 123, leaving 6 px spare.
        g.fill(X, Y, X + 129, Y + h, 0xB0302620);
        g.fill(X + 1, Y + 1, X + FRAME - 1, Y + h - 1, 0xC0101010);
        g.renderOutline(X, Y, FRAME, h, 0xFFB08A50);
        // The rope rectangle starts 6 px outside the panel, so its 5 px strands end right at the
        // drop shadow's edge.
        rope(g, X - 6, Y - 6, 129 + 12, h + 12);

        // live player model in the well, following the mouse
        net.minecraft.client.gui.screens.inventory.InventoryScreen.renderEntityInInventoryFollowsAngle(
                g, X + 1, Y + 1, X + FRAME - 1, Y + h - 1, 17, 0.0625f, -0.6f, 0.15f, p);

        // Bar column origin; each row below advances by 11 px.
        int bx = X + 42;
        int by = Y + 3;

        // health — the red fill trails damage as a lighter ghost
        float absorb = Math.max(0, p.getAbsorptionAmount());
        // Absorption is added on top of max health, so it extends the bar. With 20 max, 4
        // absorption and 15 health, hp is 19 out of a max of 24.
        float max = Math.max(1, p.getMaxHealth()) + absorb;
        // Health is clamped to the base maximum before absorption is added, so hp never exceeds
        // max.
        float hp = Mth.clamp(p.getHealth(), 0, max - absorb) + absorb;
        long now = p.level().getGameTime();
        // shownHealth starts at -1, so the first frame snaps it to hp, and any heal snaps it up
        // too. Otherwise it drops 2% of max per new tick, never below hp; with max 20, a fall from
        // 20 to 10 fades over 25 ticks.
        if (shownHealth < 0 || shownHealth < hp) shownHealth = hp;
        else if (now != lastTick) shownHealth = Math.max(hp, shownHealth - max * 0.02f);
        // Updated every frame after the comparison, so only the first frame of each new tick
        // drains the ghost.
        lastTick = now;
        net.minecraft.resources.ResourceLocation heart = p.hasEffect(net.minecraft.world.effect.MobEffects.WITHER) ? HEART_WITHER
                : p.hasEffect(net.minecraft.world.effect.MobEffects.POISON) ? HEART_POISON
                : p.isFullyFrozen() ? HEART_FROZEN : HEART;
        // Below 25% health the normal colour alternates between bright and dark red every 5 game
        // ticks; the wither, poison and frozen colours override this flash.
        int hpColour = p.hasEffect(net.minecraft.world.effect.MobEffects.WITHER) ? 0xFF3A3A3A
                : p.hasEffect(net.minecraft.world.effect.MobEffects.POISON) ? 0xFF6E9A2A
                : p.isFullyFrozen() ? 0xFF7FC4E8
                : (hp / max <= 0.25f && (now / 5) % 2 == 0) ? 0xFFFF4040 : 0xFFD02828;

        // Blend stays on for every row and is only switched off at the end of render.
        RenderSystem.enableBlend();
        g.blitSprite(heart, bx, by, 9, 9);
        // shownHealth is passed as the trail, so the gap between it and hp is drawn as the light
        // ghost.
        bar(g, bx + 11, by, hp / max, shownHealth / max, hpColour);
        // fmt prints whole values without decimals, giving for example 19/24 or 7.5/20.
        String hpText = fmt(hp) + "/" + fmt(max);
        label(g, mc, hpText, bx + 11, by);
        by += 11;

        // hunger — food fill with the saturation buffer as a bright tick
        FoodData food = p.getFoodData();
        g.blitSprite(p.hasEffect(net.minecraft.world.effect.MobEffects.HUNGER) ? FOOD_HUNGER : FOOD,
                bx, by, 9, 9);
        bar(g, bx + 11, by, food.getFoodLevel() / 20f, 0, p.hasEffect(net.minecraft.world.effect.MobEffects.HUNGER) ? 0xFF7A8A3A : 0xFFC07A2A);
        // Saturation over 20 is drawn as a 1 px line along the top of the fill area, capped at the
        // inner width. Saturation 5 gives (int)(70 * 0.25) = 17 px.
        int sat = (int) (BAR * Mth.clamp(food.getSaturationLevel() / 20f, 0, 1));
        if (sat > 0) g.fill(bx + 12, by + 1, bx + 12 + Math.min(sat, BAR - 2), by + 2, 0xFFFFE070);
        label(g, mc, food.getFoodLevel() + "/20", bx + 11, by);
        by += 11;

        // armour + toughness share the row
        int armor = p.getArmorValue();
        // Toughness is a fractional attribute, rounded to the nearest whole number for display.
        int toughness = (int) Math.round(p.getAttributeValue(
                net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS));
        g.blitSprite(ARMOR, bx, by, 9, 9);
        g.drawString(mc.font, String.valueOf(armor), bx + 12, by + 1, armor > 0 ? 0xFFFFFFFF : 0xFF808080, true);
        // The toughness number sits 35 px right of the armour number, with its icon 11 px to its
        // left.
        int tx = bx + 12 + 35;
        g.blit(TOUGHNESS, tx - 11, by, 0, 0, 9, 9, 9, 9);
        g.drawString(mc.font, String.valueOf(toughness), tx, by + 1, toughness > 0 ? 0xFFFFFFFF : 0xFF808080, true);
        if (drowning) {
            by += 11;
            // Air supply as a fraction of the maximum, clamped so a negative supply while drowning
            // shows an empty bar.
            float air = Mth.clamp(p.getAirSupply() / (float) p.getMaxAirSupply(), 0, 1);
            g.blitSprite(AIR, bx, by, 9, 9);
            bar(g, bx + 11, by, air, 0, 0xFF4A9AE0);
        }
        by += 11;

        // XP — orbs across the bar
        g.blit(ORB, bx, by, 9, 9, 0, 0, 16, 16, 64, 64);
        // An empty bar (fill 0) only draws the frame; the orbs then fill its inner 68x7 area.
        bar(g, bx + 11, by, 0, 0, 0);
        // The XP animator is fed this frame's progress and level, and its result is passed to
        // orbs.
        BarAnim.orbs(g, bx + 12, by + 1, BAR - 2, 7, XP.update(p.experienceProgress, p.experienceLevel));
        label(g, mc, String.valueOf(p.experienceLevel), bx + 11, by);

        // eaten fruit's mastery — shown only once a fruit is eaten
        if (fruit != null) {
            by += 11;
            // the fruit's item icon scaled down to 10 px
            g.pose().pushPose();
            // Scaling a 16 px item by 0.625 gives a 10 px icon, nudged half a pixel up and left to
            // sit over the 9 px icon slot.
            g.pose().translate(bx - 0.5f, by - 0.5f, 0);
            g.pose().scale(0.625f, 0.625f, 1f);
            g.renderItem(new ItemStack(net.cynelix.fruit.FruitItems.item(fruit)), 0, 0);
            g.pose().popPose();
            // level 100 and above shows a full bar
            int lvl = FruitClient.MINE.rawLevel(fruit);
            // Below the cap, progress is mastery divided by xpToNext of the level, with the level
            // floored at 1 for that lookup.
            float progress = lvl >= net.cynelix.fruit.DevilFruit.MAX_LEVEL ? 1f
                    : FruitClient.MINE.mastery(fruit) / net.cynelix.fruit.DevilFruit.xpToNext(Math.max(1, lvl));
            bar(g, bx + 11, by, 0, 0, 0);
            // The mastery fill is drawn by shimmer between these two colours, using the value the
            // FRUIT animator returns.
            BarAnim.shimmer(g, bx + 12, by + 1, BAR - 2, 7, FRUIT.update(progress, lvl),
                    0x2E5CE0, 0x9A48E8, 0.8f);
            label(g, mc, String.valueOf(lvl), bx + 11, by);
        }

        // Restores blending for the layers drawn after this one.
        RenderSystem.disableBlend();
    }

    /** Tiles a rope border with knotted corners around the given rectangle. */
    static void rope(GuiGraphics g, int x, int y, int w, int h) {
        // Each horizontal strand is tiled 8 px at a time, with the last tile cut short; a 141 px
        // width gives 17 full tiles and one 5 px tile.
        RenderSystem.enableBlend();
        for (int i = 0; i < w; i += 8) {
            int len = Math.min(8, w - i);
            g.blit(ROPE_H, x + i, y, 0, 0, len, 5, 8, 5);
            g.blit(ROPE_H, x + i, y + h - 5, 0, 0, len, 5, 8, 5);
        }
        // Vertical strands tile the same way down both sides and overlap the horizontal strands at
        // the corners.
        for (int i = 0; i < h; i += 8) {
            int len = Math.min(8, h - i);
            g.blit(ROPE_V, x, y + i, 0, 0, 5, len, 5, 8);
            g.blit(ROPE_V, x + w - 5, y + i, 0, 0, 5, len, 5, 8);
        }
        // Each 9x9 knot is shifted 2 px up and left, so it sits centred over the 5x5 corner where
        // two strands cross.
        for (int[] c : new int[][]{{x, y}, {x + w - 5, y}, {x, y + h - 5}, {x + w - 5, y + h - 5}}) {
            g.blit(KNOT, c[0] - 2, c[1] - 2, 0, 0, 9, 9, 9, 9);
        }
        RenderSystem.disableBlend();
    }

    /**
     * Draws a 70x9 bar: black border, dark inner area, a light trail past the fill when trail
     * exceeds fill, the fill itself, and a darker band over its bottom 2 px. Fill and trail are
     * clamped to 0..1 and truncated to whole pixels.
     */
    private static void bar(GuiGraphics g, int x, int y, float fill, float trail, int colour) {
        g.fill(x, y, x + BAR, y + 9, 0xFF000000);
        g.fill(x + 1, y + 1, x + BAR - 1, y + 8, 0xFF2A2420);
        int inner = BAR - 2;
        int a = (int) (inner * Mth.clamp(fill, 0, 1));
        int t = (int) (inner * Mth.clamp(trail, 0, 1));
        if (t > a) g.fill(x + 1 + a, y + 1, x + 1 + t, y + 8, 0xFFF0E6D0); // damage ghost
        g.fill(x + 1, y + 1, x + 1 + a, y + 8, colour);
        g.fill(x + 1, y + 6, x + 1 + a, y + 8, darker(colour));
    }

    private static void label(GuiGraphics g, Minecraft mc, String text, int x, int y) {
        // Centres the text over the bar width; a 30 px wide text starts 20 px in.
        g.drawString(mc.font, text, x + (BAR - mc.font.width(text)) / 2, y + 1, 0xFFFFFFFF, true);
    }

    private static int darker(int c) {
        // Each channel is scaled by 3/4 with integer division and alpha is forced opaque; 0xD02828
        // becomes 0x9C1E1E.
        int r = ((c >> 16) & 0xFF) * 3 / 4, gr = ((c >> 8) & 0xFF) * 3 / 4, b = (c & 0xFF) * 3 / 4;
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    private static String fmt(float v) {
        // Whole values print without decimals; others get one decimal, formatted in the default
        // locale.
        return v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
    }
}
