/*
 * Builds the sword models entirely from coloured, shaded quads, with no texture. `draw` picks a
 * per-sword recipe and wraps the pose stack and vertex consumer in a `Builder`. Each recipe draws
 * only the parts whose bits are set in `parts`. The recipes build their shapes from shared
 * helpers: lofted blade sections, wrapped grips, oval rings, shaped discs and sheaths. Those
 * helpers funnel through `Builder.loft`, `cap` and `quad`, which orient each face outward and bake
 * a brightness into its vertex colour. Every `has` query writes `ArmamentTint.coat`, and `draw`
 * sets it back to true at the end, so the flag's state depends on which parts were asked for and
 * in what order.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.function.Function;

import net.minecraft.util.Mth;
import net.cynelix.item.Meito;

/**
 * The grand swords, drawn the way they actually <em>look</em> — not as a box on
 * a stick. Each blade is a real cross-section profile lofted along its length (a ridge,
 * a temper line, a sharpened edge), the tsuba is a shaped disc, the saya is an oval
 * tube with its fittings, and the grip a banded wrap — all emitted as quads with shaded
 * normals, so they catch the light like steel.
 */
public final class MeitoModels {

    /**
     * Bit flags OR-ed into the `parts` argument of `draw`. For example, `HILT | BLADE` (0b011)
     * draws a sword without its saya, and 0b111 draws everything.
     */
    public static final int HILT = 0b001;
    public static final int BLADE = 0b010;
    public static final int SAYA = 0b100;

    static final float GRIP = 5.0f;
    static final float BLADE_LEN = 13.0f;
    static final float BIG_GRIP = 6.0f;
    static final float BIG_BLADE = 15.5f;
    static final int GOLD = 0xD8B048;
    static final int DARK_GOLD = 0xA88430;
    static final int PALE_GOLD = 0xE6D49A;
    static final int STEEL = 0xC8D0DA;
    static final int STEEL_DARK = 0x8C949E;
    static final int EDGE = 0xF2F6FA;
    static final int BLACK = 0x1A1A1E;
    static final int WHITE = 0xF0F0EC;
    static final int WOOD = 0x8A5E36;
    static final int WOOD_DARK = 0x6A4626;
    static final int BRASS = 0xC09A40;
    private static final float SAYA_RX = 0.95f;
    private static final float SAYA_RZ = 0.68f;

    private MeitoModels() {}

    /** Full length of the model, in pixels. */
    public static float length(Meito m) {
        return switch (m) {
            case YORU -> 34.4f;
            case MURAKUMOGIRI -> 44.5f;
            case SHODAI_KITETSU, YAMAOROSHI -> 21.9f;
            case ACE -> 16.8f;
            case OTO, KOGARASHI -> 17.0f;
            case YAKUZA_KASEN -> 18.4f;
            default -> 18.4f; // the katanas share one length
        };
    }

    /** Length of the handle alone, in pixels. */
    public static float hiltLength(Meito m) {
        return switch (m) {
            case YORU -> 10f;
            case MURAKUMOGIRI -> 32f;
            case SHODAI_KITETSU, YAMAOROSHI -> 6f;
            case ACE, OTO, KOGARASHI -> 4f;
            case YAKUZA_KASEN -> 5f;
            default -> 5f;
        };
    }

