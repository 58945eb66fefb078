/*
 * Builds procedural handheld models for a fixed set of weapon items, plus any MetalWeaponItem, out
 * of quads and lofted ovals laid along the local y axis, with the pivot at y = 0. swordFrame,
 * length and hiltLength tell callers which items take this path and how long they are. draw then
 * picks a builder and palette and sends each item to its own part builder. Inside those builders,
 * handle parts sit under b.has(1) and blade or head parts under b.has(2). The swell, spike, rod,
 * tube and sphere helpers turn radii and waypoints into MeitoModels.Builder loft and quad calls.
 */
package net.cynelix.client;

import net.minecraft.world.item.Item;
import net.cynelix.item.ModItems;
import net.cynelix.material.Materials;
import net.cynelix.material.MetalWeaponItem;

/**
 * Procedural handheld models for the sword-like weapons (cutlass,
 * marine sword, club, mace, jitte and the metal weapon kinds), built
 * from MeitoModels' part helpers plus a few local quad helpers.
 */
public final class WeaponModels {
    /**
     * All members are static; there is nothing to instantiate.
     */
    private WeaponModels() {}

    // ── shared palette ───────────────────────────────────────
    private static final int STEEL = 0xC8D0DA, STEEL_DARK = 0x8C949E, EDGE = 0xF2F6FA;
    private static final int FULLER = 0xA7B0BA, BRASS = 0xC9A23A, BRASS_DARK = 0x9C7A26;
    private static final int LEATHER = 0x5E3A20, LEATHER_DARK = 0x3E2412;
    private static final int WOOD = 0x6E4A2C, WOOD_DARK = 0x52341C;
    private static final int IRON = 0x55585F, IRON_DARK = 0x3A3C42;
    private static final int BLACK = 0x1C1C20, GOLD = 0xD8B048;

    // ── the whole club family ────────────────────────────────
    public static boolean swordFrame(Item item) {
        // This accepts the same items that draw() has a branch for: four fixed items, any
        // MetalWeaponItem and the seastone jitte.
        return item == ModItems.CUTLASS.get()
                || item == ModItems.MARINE_SWORD.get()
                || item == ModItems.STUDDED_CLUB.get()
                || item == ModItems.IRON_MACE.get()
                || metal(item) != null
                || item == Materials.SEASTONE_JITTE.get();
    }

    /** Stylized translate-pixel length. Blade alone ≠ this; parts
     *  scale around the proxy's authored geometry. */
    public static float length(Item item) {
        // A switch expression on an enum with no default must cover every constant, so these four
        // cases are all the metal kinds. Any item not matched below falls through to the cutlass
        // value of 16.8.
        MetalWeaponItem m = metal(item);
        if (m != null) return switch (m.kind) {
            case KATANA -> 18.45f;
            case CUTLASS -> 16.8f;
            case SABRE -> 18.2f;
            case KANABO -> 25.0f;
        };
        if (item == Materials.SEASTONE_JITTE.get()) return 18.0f;
        if (item == ModItems.IRON_MACE.get()) return 25.0f;
        if (item == ModItems.STUDDED_CLUB.get()) return 16.0f;
        if (item == ModItems.MARINE_SWORD.get()) return 18.2f;
        return 16.8f;
    }

    /** Pixels of grip + guard + tsuba from the pivot. */
    public static float hiltLength(Item item) {
        // For the katana and the cutlass these values equal the y where the blade begins in
        // katana() and cutlass(): 5.0 and 4.3.
        MetalWeaponItem m = metal(item);
        if (m != null) return switch (m.kind) {
            case KATANA -> 5.0f;
            case KANABO -> 7.0f;
            default -> 4.3f;
        };
        if (item == Materials.SEASTONE_JITTE.get()) return 5f;
        if (item == ModItems.IRON_MACE.get()) return 7f;
        if (item == ModItems.STUDDED_CLUB.get()) return 6f;
        return 4.3f;
    }

