package net.cynelix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Shared animation and drawing helpers for the resource bars. */
final class BarAnim {

    /**
     * The fill shown on screen, from 0 to 1; it trails the target.
     */
    private float shown;
    /**
     * Below zero means no frame yet; the first update adopts the incoming level.
     */
    private int level = -1;
    /**
     * Zero means no previous frame, so the first step has no elapsed time.
     */
    private long last;

    /**
     * Advances one frame and returns the fill to show. The shown fill eases towards the target;
     * when the level rises, the bar first fills up completely, then starts again from empty at the
     * next level.
     */
    float update(float target, int lvl) {
        long now = System.nanoTime();
        // Capped at a tenth of a second, so after a stall the bar moves by one short step instead
        // of jumping.
        float dt = last == 0L ? 0f : Math.min(0.1f, (now - last) / 1_000_000_000f);
        last = now;
        target = Mth.clamp(target, 0f, 1f);
        if (level < 0) { level = lvl; shown = 0f; }
        // A level drop is adopted at once with no animation, and the fill only ever shrinks here.
        if (lvl < level) { level = lvl; shown = Math.min(shown, target); }
        // Below the new level the bar pours up to full before the level is counted.
        float goal = lvl > level ? 1f : target;
        if (shown < goal) {
            // Moves by at least a third of the bar per second, or by 2.5 times the remaining gap
            // per second. At 20 fps with a gap of 0.8, max(0.0165, 0.1) gives 0.1.
            float pour = Math.max(0.33f * dt, (goal - shown) * Math.min(1f, 2.5f * dt));
            shown = Math.min(goal, shown + pour);
        } else {
            // Drain with a minimum speed, easing towards the target.
            float drop = Math.max(0.5f * dt, (shown - goal) * Math.min(1f, 4f * dt));
            shown = Math.max(goal, shown - drop);
        }
        // Once the bar is full, count one level and start again from empty.
        if (lvl > level && shown >= 0.999f) { level++; shown = 0f; }
        return shown;
    }

    /**
     * Paints the lit part of a bar in a slowly moving shimmer between two colours rather than a
     * flat colour.
     */
    static void shimmer(GuiGraphics graphics, int x, int y, int width, int height, float fill,
                        int colorA, int colorB, float travelSpeed) {
        // Width 100 with fill 0.42 lights 42 columns; fills outside 0..1 are clamped first.
        int lit = Math.round(width * Mth.clamp(fill, 0f, 1f));
        double time = System.currentTimeMillis() / 1000.0 * travelSpeed;
        for (int i = 0; i < lit; i++) {
            // Two incommensurate waves give a ripple that never visibly loops.
            float wave = (float) (0.5 + 0.5 * Math.sin(i * 0.35 - time * 3.0) * Math.sin(i * 0.11 + time * 1.3));
            int colour = lerp(colorA, colorB, wave);
            graphics.fill(x + i, y, x + i + 1, y + height, colour);
            if (height > 3) // a darker two-pixel rim along the bottom
                graphics.fill(x + i, y + height - 2, x + i + 1, y + height, darker(colour));
        }
    }

    /** The vanilla XP orb texture, with its 16x16 icon grid. */
    private static final ResourceLocation ORB =
            ResourceLocation.withDefaultNamespace("textures/entity/experience_orb.png");

    /**
     * Fills the lit part of a bar with a dark green base and XP orbs drifting along it, clipped to
     * the lit part.
     */
    static void orbs(GuiGraphics graphics, int x, int y, int width, int height, float fill) {
        int lit = Math.round(width * Mth.clamp(fill, 0f, 1f));
        if (lit <= 0) return;

        // The base under the orbs, with a lighter top line.
        graphics.fill(x, y, x + lit, y + height, 0xFF123D0C);
        graphics.fill(x, y, x + lit, y + 1, 0xFF2A6A18);

        double time = System.currentTimeMillis() / 1000.0;
        graphics.enableScissor(x, y, x + lit, y + height);
        // At least three orbs, or one for every 4 pixels: an 80 pixel bar has 20.
        int OrbCount = Math.max(3, width / 4);
        for (int i = 0; i < OrbCount; i++) {
            // A fixed hash of the index, so each orb keeps the same traits on every frame.
            long h = i * 0x9E3779B97F4A7C15L;
            h ^= h >>> 29;
            // Each orb keeps its own speed and its own offset, so it drifts instead of marching.
            double speed = 4.0 + (h & 0xF) * 0.9;
            double rise = ((h >>> 8) & 0x3FF) / 1023.0;
            // A size and an orb icon per orb.
            int size = 6 + (int) ((h >>> 20) & 1L) + (i % 5 == 0 ? 1 : 0);
            // Wraps over width plus 8 and shifts by 4, so orbs enter and leave 4 pixels beyond
            // either end.
            double drift = (rise * (width + 8) + time * speed) % (width + 8) - 4.0;
            double lift = (y + (height - size) / 2.0) + Math.sin(time * (1.8 + ((h >>> 30) & 7) * 0.2) + i) * 1.3;
            float spark = (float) (Math.sin(time * 4.0 + i * 1.7) + 1.0) * 0.5f; // twinkle
            // Tint the orbs green, twinkling over time.
            graphics.setColor(0.35f + spark * 0.65f, 1f, 0.1f + spark * 0.15f, 1f);
            // Picks an icon from 3 to 6 in the 4-column grid; icon 5 samples u 16, v 16.
            int icon = 3 + (int) ((h >>> 34) & 3L);
            graphics.pose().pushPose();
            graphics.pose().translate(x + drift, lift, 0);
            graphics.blit(ORB, 0, 0, size, size, (icon % 4) * 16, (icon / 4) * 16, 16, 16, 64, 64);
            graphics.pose().popPose();
        }
        // The tint and the scissor must be reset, or every later GUI draw would be tinted and
        // clipped.
        graphics.setColor(1f, 1f, 1f, 1f);
        graphics.disableScissor();
    }

    static int lerp(int colorA, int colorB, float f) {
        int r = (int) Mth.lerp(f, (colorA >> 16) & 0xFF, (colorB >> 16) & 0xFF);
        int g = (int) Mth.lerp(f, (colorA >> 8) & 0xFF, (colorB >> 8) & 0xFF);
        int b = (int) Mth.lerp(f, colorA & 0xFF, colorB & 0xFF);
        // The result is always fully opaque, whatever the alpha of either input.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int darker(int c) {
        // Each channel drops to three quarters, so 0x80 becomes 0x60; alpha is forced opaque.
        int r = ((c >> 16) & 0xFF) * 3 / 4;
        int g = ((c >> 8) & 0xFF) * 3 / 4;
        int b = (c & 0xFF) * 3 / 4;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