    /**
     * The switch has no default, so an enum constant not listed here draws nothing. Still, the
     * flag is reset after it.
     */
    public static void draw(Meito m, PoseStack ps, VertexConsumer vc, int parts, int light, int overlay) {
        Builder b = new Builder(ps, vc, light, overlay, parts);
        switch (m) {
            // ------------------------------------------------- the one-offs
            case YORU -> yoru(b);
            case MURAKUMOGIRI -> naginata(b);
            case SHODAI_KITETSU -> katana(b, 6f, 15.5f, 0.20f,
                    new Hilt(0x2A2430, 0x16121A, 0xE6D49A, 0),
                    Tsuba.PATTEE, 0xE6D49A, new Blade(0xC8D0DA, 0x8AB0F0, 0xF2F6FA, true, false),
                    new Saya(0x8A5E36, 0x6A4626, 0xE6D49A, Deco.WOOD_GRAIN, 0, 0));
            case YAMAOROSHI -> katana(b, 6f, 15.5f, 0.12f,
                    new Hilt(0x4A3A2A, 0x2A2018, 0x8C949E, 0),
                    Tsuba.ROUND, 0x4A4A50, new Blade(0xC8D0DA, 0xFFFFFF, 0xF2F6FA, false, false),
                    new Saya(0x3A2A20, 0x3A2A20, 0x8C949E, Deco.NONE, 0, 0));
            case ACE -> cutlass(b);
            case OTO -> jian(b, 0x2A4AA0, 0x16306E, 0xC09A40);
            case KOGARASHI -> jian(b, 0xB02828, 0x701414, 0xB8BCC4);
            case YAKUZA_KASEN -> cane(b);
            // ------------------------------------------------- the katanas
            case WADO_ICHIMONJI -> katana(b, 5f, 13f, 0.10f,
                    new Hilt(0xF0F0EC, 0x9A9A9E, 0xD8B048, 0),
                    Tsuba.ROUND, 0xD8B048, new Blade(0x1A1A1E, 0xFFFFFF, 0xF2F6FA, false, false),
                    new Saya(0xF0F0EC, 0xF0F0EC, 0xE0D8C8, Deco.NONE, 0, 0)); // white
            case NIDAI_KITETSU -> katana(b, 5f, 13f, 0.14f,
                    new Hilt(0x6A3C8C, 0x3A2050, 0xD8B048, 0),
                    Tsuba.PATTEE, 0xD8B048, new Blade(0xC8D0DA, 0x4A7CE0, 0xD8C8F0, true, false),
                    new Saya(0x4A1E6E, 0xB898D8, 0xD8B048, Deco.STRIPE_AND_CLASPS, 0, 0));
            case SHUSUI -> katana(b, 5f, 13.5f, 0.08f,
                    new Hilt(0x1A1A1E, 0x2C2C30, 0xD8B048, 0),
                    Tsuba.OCTOFOIL, 0xA88430, new Blade(0x141418, 0x9A3A9A, 0x5A2A5A, false, true),
                    new Saya(0x1A1A1E, 0x1A1A1E, 0xD8B048, Deco.RED_CIRCLES, 0, 0));
            case ENMA -> katana(b, 5f, 13f, 0.13f,
                    new Hilt(0xB49ADC, 0, 0xD8B048, 0xD8B048), // with flowers
                    Tsuba.TREFOIL, 0xD8B048, new Blade(0x1A1A1E, 0xE8E0F8, 0xF2F6FA, true, false),
                    new Saya(0xB49ADC, 0xB49ADC, 0xD8B048, Deco.FLOWERS_AND_CORDS, 0xD8B048, 0x4A2A6A));
            case AME_NO_HABAKIRI -> katana(b, 5f, 13f, 0.13f,
                    new Hilt(0xF0F0EC, 0, 0xD8B048, 0xE8DCB0),
                    Tsuba.TREFOIL, 0xD8B048, new Blade(0x8C949E, 0xFFFFFF, 0xF2F6FA, false, false),
                    new Saya(0xF0F0EC, 0xF0F0EC, 0xD8B048, Deco.FLOWERS_AND_CORDS, 0xE8DCB0, 0xD8D0C0));
            case YUBASHIRI -> katana(b, 5f, 13.5f, 0.10f,
                    new Hilt(0x1A1A1E, 0x2A2A2E, 0xD8B048, 0xD8B048),
                    Tsuba.CROSS, 0x1A1A1E, new Blade(0xC8D0DA, 0xFFFFFF, 0xF2F6FA, true, false),
                    new Saya(0x1A1A1E, 0x1A1A1E, 0xD8B048, Deco.GOLD_LINES, 0, 0));
            case KASHU -> katana(b, 5f, 13f, 0.10f,
                    new Hilt(0x3A3440, 0x22202A, 0x8C949E, 0),
                    Tsuba.ROUND, 0x8C949E, new Blade(0xC8D0DA, 0xFFFFFF, 0xF2F6FA, false, false),
                    new Saya(0x2A2A34, 0x2A2A34, 0x8C949E, Deco.NONE, 0, 0));
            case KOSHO -> katana(b, 5f, 13f, 0.10f,
                    new Hilt(0x2A2A30, 0x141418, 0x8C949E, 0),
                    Tsuba.ROUND, 0x3A3A40, new Blade(0xC8D0DA, 0xFFFFFF, 0xF2F6FA, false, false),
                    new Saya(0x24242C, 0x24242C, 0x8C949E, Deco.NONE, 0, 0));
            case ZANGETSUMARU -> katana(b, 5f, 13.5f, 0.11f,
                    new Hilt(0x2C3440, 0x161C26, 0xC8CCD4, 0),
                    Tsuba.ROUND, 0xC8CCD4, new Blade(0xC8D0DA, 0xFFFFFF, 0xF2F6FA, false, false),
                    new Saya(0x1C2230, 0x1C2230, 0xC8CCD4, Deco.NONE, 0, 0));
            case KYOKUEN -> katana(b, 5f, 13f, 0.12f,
                    new Hilt(0x3A1A16, 0x200C0A, 0xA88430, 0),
                    Tsuba.ROUND, 0xA88430, new Blade(0xB8281E, 0xFFB050, 0xE85A2A, true, false),
                    new Saya(0x3A1A16, 0x3A1A16, 0xA88430, Deco.NONE, 0, 0));
        }
        // `has` sets the coat flag to true only when BLADE is queried and present. Whichever part
        // was queried last therefore leaves its value behind, and this line restores true after
        // every draw.
        ArmamentTint.coat = true;
    }

    // ===================================================================== anatomy

    record Hilt(int base, int wrap, int metal, int flowers) {}

    /**
     * `flame` switches the blade's temper line to the stronger double wave.
     */
    record Blade(int back, int hamon, int edge, boolean flame, boolean black) {}

    /**
     * Selects the radius function `tsuba` passes to `Builder.disc`.
     */
    enum Tsuba { ROUND, PATTEE, OCTOFOIL, TREFOIL, CROSS }

    /**
     * Chooses which per-inch pattern `saya` lays along the sheath. WOOD_GRAIN also changes the
     * body loft's colours.
     */
    enum Deco { NONE, STRIPE_AND_CLASPS, RED_CIRCLES, FLOWERS_AND_CORDS, WOOD_GRAIN, GOLD_LINES }

    /**
     * `colour2` serves as the stripe colour for STRIPE_AND_CLASPS and as the alternate band for
     * WOOD_GRAIN. `flowers` and `cord` are read only by FLOWERS_AND_CORDS.
     */
    record Saya(int colour, int colour2, int metal, Deco deco, int flowers, int cord) {}