    /** Draw the item model; grip in hand and blade up is the
     *  resting pose. */
    public static void draw(Item item, com.mojang.blaze3d.vertex.PoseStack ps,
                            com.mojang.blaze3d.vertex.VertexConsumer vc, int light, int overlay) {
        // The last argument is 0b11, and the part builders test bits 1 and 2 through has() to
        // decide whether to emit the handle parts, the blade or head parts, or both.
        MeitoModels.Builder b = new MeitoModels.Builder(ps, vc, light, overlay, 0b11);
        MetalWeaponItem m = metal(item);
        if (m != null) {
            // Metal weapons reuse the fixed weapons' geometry with a metal palette. SABRE draws
            // the marine-sword shape and KANABO draws the mace shape, while the club shape has no
            // metal variant.
            Pal p = pal(m);
            switch (m.kind) {
                case KATANA -> katana(b, p);
                case CUTLASS -> cutlass(b, p);
                case SABRE -> marineSword(b, p);
                case KANABO -> mace(b, p);
            }
        } else if (item == Materials.SEASTONE_JITTE.get()) {
            jitte(b);
        } else if (item == ModItems.CUTLASS.get()) {
            cutlass(b, CUTLASS_PAL);
        } else if (item == ModItems.MARINE_SWORD.get()) {
            marineSword(b, MARINE_PAL);
        } else if (item == ModItems.STUDDED_CLUB.get()) {
            club(b);
        } else if (item == ModItems.IRON_MACE.get()) {
            mace(b, MACE_PAL);
        }
        // This is set after every call, including for an item that matched no branch and emitted
        // nothing.
        ArmamentTint.coat = true;
    }

    /** A palette for the shared part kits. */
    record Pal(int body, int fuller, int edge, int metal, int metalDark,
               int grip, int wrap) {}

    /**
     * In the blade kits, body, fuller and edge colour the blade, metal and metalDark colour the
     * fittings, and grip and wrap colour the handle. The mace reads them differently: body is the
     * head, fuller the bands and edge the spikes and point.
     */
    private static final Pal CUTLASS_PAL = new Pal(
            STEEL, FULLER, EDGE, BRASS, BRASS_DARK, LEATHER, LEATHER_DARK);
    private static final Pal MARINE_PAL = new Pal(     // saber, gold furniture
            STEEL, FULLER, EDGE, GOLD, GOLD, BLACK, GOLD);
    private static final Pal MACE_PAL = new Pal(
            IRON, IRON_DARK, STEEL_DARK, IRON, IRON_DARK, LEATHER, LEATHER_DARK);
    /**
     * Only pal() uses these two. LIQUOR_IRON goes to that metal, and every other metal gets
     * AMBER_LEAD.
     */
    private static final Pal LIQUOR_IRON = new Pal(
            0x8E6A6E, 0x6C4A50, 0xEAD8D6, 0x3A2A2E, 0x24181C,
            0x5A1E28, 0x2E0E14);
    private static final Pal AMBER_LEAD = new Pal(
            0xEEEDE6, 0xD4D2C8, 0xFFFFFF, 0xE6D49A, 0xB8A46A,
            0x7A746A, 0xF2F0E8);
    private static final int SEASTONE = 0x6A7880, SEASTONE_DARK = 0x4A565E;

    /** The item as a metal weapon, or null for the fixed weapons. */
    private static MetalWeaponItem metal(Item item) {
        // instanceof is false for null, so a null item also yields null.
        return item instanceof MetalWeaponItem m ? m : null;
    }

    private static Pal pal(MetalWeaponItem m) {
        return m.metal == MetalWeaponItem.Metal.LIQUOR_IRON ? LIQUOR_IRON : AMBER_LEAD;
    }

    /** The delicate mid tier: grip, guard ring, slight curve. */
    private static void cutlass(MeitoModels.Builder b, Pal p) {
        // The grip runs from 0.5 to 3.8 and the disc guard from 3.8 to 4.3, and the blade starts
        // exactly at 4.3. The rod is a knuckle bow: it leaves the guard at (1.7, 4.0), bulges out
        // to x = 2.4 and returns to (0.9, 0.35) beside the pommel ring.
        if (b.has(1)) {
            MeitoModels.grip(b, 0.5f, 3.8f, 0.66f, 0.56f, p.grip(), p.wrap());
            MeitoModels.ring(b, 0.0f, 0.6f, 0.85f, 0.72f, p.metal(), true, true);
            b.disc(3.8f, 4.3f, 32, a -> 1f, 1.9f, 1.3f, p.metal());
            rod(b, new float[][]{
                    {1.7f, 4.0f, 0}, {2.3f, 3.2f, 0}, {2.4f, 2.0f, 0},
                    {2.0f, 0.9f, 0}, {0.9f, 0.35f, 0}}, 0.22f, p.metal());
        }
        if (b.has(2))
            MeitoModels.blade(b, 4.3f, 12.4f, 0.085f, p.body(),
                    p.fuller(), p.edge(), false, 0.95f, 0.16f);
    }

