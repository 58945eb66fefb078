package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The flintlock's item model, built procedurally from swept tubes and prisms:
 * an iron barrel with a bore, a wooden stock with a brass buttplate, a lock
 * plate with frizzen and cock (flint in its jaw), a trigger and a brass
 * trigger guard. The cock drops while the item is on cooldown.
 */
public final class FlintlockRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/race_white.png");
    private static final int IRON = 0x4A4C55, IRON_DARK = 0x2E3036, BRASS = 0xC9A23A, BRASS_LIGHT = 0xE2C46A;
    private static final int WOOD = 0x6E3D1E, WOOD_DARK = 0x4E2A14, FLINT = 0x8E8A80, BORE = 0x0E0E10;
    /** Barrel centreline (model pixels). */
    private static final float BX = 8f, BY = 11.2f;

    /**
     * These per-call fields are read by quad(). They must be assigned before any geometry is
     * emitted.
     */
    private PoseStack ps; private VertexConsumer vc; private int light, overlay;

    public FlintlockRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps, MultiBufferSource buffer, int light, int overlay) {
        this.ps = ps;
        // Cutout with no backface culling.
        this.vc = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        this.light = light; this.overlay = overlay;

        // Barrel along Z: a thicker breech section, then a slimmer run to the muzzle.
        sweep(line(BX, BY, 9.2f, BX, BY, 6.4f), const2(0.98f), const2(0.98f), 8, IRON, true, false);
        sweep(line(BX, BY, 6.4f, BX, BY, -2.2f), const2(0.82f), const2(0.82f), 20, IRON, false, false);
        // Muzzle: a flared brass band with a dark bore.
        sweep(new float[][]{{BX, BY, -2.2f}, {BX, BY, -2.9f}, {BX, BY, -3.6f}},
                new float[]{0.86f, 1.08f, 1.04f}, new float[]{0.86f, 1.08f, 1.04f}, 20, BRASS, false, false);
        // z -3.62 is just past the uncapped muzzle end at -3.6. The ring at the same z closes the
        // gap from the bore (0.48) out to the band's last radius (1.04).
        disc(BX, BY, -3.62f, 0.48f, BORE);   // dark bore in the muzzle's end

        // Brass ring around the bore, and two brass barrel bands.
        ring(-3.62f, 1.04f, 0.5f, BRASS);
        for (float z : new float[]{1.4f, 4.8f}) {
            // Bands of radius 0.92 stand 0.1 proud of the 0.82 barrel, each 0.55 px long.
            sweep(line(BX, BY, z + 0.55f, BX, BY, z), const2(0.92f), const2(0.92f), 20, BRASS, true, true);
        }

        // Front sight.
        sweep(line(BX, 11.9f, -2.4f, BX, 12.349999f, -2.6f), const2(0.16f), const2(0.22f), 8, BRASS, false, true);

        // Stock: from under the barrel, curving down and back to the butt.
        float[][] stock = {
                {8, 9.85f, -1.6f}, {8, 9.80f, 2.0f}, {8, 9.80f, 5.5f}, {8, 9.95f, 8.2f},
                {8, 10.15f, 9.9f}, {8, 9.90f, 11.2f}, {8, 8.90f, 12.1f}, {8, 7.40f, 12.8f},
                {8, 5.80f, 13.4f}, {8, 4.30f, 13.9f}, {8, 3.20f, 14.2f}};
        // There is one radius per stock point; sx and sy must stay the same length as stock.
        float[] sx = {0.62f, 0.70f, 0.78f, 0.86f, 0.90f, 0.86f, 0.82f, 0.86f, 0.92f, 0.98f, 1.00f};
        float[] sy = {0.55f, 0.62f, 0.70f, 0.95f, 1.25f, 1.20f, 1.05f, 1.08f, 1.18f, 1.30f, 1.36f};
        sweep(stock, sx, sy, 18, WOOD, true, false);
        // Brass buttplate capping the end of the stock.
        sweep(new float[][]{{8, 3.25f, 14.2f}, {8, 2.60f, 14.4f}, {8, 2.20f, 14.5f}},
                new float[]{1.04f, 0.98f, 0.60f}, new float[]{1.42f, 1.30f, 0.80f}, 18, BRASS, false, true);
        // Ramrod under the barrel, with a brass tip.
        sweep(line(BX, 9.05f, 7.6f, BX, 9.05f, -1.9f), const2(0.20f), const2(0.20f), 8, WOOD_DARK, false, false);
        sweep(line(BX, 9.05f, -1.9f, BX, 9.05f, -2.5f), const2(0.26f), const2(0.26f), 8, BRASS, false, true);

        // Lock plate: a flat iron prism on the -X side of the stock.
        float plateX = BX - 0.86f;
        // Outline points are (z, y). The plate is 0.27 px thick and sits at the stock's -X face,
        // whose half-width here is about 0.86.
        prism(new float[][]{{8.2f, 10.4f}, {8.6f, 11.0f}, {9.6f, 11.25f}, {10.8f, 11.2f}, {11.7f, 10.8f},
                        {12.0f, 10.3f}, {11.6f, 9.85f}, {10.6f, 9.6f}, {9.2f, 9.65f}, {8.5f, 9.9f}},
                plateX - 0.22f, plateX + 0.05f, IRON_DARK);
        sweep(line(plateX - 0.25f, 11.05f, 8.6f, plateX - 0.25f, 11.05f, 9.6f), const2(0.30f), const2(0.22f), 10, IRON, true, true);
        // Frizzen standing up from the plate.
        prism(new float[][]{{8.7f, 11.2f}, {9.4f, 11.2f}, {9.2f, 12.7f}, {8.9f, 12.9f}, {8.6f, 12.6f}},
                plateX - 0.45f, plateX - 0.12f, IRON);
        // A small curved iron strip on the plate.
        sweep(new float[][]{{plateX - 0.26f, 10.2f, 8.6f}, {plateX - 0.26f, 9.95f, 9.4f}, {plateX - 0.26f, 10.05f, 10.1f}},
                const3(0.12f), const3(0.12f), 6, IRON, true, true);

        // Cock (hammer), pivoting on the plate. The cooldown is only read in
        // first person and in the GUI.
        float cd = 0;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && (ctx.firstPerson() || ctx == ItemDisplayContext.GUI)) {
            // getCooldownPercent runs from 0 to 1. Outside first person and the GUI, cd stays 0
            // and the cock is always drawn cocked.
            cd = mc.player.getCooldowns().getCooldownPercent(stack.getItem(), mc.getTimer().getGameTimeDeltaPartialTick(false));
        }
        float pivX = plateX - 0.42f, pivY = 10.45f, pivZ = 11.0f;
        disc3(pivX + 0.12f, pivY, pivZ, 0.42f, IRON);   // pivot screw on the plate
        ps.pushPose();
        // The pose works in block units, hence the /16. The cock below is then modelled in pixels
        // relative to the pivot and rotated about X.
        ps.translate(pivX / 16f, pivY / 16f, pivZ / 16f);
        // Fallen while on cooldown, cocked otherwise.
        ps.mulPose(Axis.XP.rotationDegrees(cd > 0.05f ? -12f : 38f));
        sweep(new float[][]{{0, 0, 0}, {0, 0.7f, 0.45f}, {0, 1.5f, 0.35f}, {0, 2.0f, -0.25f}, {0, 2.25f, -0.95f}},
                new float[]{0.20f, 0.18f, 0.17f, 0.17f, 0.18f}, new float[]{0.34f, 0.28f, 0.25f, 0.25f, 0.28f},
                10, IRON, true, false);            // cock body
        prism(new float[][]{{-1.5f, 2.0f}, {-0.7f, 2.0f}, {-0.7f, 2.75f}, {-1.5f, 2.75f}}, -0.24f, 0.24f, IRON_DARK);
        sweep(line(0, 2.75f, -1.1f, 0, 3.25f, -1.1f), const2(0.12f), const2(0.12f), 8, IRON, false, true);
        prism(new float[][]{{-2.05f, 2.15f}, {-1.45f, 2.1f}, {-1.45f, 2.6f}, {-1.9f, 2.55f}}, -0.20f, 0.20f, FLINT);
        sweep(new float[][]{{0, 1.5f, 0.35f}, {0, 1.95f, 0.90f}, {0, 2.10f, 1.30f}},
                new float[]{0.15f, 0.13f, 0.10f}, new float[]{0.20f, 0.16f, 0.12f}, 8, IRON, false, true);   // cock tail
        // This must pair with the pushPose above, or the trigger and guard would inherit the
        // cock's rotation.
        ps.popPose();

        // Trigger.
        sweep(new float[][]{{8, 9.3f, 10.15f}, {8, 8.5f, 10.2f}, {8, 7.9f, 10.45f}, {8, 7.6f, 10.85f}},
                new float[]{0.14f, 0.13f, 0.12f, 0.10f}, new float[]{0.24f, 0.22f, 0.20f, 0.16f}, 8, IRON_DARK, false, true);

        // Trigger guard: a brass arc under the stock, with a screw-cap at each end.
        float[][] guard = new float[11][];
        for (int i = 0; i <= 10; i++) {
            // a runs from 0 to π. The ends sit at y 9.25 with z 9.25 and 11.95, and the lowest
            // point is y 7.4, z 10.35, at i = 5.
            float a = (float) Math.PI * i / 10f;
            guard[i] = new float[]{8f, 9.25f - 1.85f * net.minecraft.util.Mth.sin(a), 10.6f - 1.35f * net.minecraft.util.Mth.cos(a) - 0.25f * net.minecraft.util.Mth.sin(a)};
        }
        // The radius arrays must match the 11 guard points.
        sweep(guard, filled(11, 0.22f), filled(11, 0.16f), 8, BRASS, false, false);
        disc3(BX + 0.9f, 10.55f, 9.4f, 0.18f, BRASS_LIGHT);    // top screw-cap
        disc3(BX + 0.9f, 10.45f, 11.2f, 0.18f, BRASS_LIGHT);   // bottom screw-cap
    }

    // ---- geometry builder ----
    // A path is a polyline through 3D points in model pixels. An elliptical
    // cross-section (radii given per path point) is swept along it and stitched
    // into quads, giving tubes, tapers and arcs. Flat parts come from prism(),
    // which extrudes a 2D outline along X.

    private static float[][] line(float x0, float y0, float z0, float x1, float y1, float z1) {
        return new float[][]{{x0, y0, z0}, {x1, y1, z1}};
    }

    private static float[] const2(float v) { return new float[]{v, v}; }

    private static float[] const3(float v) { return new float[]{v, v, v}; }

    private static float[] filled(int n, float v) {
        float[] a = new float[n]; java.util.Arrays.fill(a, v); return a;
    }

    /** Sweep an oval cross-section (per-index radii rx/ry) along {@code path}. */
    private void sweep(float[][] path, float[] rx, float[] ry, int sides, int c, boolean capStart, boolean capEnd) {
        // rx and ry need at least one entry per path point. capEnd reads path[n - 2], so n must be
        // 2 or more.
        int n = path.length;
        float[][][] ring = new float[n][sides][];
        float[][][] norm = new float[n][sides][];
        for (int i = 0; i < n; i++) {
            // The tangent uses the neighbours on both sides at interior points and one side at the
            // ends. A path therefore needs at least two distinct points, or the tangent is a zero
            // vector.
            float[] a = path[Math.max(0, i - 1)], b = path[Math.min(n - 1, i + 1)];
            float[] t = WeaponModels.norm(new float[]{b[0] - a[0], b[1] - a[1], b[2] - a[2]});
            // The helper axis must not be parallel to the tangent or the cross products collapse.
            // Y is used once the tangent runs mostly along X, as in disc3.
            float[] side = Math.abs(t[0]) > 0.9f ? new float[]{0, 1, 0} : new float[]{1, 0, 0};
            float[] up = WeaponModels.norm(WeaponModels.cross(t, side));
            side = WeaponModels.norm(WeaponModels.cross(up, t));
            for (int s = 0; s < sides; s++) {
                // The half-step offset keeps vertices off the side and up axes. With 8 sides the
                // first vertex sits at 22.5°.
                float ang = (s + 0.5f) / sides * (float) (Math.PI * 2);
                float ca = net.minecraft.util.Mth.cos(ang), sa = net.minecraft.util.Mth.sin(ang);
                ring[i][s] = new float[]{path[i][0] + side[0] * rx[i] * ca + up[0] * ry[i] * sa,
                        path[i][1] + side[1] * rx[i] * ca + up[1] * ry[i] * sa,
                        path[i][2] + side[2] * rx[i] * ca + up[2] * ry[i] * sa};
                // The normal is the ellipse's own normal rather than the radial direction. For the
                // point (rx·cos, ry·sin) it is proportional to (ry·cos, rx·sin), so flattened
                // sections shade correctly.
                norm[i][s] = WeaponModels.norm(WeaponModels.add(WeaponModels.scale(side, ca * ry[i]),
                        WeaponModels.scale(up, sa * rx[i])));
            }
        }
        for (int i = 0; i + 1 < n; i++) {
            for (int s = 0; s < sides; s++) {
                // Side indices wrap from the last back to 0 so the tube closes.
                int s2 = (s + 1) % sides;
                quad(ring[i][s], norm[i][s], ring[i][s2], norm[i][s2], ring[i + 1][s2], norm[i + 1][s2], ring[i + 1][s], norm[i + 1][s], c);
            }
        }
        if (capStart) cap(ring[0], path[0], path[1], c);
        if (capEnd) cap(ring[n - 1], path[n - 1], path[n - 2], c);
    }

    private void cap(float[][] r, float[] centre, float[] inward, int c) {
        // The cap normal points from the neighbouring path point out through the end, away from
        // the tube.
        float[] nrm = WeaponModels.norm(new float[]{centre[0] - inward[0], centre[1] - inward[1], centre[2] - inward[2]});
        for (int s = 0; s < r.length; s++) {
            float[] a = r[s], b = r[(s + 1) % r.length];
            // Fans are emitted as quads whose last two corners coincide at the centre, because the
            // buffer only takes quads.
            quad(a, nrm, b, nrm, centre, nrm, centre, nrm, c);
        }
    }

    /** A disc perpendicular to Z (front cap / bore). */
    private void disc(float x, float y, float z, float r, int c) {
        // The normal is fixed at -Z, so shading is only right on faces looking toward the muzzle.
        float[] nrm = {0, 0, -1}, mid = {x, y, z};
        int n = 20;
        for (int s = 0; s < n; s++) {
            float a0 = (float) s / n * (float) (Math.PI * 2), a1 = (float) (s + 1) / n * (float) (Math.PI * 2);
            float[] p0 = {x + net.minecraft.util.Mth.cos(a0) * r, y + net.minecraft.util.Mth.sin(a0) * r, z};
            float[] p1 = {x + net.minecraft.util.Mth.cos(a1) * r, y + net.minecraft.util.Mth.sin(a1) * r, z};
            quad(p0, nrm, p1, nrm, mid, nrm, mid, nrm, c);
        }
    }

    /** A band ring perpendicular to Z around (8, 11.2). */
    private void ring(float z, float outer, float inner, int c) {
        float[] nrm = {0, 0, -1};
        int n = 20;
        for (int s = 0; s < n; s++) {
            float a0 = (float) s / n * (float) (Math.PI * 2), a1 = (float) (s + 1) / n * (float) (Math.PI * 2);
            quad(new float[]{8 + net.minecraft.util.Mth.cos(a0) * inner, 11.2f + net.minecraft.util.Mth.sin(a0) * inner, z}, nrm,
                    new float[]{8 + net.minecraft.util.Mth.cos(a1) * inner, 11.2f + net.minecraft.util.Mth.sin(a1) * inner, z}, nrm,
                    new float[]{8 + net.minecraft.util.Mth.cos(a1) * outer, 11.2f + net.minecraft.util.Mth.sin(a1) * outer, z}, nrm,
                    new float[]{8 + net.minecraft.util.Mth.cos(a0) * outer, 11.2f + net.minecraft.util.Mth.sin(a0) * outer, z}, nrm, c);
        }
    }

    /** A small disc standing proud of a side face (pivot and screw heads). */
    private void disc3(float x, float y, float z, float r, int c) {
        // Discs lie along X here, so sweep a single-segment line through the point,
        // capped on the side facing away from the barrel centreline.
        float side = x < BX ? -1 : 1;
        // The disc is 0.16 px thick, capped on the side away from BX. The pivot at x 6.84 caps
        // toward -X; the screw-caps at 8.9 cap toward +X.
        sweep(line(x - side * 0.08f, y, z, x + side * 0.08f, y, z), const2(r), const2(r), 12, c, false, true);
    }

    /** Extrudes a (z, y) outline along X from {@code x0} to {@code x1}, with flat end caps. */
    private void prism(float[][] outline, float x0, float x1, int c) {
        int n = outline.length;
        float cz = 0, cy = 0;
        for (float[] p : outline) { cz += p[0] / n; cy += p[1] / n; }
        float[] out = {1, 0, 0}, in = {-1, 0, 0};
        float[] m0 = {x0, cy, cz}, m1 = {x1, cy, cz};
        for (int i = 0; i < n; i++) {
            float[] a = outline[i], b = outline[(i + 1) % n];
            // This vector is perpendicular to the edge in the (y, z) plane. The test below flips
            // it using the outline's vertex average, which holds for outlines that are star-shaped
            // around that point.
            float[] en = WeaponModels.norm(new float[]{0, -(b[0] - a[0]), (b[1] - a[1])});
            // Make each side's normal point away from the cross-section centre.
            if (en[1] * (((a[1] + b[1]) / 2) - cy) + en[2] * (((a[0] + b[0]) / 2) - cz) < 0) en = new float[]{0, -en[1], -en[2]};
            float[] p0 = {x0, a[1], a[0]}, p1 = {x0, b[1], b[0]}, p2 = {x1, b[1], b[0]}, p3 = {x1, a[1], a[0]};
            quad(p0, en, p1, en, p2, en, p3, en, c);                                          // side wall
            // The end caps fan from the averaged centre, and "out" (+X) goes on x1. Callers must
            // keep x1 > x0.
            quad(new float[]{x1, a[1], a[0]}, out, new float[]{x1, b[1], b[0]}, out, m1, out, m1, out, c); // front cap
            quad(new float[]{x0, a[1], a[0]}, in, new float[]{x0, b[1], b[0]}, in, m0, in, m0, in, c);     // back cap
        }
    }

    // Emits one quad in model pixels, shading each corner's colour by its normal
    // (brighter facing up) since the texture is plain white.
    private void quad(float[] p0, float[] n0, float[] p1, float[] n1, float[] p2, float[] n2, float[] p3, float[] n3, int c) {
        PoseStack.Pose pose = ps.last();
        float[][] ps4 = {p0, p1, p2, p3}, ns = {n0, n1, n2, n3};
        for (int k = 0; k < 4; k++) {
            float[] p = ps4[k], nn = ns[k];
            // Shade is 1.0 facing up, 0.78 facing ±X and 0.56 facing down. For example, IRON red
            // 0x4A (74) on an X-facing side becomes 57, truncated.
            float shade = net.minecraft.util.Mth.clamp(0.78f + 0.22f * nn[1] + 0.05f * Math.abs(nn[2]), 0.55f, 1f);
            int r = (int) (((c >> 16) & 0xFF) * shade), g = (int) (((c >> 8) & 0xFF) * shade), b = (int) ((c & 0xFF) * shade);
            // Positions are divided by 16 from pixels to block units. The UV stays fixed at the
            // texture's centre, so colour comes only from the vertex.
            vc.addVertex(pose, p[0] / 16f, p[1] / 16f, p[2] / 16f).setColor(r, g, b, 255).setUv(0.5f, 0.5f)
                    .setOverlay(overlay).setLight(light).setNormal(pose, nn[0], nn[1], nn[2]);
        }
    }
}