    /** A full nihontō with its saya. One script, twelve voices. */
    static void katana(Builder b, float hl, float bl, float curve, Hilt h, Tsuba ts, int tsColour,
                       Blade bd, Saya s) {
        // The parts stack up the y axis: pommel ring at 0, grip, fuchi, tsuba from hl to hl +
        // 0.45, then blade and saya from hl + 0.45. The seppa box (hl + 0.45 to hl + 1.10)
        // overlaps the blade root.
        if (b.has(HILT)) {
            // The grip starts 0.5 up and stops 0.4 short of hl, so both ends sit inside the
            // kashira and fuchi rings. The grip itself is never capped.
            grip(b, 0.5f, hl - 0.4f, 0.78f, 0.60f, h.base, h.wrap);
            if (h.flowers != 0) {
                // Pairs of small boxes go on the +z and −z faces of the grip, every 1.4 pixels,
                // stopping 0.8 short of hl.
                for (float y = 1.4f; y < hl - 0.8f; y += 1.4f) {
                    b.box(-0.2f, y, 0.60f, 0.2f, y + 0.4f, 0.68f, h.flowers);
                    b.box(-0.2f, y, -0.68f, 0.2f, y + 0.4f, -0.60f, h.flowers);
                }
            }
            ring(b, 0f, 0.6f, 0.90f, 0.72f, h.metal, true, true);        // kashira
            ring(b, hl - 0.5f, hl, 0.88f, 0.70f, h.metal, false, false); // fuchi
            tsuba(b, ts, hl, tsColour);
            b.box(-0.62f, hl + 0.45f, -0.30f, 0.68f, hl + 1.10f, 0.30f, 0xD8B048); // seppa
        }
        // The saya below shares this start height and curve, so it follows the same arc. Its extra
        // 0.6 of length keeps the blade tip covered.
        if (b.has(BLADE)) blade(b, hl + 0.45f, bl, curve, bd.back, bd.hamon, bd.edge, bd.flame, 0.68f, 0.13f);
        if (b.has(SAYA)) saya(b, hl + 0.45f, bl + 0.6f, curve, s);
    }

    /**
     * Each shape is a two-faced disc whose radius is scaled per angle a by the lambda, with rx and
     * rz stretching it into an oval.
     */
    static void tsuba(Builder b, Tsuba ts, float y, int c) {
        float y0 = y, y1 = y + 0.45f;
        switch (ts) {
            case ROUND -> b.disc(y0, y1, 32, a -> 1f, 2.0f, 1.75f, c);
            // |cos 2a|^0.35 peaks at 0, 90, 180 and 270 degrees, which gives four broad lobes of
            // radius 2.25. It dips to 0.60 of that at 45 degrees.
            case PATTEE -> b.disc(y0, y1, 48, a -> 0.60f + 0.40f * (float) Math.pow(
                    Math.abs(Mth.cos(2f * a)), 0.35), 2.25f, 2.25f, c);
            case OCTOFOIL -> {
                // |cos 4a| has eight peaks per turn. A larger (2.15) and slightly thinner gold
                // disc sits behind the coloured 1.75 disc, so it shows only as a rim around it.
                b.disc(y0 + 0.05f, y1 - 0.05f, 64, a -> 0.86f + 0.14f * Math.abs(Mth.cos(4f * a)), 2.15f, 2.15f, 0xD8B048);
                b.disc(y0, y1, 64, a -> 0.86f + 0.14f * Math.abs(Mth.cos(4f * a)), 1.75f, 1.75f, c);
            }
            // |cos 1.5a| repeats every 120 degrees, which gives three lobes at 0, 120 and 240
            // degrees.
            case TREFOIL -> b.disc(y0, y1, 48, a -> 0.62f + 0.38f * Math.abs(Mth.cos(1.5f * a)), 2.3f, 2.3f, c);
            case CROSS -> {
                // The power of 10 sharpens four thin arms out of a 0.30 core. The second disc,
                // with |cos a|^14 and rz 0.3, adds a single flat gold bar along x, inset 0.1 from
                // each face.
                b.disc(y0, y1, 64, a -> 0.30f + 0.70f * (float) Math.pow(Math.abs(Mth.cos(2f * a)), 10), 2.5f, 2.5f, c);
                b.disc(y0 + 0.1f, y1 - 0.1f, 64, a -> 0.15f + 0.85f * (float) Math.pow(Math.abs(Mth.cos(a)), 14), 2.6f, 0.3f, 0xD8B048);
            }
        }
    }