    /** Saber: bigger guard, mid-curve toward the tip. */
    private static void marineSword(MeitoModels.Builder b, Pal p) {
        if (b.has(1)) {
            MeitoModels.grip(b, 0.5f, 4.0f, 0.6f, 0.52f, p.grip(), p.wrap());
            MeitoModels.ring(b, 0.0f, 0.6f, 0.8f, 0.7f, p.metal(), true, true);
            // The disc radius factor depends on the angle. It is 1 where |cos a| = 1 and 0.5 where
            // cos a = 0. At a = π/4 it is 0.5 + 0.5·0.354 ≈ 0.68. This gives the saber an
            // elongated guard, unlike the cutlass's constant 1.
            b.disc(4.0f, 4.45f, 32, a -> 0.5f + 0.5f
                            * (float) Math.pow(Math.abs(
                            net.minecraft.util.Mth.cos(a)), 3), 2.3f, 0.7f, p.metal());
            rod(b, new float[][]{
                    {2.1f, 4.2f, 0}, {2.5f, 3.3f, 0}, {2.5f, 1.8f, 0},
                    {1.9f, 0.7f, 0}, {0.8f, 0.3f, 0}}, 0.18f, p.metal());
        }
        if (b.has(2))
            MeitoModels.blade(b, 4.45f, 13.6f, 0.05f, p.body(),
                    p.fuller(), p.edge(), false, 0.62f, 0.12f);
    }

    // ── the club family: one silhouette language ─────────────
    // A radial swell (lofted head) with banded rings and a tip
    // collar; spike rows are offset by half a step so they interlock.

    /** The stick. */
    private static void club(MeitoModels.Builder b) {
        if (b.has(1)) {
            // The grip covers 0.4 to 5.6, and the wooden head starts right at 5.6.
            MeitoModels.grip(b, 0.4f, 5.6f, 0.6f, 0.6f, LEATHER, LEATHER_DARK);
            MeitoModels.ring(b, 0.0f, 0.5f, 0.72f, 0.72f, IRON, true, true);
        }
        if (b.has(2)) {
            swell(b, 5.6f, 15.2f, 0.62f, 1.65f, WOOD, WOOD_DARK);
            // two iron bands around the head
            for (float y : new float[]{8.6f, 13.6f}) {
                // Each band is sampled at its middle and pushed 0.08 outward so it sits just over
                // the wood. For the band at 8.6: mid 8.9, t = 3.3/9.6 ≈ 0.344, √t ≈ 0.586, radius
                // ≈ 0.62 + 1.03·0.586 ≈ 1.22, band ≈ 1.30.
                MeitoModels.ring(b, y, y + 0.6f, radius(y + 0.3f, 5.6f, 15.2f, 0.62f, 1.65f) + 0.08f,
                        radius(y + 0.3f, 5.6f, 15.2f, 0.62f, 1.65f) + 0.08f, IRON, false, false);
            }
            // There are three rows at y = 10.0, 11.4 and 12.8, each with six spikes 60° apart. The
            // angle offset is row·0.5 steps, so row 1 turns by 30° and row 2 by a whole step,
            // landing on row 0's angles.
            for (int row = 0; row < 3; row++) {
                float y = 10.0f + row * 1.4f;
                for (int k = 0; k < 6; k++) {
                    float a = (k + row * 0.5f) / 6f * 6.2831853f;
                    spike(b, y, a, radius(y, 5.6f, 15.2f, 0.62f, 1.65f), 0.35f, 0.45f, IRON);
                }
            }
            MeitoModels.ring(b, 15.2f, 15.8f, 1.45f, 1.45f, IRON, false, true);
        }
    }