    /**
     * The blade profile, lofted along its length. The cross-section (local x, z) runs
     * back → ridge → hamon → edge on one face and returns the same way on the other.
     */
    static void blade(Builder b, float y0, float len, float curve, int body, int hamon,
                      int edge, boolean flame, float half, float tip) {
        // This gives about 2.5 slices per pixel, with 24 as the floor. For example, len 13 gives
        // round(32.5) = 33 slices.
        int n = Math.max(24, Math.round(len * 2.5f));
        int spine = shadeOf(body, 0.80f);
        // There is one colour per face between consecutive section points: back→ridge,
        // ridge→hamon, hamon band, hamon→edge, the same four mirrored, and a ninth face from the
        // last back point to the first one. That ninth face is the darkened spine.
        int[] colours = {body, body, hamon, edge, edge, hamon, body, body, spine};
        float[][] prev = null; float prevY = y0;
        for (int i = 0; i <= n; i++) {
            float t = (float) i / n, y = y0 + len * t;
            // The sideways offset grows with t², so the tip is displaced by curve × len. For curve
            // 0.10 and len 13 that is 1.3 pixels toward −x.
            float o = -curve * len * t * t;                 // koshi-zori: the arc deepens down the back
            float w = half * (1f - 0.15f * t);              // shallow taper to the kissaki
            float f = 1f;                                    // kissaki shaping toward the tip
            if (t > 1f - tip) {
                // u runs from 0 to 1 across the last `tip` fraction of the length. At t = 1, f
                // reaches 0, so the width collapses to nothing and the final loft closes into a
                // line.
                float u = (t - (1f - tip)) / tip;
                f = Mth.sqrt(Math.max(0f, 1 - u * u));       // a rounded drop to the point
            }
            float full = 2f * w * f;
            float bx = o - w, ex = bx + full;                // spine-back ... edge
            // Thickness follows f but never drops below a quarter of 0.19, so the point keeps a
            // 0.0475 thickness even where its width is 0.
            float th = Math.max(0.02f, 0.19f * Math.max(f, 0.25f));
            // the temper line wavers along the blade; flame blades get a stronger double wave
            float wave = flame ? 0.070f * Mth.sin(y * 2.1f) + 0.030f * Mth.sin(y * 5.3f)
                               : 0.025f * Mth.sin(y * 1.7f);
            float sx = bx + full * 0.32f;              // ridge line
            float ha = bx + full * (0.60f + wave);     // hamon
            // This keeps the hamon band at most 7% of the width wide, and at least 6% of the width
            // away from the edge.
            float hb = Math.min(ha + full * 0.07f, ex - full * 0.06f);
            // The faces thin linearly from full thickness at the ridge to zero at the edge. The
            // 1e-4 floor avoids dividing by zero at the tip, where ex equals sx.
            float za = th * (1f - (ha - sx) / Math.max(1e-4f, ex - sx));
            float zb = th * (1f - (hb - sx) / Math.max(1e-4f, ex - sx));
            float[][] sec = {
                    {bx, -th * 0.8f}, {sx, -th},          // back, ridge
                    {ha, -za}, {hb, -zb},                  // hamon
                    {ex, 0f},                               // edge
                    {hb, zb}, {ha, za},
                    {sx, th}, {bx, th * 0.8f}              // ridge, back
            };
            // Only the first slice is capped, facing down. The tip end is left open because it has
            // already collapsed.
            if (prev != null) b.loft(prevY, prev, y, sec, colours);
            else b.cap(y, sec, body, false);
            prev = sec; prevY = y;
        }
    }

    /** A straight double-edged blade — the jian. */
    static void straightBlade(Builder b, float y0, float len, float w0, float w1, int flat, int ridge, int edge) {
        // This gives two slices per pixel with a floor of 16. Len 12.9 gives round(25.8) = 26.
        int n = Math.max(16, Math.round(len * 2f));
        // The ten faces run edge bevel, flat, ridge, flat, edge bevel on each side, matching the
        // ten-point diamond section below.
        int[] colours = {edge, flat, ridge, flat, edge, edge, flat, ridge, flat, edge};
        float[][] prev = null; float prevY = y0;
        for (int i = 0; i <= n; i++) {
            float t = (float) i / n, y = y0 + len * t;
            float w = Mth.lerp(t, w0, w1);
            // The last 10% of the length narrows linearly to zero width. The ±0.1 ridge points
            // stay fixed.
            if (t > 0.90f) w *= 1f - (t - 0.90f) / 0.10f;
            // Thickness scales with the width relative to w1, capped at 1 and floored at 0.03.
            float th = Math.max(0.03f, 0.20f * Math.min(1f, w / w1));
            float[][] sec = {
                    {-w, 0f}, {-w * 0.62f, -th * 0.55f}, {-0.1f, -th}, {0.1f, -th}, {w * 0.62f, -th * 0.55f},
                    {w, 0f}, {w * 0.62f, th * 0.55f}, {0.1f, th}, {-0.1f, th}, {-w * 0.62f, th * 0.55f}
            };
            if (prev != null) b.loft(prevY, prev, y, sec, colours);
            else b.cap(y, sec, flat, false);
            prev = sec; prevY = y;
        }
    }

    static void grip(Builder b, float y0, float y1, float rx, float rz, int base, int wrap) {
        // There are eight sides and about two slices per pixel. A katana grip from 0.5 to 4.6
        // gives round(8.2) = 8 slices.
        int sides = 8, n = Math.max(2, Math.round((y1 - y0) * 2f));
        float[][] prev = null; float prevY = y0;
        for (int i = 0; i <= n; i++) {
            float t = (float) i / n, y = Mth.lerp(t, y0, y1);
            // The radius shrinks by up to 6% at the midpoint (t = 0.5) and is back to full size at
            // both ends.
            float k = 1f - 0.06f * Mth.sin(t * Mth.PI); // a slight waist mid-grip
            float[][] sec = oval(0, 0, rx * k, rz * k, sides);
            if (prev != null) {
                int[] colours = new int[sides];
                // Alternating on both the slice index and the side index makes a checkerboard
                // wrap. A `wrap` of 0 falls back to a plain `base` grip.
                for (int s = 0; s < sides; s++) colours[s] = (wrap != 0 && ((i + s) % 2 == 0)) ? wrap : base;
                b.loft(prevY, prev, y, sec, colours);
            }
            prev = sec; prevY = y;
        }
    }

    static void ring(Builder b, float y0, float y1, float rx, float rz, int c, boolean cap0, boolean cap1) {
        ringAt(b, 0f, y0, y1, rx, rz, c, cap0, cap1);
    }

    /**
     * This is a straight 12-sided band with identical rings at both heights. cap0 closes the lower
     * end facing down, and cap1 closes the upper end facing up.
     */
    static void ringAt(Builder b, float cx, float y0, float y1, float rx, float rz, int c, boolean cap0, boolean cap1) {
        float[][] a = oval(cx, 0, rx, rz, 12), z = oval(cx, 0, rx, rz, 12);
        int[] colours = new int[12]; Arrays.fill(colours, c);
        b.loft(y0, a, y1, z, colours);
        if (cap0) b.cap(y0, a, c, false);
        if (cap1) b.cap(y1, z, c, true);
    }

    /** saya: an oval body following the blade's curve, then its decoration and fittings. */
    static void saya(Builder b, float y0, float len, float curve, Saya s) {
        // The body uses the same t² offset as `blade`, so for matching curve and start the sheath
        // bends with the blade it holds.
        int n = Math.max(16, Math.round(len * 2f));
        float[][] prev = null; float prevY = y0;
        for (int i = 0; i <= n; i++) {
            float t = (float) i / n, y = y0 + len * t;
            float o = -curve * len * t * t;
            float k = 1f - 0.08f * t; // barely tapers
            float[][] sec = oval(o, 0, SAYA_RX * k, SAYA_RZ * k, 12);
            if (prev != null) {
                // The segment's midpoint distance from the mouth, truncated to whole pixels. With
                // WOOD_GRAIN, every third pixel band (px % 3 == 1) takes colour2.
                int px = (int) ((prevY - y0 + y - y0) / 2f);
                int c = (s.deco == Deco.WOOD_GRAIN && (px % 3 == 1)) ? s.colour2 : s.colour;
                int[] colours = new int[12]; Arrays.fill(colours, c);
                b.loft(prevY, prev, y, sec, colours);
            }
            prev = sec; prevY = y;
        }
        // decoration along the saya
        int inches = (int) Math.ceil(len);
        float r = SAYA_RX, d = SAYA_RZ;
        for (int i = 0; i < inches; i++) {
            float t0 = (float) i / inches, ya = y0 + len * t0, yb = y0 + len * (i + 1) / inches;
            // The offset is taken at each slot's start, so decorations follow the curve in steps
            // rather than smoothly.
            float o = -curve * len * t0 * t0;
            switch (s.deco) {
                case STRIPE_AND_CLASPS -> {
                    b.box(o - 0.25f, ya, d - 0.02f, o + 0.25f, yb, d + 0.02f, s.colour2);
                    b.box(o - 0.25f, ya, -d - 0.02f, o + 0.25f, yb, -d + 0.02f, s.colour2);
                    // With 14 slots, clasp rings go at slots 6 and 8 and the wider band fills slot
                    // 7, which centres them on the sheath.
                    if (i == inches / 2 - 1 || i == inches / 2 + 1)
                        ringAt(b, o, ya + 0.3f, ya + 0.8f, r + 0.06f, d + 0.06f, s.metal, false, false);
                    if (i == inches / 2)
                        ringAt(b, o, ya, yb, r + 0.04f, d + 0.04f, 0xF0F0EC, false, false);
                }
                case RED_CIRCLES -> {
                    if (i % 3 == 1) { // red crest panels, two opposite faces
                        b.box(o - 0.45f, ya + 0.10f, d - 0.02f, o + 0.45f, yb - 0.10f, d + 0.03f, 0x7A1A1E);
                        b.box(o - 0.45f, ya + 0.10f, -d - 0.03f, o + 0.45f, yb - 0.10f, -d + 0.02f, 0x7A1A1E);
                    }
                }
                case FLOWERS_AND_CORDS -> {
                    if (i % 3 == 2) { // flower panels
                        b.box(o - 0.25f, ya + 0.3f, d - 0.02f, o + 0.25f, ya + 0.8f, d + 0.04f, s.flowers);
                        b.box(o - 0.25f, ya + 0.3f, -d - 0.04f, o + 0.25f, ya + 0.8f, -d + 0.02f, s.flowers);
                    }
                    // The fixed slots 1 and 6 assume a sheath long enough to reach them. The cord
                    // then hangs from slot 1 on the −x side and reaches 2.1 pixels back toward the
                    // mouth.
                    if (i == 1 || i == 6)
                        ringAt(b, o, ya + 0.2f, ya + 0.6f, r + 0.06f, d + 0.06f, s.cord, false, false);
                    if (i == 1) { // a hanging cord with its knot beside the first cord ring
                        b.box(o - r - 0.40f, ya - 1.6f, -0.15f, o - r - 0.10f, ya + 0.4f, 0.15f, s.cord);
                        b.box(o - r - 0.45f, ya - 2.1f, -0.20f, o - r - 0.05f, ya - 1.6f, 0.20f, s.cord);
                    }
                }
                case GOLD_LINES -> {
                    // These marks are drawn only on the +z face. The line covers even slots, and a
                    // crossbar sits in every fourth slot, starting at slot 1.
                    if (i % 2 == 0) b.box(o - 0.05f, ya, d - 0.02f, o + 0.05f, yb, d + 0.03f, s.metal);
                    if (i % 4 == 1) b.box(o - 0.55f, ya + 0.4f, d - 0.02f, o + 0.55f, ya + 0.5f, d + 0.03f, s.metal);
                }
                default -> {}
            }
        }
        // The offset at t = 1 puts the end fitting on the curved tip. Its 0.92 radius factor
        // matches the body's taper at t = 1.
        float o = -curve * len;
        // koiguchi at the mouth, kojiri at the tip
        ring(b, y0, y0 + 0.6f, r + 0.08f, d + 0.08f, s.metal, true, false);
        ringAt(b, o, y0 + len - 0.7f, y0 + len + 0.2f, r * 0.92f + 0.05f, d * 0.92f + 0.05f, s.metal, false, true);
    }