    /**
     * The square root of t makes the radius grow fastest near y0. Past t = 0.92 a taper shrinks it
     * again, by a factor of 1 − 0.08·1.2 ≈ 0.904 at t = 1. Club example: the top radius is
     * 1.65·0.904 ≈ 1.49. y outside y0..y1 clamps to the end radii.
     */
    private static float radius(float y, float y0, float y1, float r0, float r1) {
        // mirror the swell() spline so band rings hug the wood
        float t = net.minecraft.util.Mth.clamp((y - y0) / (y1 - y0), 0f, 1f);
        float s = net.minecraft.util.Mth.lerp((float) Math.sqrt(t), r0, r1);
        return s * (t > 0.92f ? 1f - (t - 0.92f) * 1.2f : 1f);
    }

    /** The big bashy one: bands, seven spike rows, a collar. */
    private static void mace(MeitoModels.Builder b, Pal p) {
        if (b.has(1)) {
            // The grip spans 0.6 to 6.6 and a dark collar spans 6.6 to 7.4, where the head begins.
            MeitoModels.grip(b, 0.6f, 6.6f, 0.66f, 0.66f, p.grip(), p.wrap());
            MeitoModels.ring(b, 0.0f, 0.6f, 0.85f, 0.85f, p.metal(), true, true);
            MeitoModels.ring(b, 6.6f, 7.4f, 0.9f, 0.9f, p.metalDark(), true, true);
        }
        if (b.has(2)) {
            // Passing body as both colours means the head shows no alternating sections.
            swell(b, 7.4f, 23.6f, 1.0f, 2.0f, p.body(), p.body());
            // forged bands clamping the head
            for (float y : new float[]{9.0f, 22.4f}) {
                MeitoModels.ring(b, y, y + 0.7f, radius(y + 0.35f, 7.4f, 23.6f, 1.0f, 2.0f) + 0.1f,
                        radius(y + 0.35f, 7.4f, 23.6f, 1.0f, 2.0f) + 0.1f, p.fuller(), false, false);
            }
            // There are seven rows from y = 10.6 to 20.5, each with eight spikes 45° apart, 56
            // spikes in all. row % 2 shifts odd rows by 22.5°, so neighbouring rows alternate.
            for (int row = 0; row < 7; row++) {
                float y = 10.6f + row * 1.65f;
                for (int k = 0; k < 8; k++) {
                    float a = (k + (row % 2) * 0.5f) / 8f * 6.2831853f;
                    spike(b, y, a, radius(y, 7.4f, 23.6f, 1.0f, 2.0f), 0.38f, 0.85f, p.edge());
                }
            }
            MeitoModels.ring(b, 23.6f, 24.2f, 1.85f, 1.85f, p.fuller(), false, true);
            // forged point: small tapered cap
            b.loft(24.2f, MeitoModels.oval(0, 0, 0.45f, 0.45f, 8), 25.2f,
                    MeitoModels.oval(0, 0, 0.02f, 0.02f, 8), fill(8, p.edge()));
        }
    }

    /** Metal katana through the shared meitō builder. */
    private static void katana(MeitoModels.Builder b, Pal p) {
        // Unlike the other kits, this makes no has() checks here; the blade start of 5.0 matches
        // hiltLength for KATANA.
        MeitoModels.katana(b, 5.0f, 13.0f, 0.11f, new MeitoModels.Hilt(p.grip(), p.wrap(), p.metal(), 0),
                MeitoModels.Tsuba.ROUND, p.metalDark(),
                new MeitoModels.Blade(p.body(), p.fuller(), p.edge(), false, false),
                new MeitoModels.Saya(p.grip(), p.grip(), p.metal(), MeitoModels.Deco.NONE, 0, 0));
    }

    /** Seastone jitte: round shaft, pointed tip, side hook. */
    private static void jitte(MeitoModels.Builder b) {
        if (b.has(1)) {
            // There is a pommel ring at 0 to 0.6, the grip from 0.6 to 4.6 and a collar from 4.6
            // to 5.2, where the seastone shaft starts.
            MeitoModels.grip(b, 0.6f, 4.6f, 0.6f, 0.6f, LEATHER, LEATHER_DARK);
            MeitoModels.ring(b, 0.0f, 0.6f, 0.8f, 0.8f, IRON, true, true);
            MeitoModels.ring(b, 4.6f, 5.2f, 0.85f, 0.85f, IRON, true, true);
        }
        if (b.has(2)) {
            tube(b, new float[]{0, 5.2f, 0}, new float[]{0, 16.6f, 0}, 0.62f, SEASTONE);
            for (float y : new float[]{8.0f, 12.0f}) {
                // At radius 0.66 the bands stand 0.04 proud of the 0.62 shaft.
                MeitoModels.ring(b, y, y + 0.3f, 0.66f, 0.66f, SEASTONE_DARK, false, false);
            }
            // The tip narrows from the shaft radius to 0.3 and then gets a flat cap at 17.6.
            b.loft(16.6f, MeitoModels.oval(0, 0, 0.62f, 0.62f, 8), 17.6f,
                    MeitoModels.oval(0, 0, 0.3f, 0.3f, 8), fill(8, SEASTONE));
            b.cap(17.6f, MeitoModels.oval(0, 0, 0.3f, 0.3f, 8), SEASTONE, true);
            // side hook
            rod(b, new float[][]{
                    {0, 5.0f, 0}, {1.2f, 5.4f, 0}, {1.55f, 6.2f, 0}, {1.55f, 9.4f, 0}},
                    0.28f, IRON);
        }
    }