    /** Double-edged jian: a slim blade, a small crossguard, no saya decorations. */
    private static void jian(Builder b, int wrap, int wrapDark, int metal) {
        // The grip runs from 0.4 to 3.6, and the cross guard fills 3.6 to 4.05. The blade starts
        // at 4.05 and ends at 4.05 + 12.9 = 16.95, beside the 17.0 that `length` gives.
        if (b.has(HILT)) {
            grip(b, 0.4f, 3.6f, 0.62f, 0.55f, wrap, wrapDark);
            ring(b, 0f, 0.5f, 0.80f, 0.70f, metal, true, true);
            tsuba(b, Tsuba.CROSS, 3.6f, metal);
        }
        if (b.has(BLADE)) straightBlade(b, 4.05f, 12.9f, 1.05f, 0.50f, 0xC8D0DA, 0x8C949E, 0xF2F6FA);
        if (b.has(SAYA)) {
            // a plain sheath, tapering toward the tip
            float[][] a = oval(0f, 0f, 1.20f, 0.50f, 12), z = oval(0f, 0f, 0.90f, 0.45f, 12);
            int[] colours = new int[12]; Arrays.fill(colours, 0x1E1E2A);
            b.loft(4.05f, a, 16.6f, z, colours);
            ring(b, 4.05f, 4.65f, 1.25f, 0.55f, metal, true, false);
            ring(b, 16.0f, 16.9f, 0.95f, 0.50f, metal, false, true);
        }
    }

    /** Ace's cutlass: curved, broad, gold-hilted. */
    private static void cutlass(Builder b) {
        // The guard is a dark disc from 3.50 to 3.80 beneath a gold one from 3.80 to 4.30. The
        // knuckle bar and pommel plate sit off to +x.
        if (b.has(HILT)) {
            grip(b, 0.4f, 3.8f, 0.72f, 0.60f, 0xE8C040, 0xB08A20);
            ring(b, 0f, 0.5f, 0.88f, 0.75f, 0xD8B048, true, true);
            b.disc(3.80f, 4.30f, 32, a -> 1f, 1.85f, 1.35f, 0xD8B048); // solid gold guard,
            b.disc(3.50f, 3.80f, 32, a -> 1f, 1.45f, 1.05f, 0xA88430); // with a darker field
            b.box(1.3f, 0.3f, -0.25f, 1.7f, 3.8f, 0.25f, 0xD8B048);    // knuckle bar
            b.box(0.7f, 0.1f, -0.25f, 1.7f, 0.5f, 0.25f, 0xD8B048);    // pommel plate
        }
        // The blade ends at 4.3 + 12.5 = 16.8, the value `length` gives. Its tip offset is 0.088 ×
        // 12.5 = 1.1 pixels.
        if (b.has(BLADE)) blade(b, 4.3f, 12.5f, 0.088f, 0xC8D0DA, 0xFFFFFF, 0xF2F6FA, true, 0.90f, 0.15f);
        // 0.08461539 × 13 is also about 1.1, so the 13-long sheath reaches the same sideways
        // offset as the 12.5-long blade.
        if (b.has(SAYA)) saya(b, 4.3f, 13f, 0.08461539f, new Saya(0x1A1A1E, 0x1A1A1E, 0xD8B048, Deco.NONE, 0, 0));
    }

    /** Yakuza Kasen: the sword cane. */
    private static void cane(Builder b) {
        // The handle and the sheath are the same plain 0.66 cylinder. The blade is straight (curve
        // 0) and runs from 5 to 18.2, inside the sheath, which ends with a ferrule at 18.4.
        if (b.has(HILT)) {
            grip(b, 0f, 5f, 0.66f, 0.66f, 0x8A5E36, 0);          // wooden shaft
            ring(b, 1.5f, 1.7f, 0.69f, 0.69f, 0x6A4626, false, false);
            // This capped ring closes the top of the handle where the shaft's two sections meet.
            ring(b, 4.85f, 5f, 0.70f, 0.70f, 0x6A4626, true, true);
        }
        if (b.has(BLADE)) blade(b, 5f, 13.2f, 0f, 0xC8D0DA, 0xFFFFFF, 0xF2F6FA, false, 0.55f, 0.12f);
        if (b.has(SAYA)) {
            // the shaft doubling as the scabbard — wood sheath over the steel
            grip(b, 5f, 18f, 0.66f, 0.66f, 0x8A5E36, 0);
            // Rings are placed at 7, 10, 13 and 16.
            for (float y = 7f; y < 18f; y += 3f) ring(b, y, y + 0.25f, 0.69f, 0.69f, 0x6A4626, false, false);
            ring(b, 18f, 18.4f, 0.56f, 0.56f, 0x3A3A3A, true, true);
        }
    }

    // ===================================================================== the uniques

    /**
     * Yoru — a long dark blade over a wide, straight cross guard whose ends carry
     * hooked hoods and side tips. No saya.
     */
    private static void yoru(Builder b) {
        // The grip runs from 1.2 to 9.2, with a pommel ring and a small ring below it dipping to
        // −0.6. The guard spans x from −7 to 7 at heights 9.2 to 10.4, where the blade begins.
        if (b.has(HILT)) {
            grip(b, 1.2f, 9.2f, 0.82f, 0.82f, 0xE8E4DC, 0xBDB8AE);
            ring(b, 0.1f, 1.3f, 1.20f, 1.20f, 0xD8B048, true, true);
            ring(b, -0.6f, 0.3f, 0.80f, 0.80f, 0xC02020, true, false);
            b.box(-7f, 9.2f, -0.70f, 7f, 10.4f, 0.70f, 0xD8B048);          // the straight span
            b.box(-6.9f, 9.5f, 0.70f, 6.9f, 10.1f, 0.75f, 0xA88430);       // central ridge
            b.box(-6.9f, 9.5f, -0.75f, 6.9f, 10.1f, -0.70f, 0xA88430);
            // s takes the values −1 and +1, mirroring the hoods and tips onto both ends of the
            // guard.
            for (int s = -1; s <= 1; s += 2) {
                b.box(s * 7f - 0.6f, 7.9f, -0.70f, s * 7f + 0.6f, 9.2f, 0.70f, 0xD8B048);   // lower hood
                b.box(s * 7f - 0.6f, 10.4f, -0.70f, s * 7f + 0.6f, 11.7f, 0.70f, 0xD8B048); // upper hood
                b.box(s * 7.7f - 0.4f, 7.5f, -0.60f, s * 7.7f + 0.40f, 8.3f, 0.6f, 0xD8B048);  // side tips
                b.box(s * 7.7f - 0.4f, 11.3f, -0.60f, s * 7.7f + 0.40f, 12.1f, 0.6f, 0xD8B048);
            }
        }
        if (b.has(BLADE)) {
            // A wide 1.6 half-width blade. 0.09166667 × 24 puts its tip 2.2 pixels off the axis.
            blade(b, 10.4f, 24f, 0.09166667f, 0x18181C, 0x26262C, 0x3A3A44, false, 1.6f, 0.14f);
        }
    }

    /**
     * Murakumogiri — a naginata: a long haft of alternating bands between metal
     * collars, headed by a broad curved blade. No saya.
     */
    private static void naginata(Builder b) {
        // The haft runs from the −1 collar to the 31–33.5 collar, and the blade starts at 33.5.
        // 33.5 + 11 = 44.5 matches `length`.
        if (b.has(HILT)) {
            // the banded haft between its metal end collars
            ring(b, -1f, 0.8f, 1.0f, 1.0f, 0xC09A40, true, true);
            for (int i = 0; i < 31; i++) {
                // i / 2 makes the colours change every two bands. The last bands, which reach
                // 32.8, sit inside the wider 1.0-radius collar starting at 31.
                ring(b, 0.8f + i, 1.8f + i, 0.7f, 0.7f, (i / 2) % 2 == 0 ? 0xB82020 : 0xE8C040, false, false);
            }
            ring(b, 31f, 33.5f, 1.0f, 1.0f, 0xC09A40, true, true);
            b.box(-0.3f, 31.6f, 0.98f, 0.3f, 33f, 1.08f, 0x6A5020);  // straps on the collar
            b.box(-0.3f, 31.6f, -1.08f, 0.3f, 33f, -0.98f, 0x6A5020);
            b.box(-0.9f, 33.5f, -0.3f, 0.9f, 35f, 0.3f, 0xC09A40);   // habaki at the blade's root
        }
        if (b.has(BLADE)) {
            // 0.25454545 × 11 gives a 2.8 pixel tip offset, the strongest curve of any recipe
            // here.
            blade(b, 33.5f, 11f, 0.25454545f, 0xC8D0DA, 0xFFFFFF, 0xF2F6FA, false, 1.5f, 0.25f);
        }
    }

    // ===================================================================== geometry

    /** An oval cross-section ring: n vertices around (cx, cz), radii rx and rz. */
    static float[][] oval(float cx, float cz, float rx, float rz, int n) {
        // The half-step offset keeps every vertex off the axes. For n = 12 the first point is at
        // 15 degrees, and the points go counter-clockwise in (x, z).
        float[][] p = new float[n][];
        for (int i = 0; i < n; i++) {
            float a = (i + 0.5f) / n * Mth.TWO_PI;
            p[i] = new float[]{cx + rx * Mth.cos(a), cz + rz * Mth.sin(a)};
        }
        return p;
    }

    /**
     * Scales each RGB channel by k and truncates it. Any alpha byte is dropped. For example,
     * 0xC8D0DA at 0.80 gives 160, 166 and 174, which is 0xA0A6AE.
     */
    private static int shadeOf(int c, float k) {
        return ((int) (((c >> 16) & 255) * k) << 16) | ((int) (((c >> 8) & 255) * k) << 8) | (int) ((c & 255) * k);
    }

    // ===================================================================== the quad pen

    /**
     * Quad writer with per-face shading: one brightness from the outward normal's
     * up/side components, so ridges pick out like faceted steel.
     */
    static final class Builder {
        /**
         * `light` and `overlay` are passed unchanged to every vertex, and `parts` is the bit mask
         * `has` tests.
         */
        final PoseStack ps;
        final VertexConsumer vc;
        final int light, overlay, parts;

        Builder(PoseStack ps, VertexConsumer vc, int light, int overlay, int parts) {
            this.ps = ps; this.vc = vc; this.light = light; this.overlay = overlay; this.parts = parts;
        }

        /**
         * This has a side effect. Every query of a present part overwrites the coat flag, and a
         * query for an absent part leaves it alone.
         */
        boolean has(int part) {
            boolean h = (parts & part) != 0;
            if (h) ArmamentTint.coat = part == BLADE; // only the blade takes the coat
            return h;
        }