    /** Lathe the radius() curve along y0..y1, loft-diced; c2 paints
     *  every third section in another tone. */
    private static void swell(MeitoModels.Builder b, float y0, float y1,
                              float r0, float r1, int c, int c2) {
        // The club head spans 9.6 px, which rounds to 19 sections, and the mace head spans 16.2
        // px, which rounds to 32.
        int seg = Math.round((y1 - y0) * 2f);     // ~2 sections/px
        int n = 12;
        float[][] prev = null;
        float py = y0;
        for (int i = 0; i <= seg; i++) {
            float y = net.minecraft.util.Mth.lerp(i / (float) seg, y0, y1);
            float s = radius(y, y0, y1, r0, r1);
            float[][] sec = MeitoModels.oval(0, 0, s, s, n);
            // The first pass only records a ring. Each later pass lofts the band between the
            // previous ring and this one, so seg + 1 rings give seg bands.
            if (prev != null) {
                // The bands at i = 1, 4, 7 and so on take c2.
                b.loft(py, prev, y, sec, fill(n, i % 3 == 1 ? c2 : c));
            }
            prev = sec;
            py = y;
        }
    }

    /** One four-sided spike pointing radially out from the surface
     *  at angle a. */
    private static void spike(MeitoModels.Builder b, float y, float a, float r,
                              float base, float len, int c) {
        // The square base is centred 0.05 inside the surface so the spike has no visible gap at
        // its root.
        float cx = net.minecraft.util.Mth.cos(a), sz = net.minecraft.util.Mth.sin(a);
        float[] apex = {cx * (r + len), y, sz * (r + len)};
        float[] mid = {cx * (r - 0.05f), y, sz * (r - 0.05f)};
        // The base square lies in the plane of this horizontal tangent and the y axis, facing the
        // radial direction.
        float tx = -sz, tz = cx;                 // tangent
        for (int k = 0; k < 4; k++) {
            // The corners sit at 45°, 135°, 225° and 315°. The (k + 1) % 4 wraps the last edge
            // back to the first corner.
            float k0 = k / 4f * 6.2831853f + 0.7853982f, k1 = (k + 1) % 4 / 4f * 6.2831853f + 0.7853982f;
            float[] p0 = {mid[0] + tx * base * net.minecraft.util.Mth.cos(k0),
                    mid[1] + base * net.minecraft.util.Mth.sin(k0),
                    mid[2] + tz * base * net.minecraft.util.Mth.cos(k0)};
            float[] p1 = {mid[0] + tx * base * net.minecraft.util.Mth.cos(k1),
                    mid[1] + base * net.minecraft.util.Mth.sin(k1),
                    mid[2] + tz * base * net.minecraft.util.Mth.cos(k1)};
            float[] n = normal(p0, p1, apex, mid);
            // Each side is a triangle sent as a quad with the apex repeated.
            b.quad(p0, p1, apex, apex, n[0], n[1], n[2], c);
        }
    }

    /** Chain of tube segments through waypoints. */
    static void rod(MeitoModels.Builder b, float[][] path, float r, int c) {
        // n waypoints give n − 1 open tubes, and the joints are not capped.
        for (int i = 0; i + 1 < path.length; i++) {
            tube(b, path[i], path[i + 1], r, c);
        }
    }