        /**
         * The same four-corner (x, z) rectangle is used at both heights. That yields four side
         * faces plus a bottom cap and a top cap.
         */
        void box(float x0, float y0, float z0, float x1, float y1, float z1, int c) {
            float[][] lo = {{x0, z0}, {x1, z0}, {x1, z1}, {x0, z1}};
            loft(y0, lo, y1, lo, new int[]{c, c, c, c});
            cap(y0, lo, c, false);
            cap(y1, lo, c, true);
        }

        /** A radial disc: radius k(angle)·(rx, rz). */
        void disc(float y0, float y1, int n, Function<Float, Float> radius, float rx, float rz, int c) {
            // Fewer than three points cannot enclose an area, so the disc is skipped.
            if (n < 3) return;
            float[][] p = new float[n][];
            for (int i = 0; i < n; i++) {
                float a = (i + 0.5f) / n * Mth.TWO_PI, r = radius.apply(a);
                p[i] = new float[]{rx * r * Mth.cos(a), rz * r * Mth.sin(a)};
            }
            int[] colours = new int[n]; Arrays.fill(colours, c);
            loft(y0, p, y1, p, colours);
            cap(y0, p, c, false);
            cap(y1, p, c, true);
        }

        /** Connects two matching rings of (x, z) sections between heights y0 and y1. */
        void loft(float y0, float[][] a, float y1, float[][] b, int[] colours) {
            // Both rings must have the same length. The shared centre is the average of both
            // rings' centroids, and it is used to orient every face.
            int n = a.length;
            float cax = 0, caz = 0, cbx = 0, cbz = 0;
            for (int i = 0; i < n; i++) { cax += a[i][0]; caz += a[i][1]; cbx += b[i][0]; cbz += b[i][1]; }
            float cx = (cax + cbx) / (2 * n), cz = (caz + cbz) / (2 * n);
            for (int k = 0; k < n; k++) {
                int j = (k + 1) % n;
                float[] p0 = {a[k][0], y0, a[k][1]}, p1 = {a[j][0], y0, a[j][1]};
                float[] p2 = {b[j][0], y1, b[j][1]}, p3 = {b[k][0], y1, b[k][1]};
                float[] d1 = {p2[0] - p0[0], p2[1] - p0[1], p2[2] - p0[2]};
                float[] d2 = {p3[0] - p1[0], p3[1] - p1[1], p3[2] - p1[2]};
                // The cross product of the two quad diagonals, p0→p2 and p1→p3, gives a normal
                // that does not depend on whether the four points are exactly planar.
                float nx = d1[1] * d2[2] - d1[2] * d2[1];
                float ny = d1[2] * d2[0] - d1[0] * d2[2];
                float nz = d1[0] * d2[1] - d1[1] * d2[0];
                float len = Mth.sqrt(nx * nx + ny * ny + nz * nz);
                // Collapsed faces, such as those at a blade's zero-width tip, produce no quad.
                if (len < 1e-6f) continue; // degenerate sliver (a pinched edge)
                nx /= len; ny /= len; nz /= len;
                float mx = (p0[0] + p1[0] + p2[0] + p3[0]) / 4f - cx;
                float mz = (p0[2] + p1[2] + p2[2] + p3[2]) / 4f - cz;
                // If the normal points toward the centre in the xz plane, it is flipped. Either
                // ring winding therefore gets outward-facing normals. Only the normal is flipped;
                // the vertex order stays the same.
                if (nx * mx + nz * mz < 0f) { nx = -nx; ny = -ny; nz = -nz; }
                quad(p0, p1, p2, p3, nx, ny, nz, colours[k % colours.length]);
            }
        }

        /** A cap fan from the ring's first point across the ring at height y. */
        void cap(float y, float[][] s, int c, boolean up) {
            // two fan triangles per quad; a leftover single triangle repeats its last point
            float ny = up ? 1f : -1f;
            // Each step fans from s[0] over three ring points. With a nine-point blade section,
            // steps 1, 3 and 5 are full quads. Step 7 has no s[9], so it becomes a triangle. Rings
            // with 4 and 12 points come out as full quads.
            for (int i = 1; i + 1 < s.length; i += 2) {
                float[] p0 = {s[0][0], y, s[0][1]}, p1 = {s[i][0], y, s[i][1]};
                float[] p2 = {s[i + 1][0], y, s[i + 1][1]};
                float[] p3 = i + 2 < s.length ? new float[]{s[i + 2][0], y, s[i + 2][1]} : p2;
                quad(p0, p1, p2, p3, 0, ny, 0, c);
            }
        }

        /** One shaded quad; coordinates are in pixels, 16 to the block. */
        void quad(float[] p0, float[] p1, float[] p2, float[] p3, float nx, float ny, float nz, int c) {
            // Facing up gives 1.0 and facing down gives 0.6. Facing ±z gives 0.86, and facing ±x
            // gives 0.80.
            float shade = Mth.clamp(0.80f + 0.2f * ny + 0.06f * Math.abs(nz), 0.55f, 1f);
            int r = (int) (((c >> 16) & 255) * shade), g = (int) (((c >> 8) & 255) * shade),
                    bl = (int) ((c & 255) * shade);
            PoseStack.Pose pose = ps.last();
            for (float[] p : new float[][] {p0, p1, p2, p3}) {
                // Positions are divided by 16 into block units. The UV is fixed at the texture
                // centre because colour alone carries the look, and the normal goes through the
                // current pose.
                vc.addVertex(pose, p[0] / 16f, p[1] / 16f, p[2] / 16f)
                        .setColor(r, g, bl, 0xFF).setUv(0.5f, 0.5f)
                        .setOverlay(overlay).setLight(light).setNormal(pose, nx, ny, nz);
            }
        }
    }
}