    /** Open cylinder from a to z in local space. */
    static void tube(MeitoModels.Builder b, float[] a, float[] z, float r, int c) {
        float dx = z[0] - a[0], dy = z[1] - a[1], dz = z[2] - a[2];
        float len = net.minecraft.util.Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length segment has no direction, so it is skipped rather than divided by len.
        if (len < 1e-4f) return;
        float[] d = {dx / len, dy / len, dz / len};
        // The helper axis is y unless the direction is nearly vertical, in which case x is used,
        // so the cross product is never near zero. s2 = d × s1 is already unit length because d
        // and s1 are perpendicular unit vectors.
        float[] s1 = norm(cross(d, Math.abs(d[1]) < 0.9f
                ? new float[]{0, 1, 0} : new float[]{1, 0, 0}));
        float[] s2 = cross(d, s1);
        int seg = 8;
        for (int k = 0; k < seg; k++) {
            float t0 = k / (float) seg * 6.2831853f, t1 = (k + 1) / (float) seg * 6.2831853f;
            float[] o0 = add(scale(s1, net.minecraft.util.Mth.cos(t0) * r), scale(s2, net.minecraft.util.Mth.sin(t0) * r));
            float[] o1 = add(scale(s1, net.minecraft.util.Mth.cos(t1) * r), scale(s2, net.minecraft.util.Mth.sin(t1) * r));
            float[] p0 = add(a, o0), p1 = add(a, o1), p2 = add(z, o1), p3 = add(z, o0);
            // The normal points outward along the bisector of the two rim offsets, which is the
            // middle of the face. The tube has eight sides and no end caps.
            float[] nrm = norm(add(o0, o1));
            b.quad(p0, p1, p2, p3, nrm[0], nrm[1], nrm[2], c);
        }
    }

    /** Sphere centered at local origin — a loft of ovals along y,
     *  the top two bands in the glint color. */
    static void sphere(MeitoModels.Builder b, float r, int c, int glint) {
        // There are eight latitude bands from y = −r up to r, each a 12-sided ring.
        int lat = 8, lon = 12;
        float[][] prev = null;
        float py = -r;
        for (int i = 0; i <= lat; i++) {
            float phi = (float) Math.PI * i / lat;
            float y = -r * net.minecraft.util.Mth.cos(phi);
            // The radius is clamped so the pole rings at phi = 0 and π are tiny rather than zero.
            float rr = Math.max(1e-3f, r * net.minecraft.util.Mth.sin(phi));
            float[][] sec = MeitoModels.oval(0, 0, rr, rr, lon);
            if (prev != null) {
                // The last two bands, i = lat − 1 and lat, form the top cap in the glint colour.
                b.loft(py, prev, y, sec, fill(lon, i == lat || i == lat - 1 ? glint : c));
            }
            prev = sec;
            py = y;
        }
    }

    /**
     * This gives one colour per side of an n-sided loft.
     */
    static int[] fill(int n, int c) {
        int[] a = new int[n];
        java.util.Arrays.fill(a, c);
        return a;
    }

    /**
     * The cross product of the two edges gives the face normal. It is flipped when it points from
     * the triangle's centroid toward the inside point.
     */
    private static float[] normal(float[] p0, float[] p1, float[] p2, float[] inside) {
        float[] u = {p1[0] - p0[0], p1[1] - p0[1], p1[2] - p0[2]};
        float[] v = {p2[0] - p0[0], p2[1] - p0[1], p2[2] - p0[2]};
        float[] n = norm(cross(u, v));
        float cx = (p0[0] + p1[0] + p2[0]) / 3, cy = (p0[1] + p1[1] + p2[1]) / 3, cz = (p0[2] + p1[2] + p2[2]) / 3;
        if (n[0] * (cx - inside[0]) + n[1] * (cy - inside[1]) + n[2] * (cz - inside[2]) < 0)
            n = new float[]{-n[0], -n[1], -n[2]};
        return n;
    }

    static float[] cross(float[] a, float[] b) {
        return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    static float[] norm(float[] a) {
        float l = net.minecraft.util.Mth.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
        // A near-zero vector falls back to +y instead of dividing by its length.
        return l < 1e-6f ? new float[]{0, 1, 0} : new float[]{a[0] / l, a[1] / l, a[2] / l};
    }

    static float[] add(float[] a, float[] b) {
        return new float[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }

    static float[] scale(float[] a, float s) {
        return new float[]{a[0] * s, a[1] * s, a[2] * s};
    }
}
