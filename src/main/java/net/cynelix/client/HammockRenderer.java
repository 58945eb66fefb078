package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.cynelix.block.HammockBlock;
import net.cynelix.block.HammockBlockEntity;

/**
 * Draws the hammock as a meshed canvas surface that sags toward the middle and
 * curls up at its sides, with a blanket laid over the middle and ropes running
 * from both ends of the cloth to a tie point beyond each end.
 */
public class HammockRenderer implements BlockEntityRenderer<HammockBlockEntity> {

    /**
     * Canvas and rope sprites are looked up in the block atlas, so their textures must be stitched
     * into it.
     */
    private static final ResourceLocation CANVAS = ResourceLocation.fromNamespaceAndPath(
            "onepiece", "block/hammock_canvas");
    private static final ResourceLocation ROPE = ResourceLocation.fromNamespaceAndPath(
            "onepiece", "block/rope");
    private static final ResourceLocation BLANKET = ResourceLocation.withDefaultNamespace(
            "block/red_wool");

    /** Canvas mesh resolution: cells along the length and across the width. */
    private static final int LEN = 20;
    private static final int ACROSS = 8;
    /** Cloth end positions along x, in the block's own frame. */
    private static final float END_X0 = -0.12f, END_X1 = 1.12f;
    /** Cloth height at both ends... */
    private static final float END_Y = 0.78f;
    /** ...and how far it sags at the middle. */
    private static final float SAG = 0.26f;
    /** Tie points the ropes run to, and their height. */
    private static final float TIE_X0 = -0.42f, TIE_X1 = 1.42f, TIE_Y = 0.98f;
    private static final float HALF_WIDTH = 0.38f;
    /** Cloth narrows to this half width at each end. */
    private static final float END_HALF_WIDTH = 0.08f;
    /** How far the cloth curls up at its sides. */
    private static final float CURL = 0.16f;

    public HammockRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** Cloth surface equation: block-local {x, y, z}. */
    private static float[] cloth(float u, float v) {
        float s = Mth.sin(u * Mth.PI);
        float x = Mth.lerp(u, END_X0, END_X1);
        // Narrow at the ends, full width in the middle.
        float hw = Mth.lerp((float) Math.sqrt(s), END_HALF_WIDTH, HALF_WIDTH);
        float y = END_Y - SAG * s + CURL * s * v * v;
        return new float[] {x, y, 0.5f + v * hw};
    }

    @Override
    public void render(
            HammockBlockEntity be, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay
    ) {
        BlockState state = be.getBlockState();
        // getValue(FACING) throws on a state without that property, so any other block at this
        // position draws nothing.
        if (!(state.getBlock() instanceof HammockBlock)) {
            return;
        }
        Function<ResourceLocation, TextureAtlasSprite> atlas =
                Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS);
        TextureAtlasSprite canvas = atlas.apply(CANVAS);
        TextureAtlasSprite rope = atlas.apply(ROPE);
        TextureAtlasSprite blanket = atlas.apply(BLANKET);
        VertexConsumer vc = buffers.getBuffer(Sheets.cutoutBlockSheet());

        pose.pushPose();
        // The facing rotation must turn about the block centre, so the translate, rotate and
        // translate back must stay in this order.
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(180f - state.getValue(HammockBlock.FACING).toYRot()));
        pose.translate(-0.5, 0.0, -0.5);
        PoseStack.Pose p = pose.last();

        // The canvas: one quad per mesh cell, shaded by the cell's slope.
        for (int i = 0; i < LEN; i++) {
            for (int j = 0; j < ACROSS; j++) {
                float u0 = i / (float) LEN, u1 = (i + 1) / (float) LEN;
                float v0 = -1f + 2f * j / ACROSS;
                float v1 = -1f + 2f * (j + 1) / ACROSS;
                float[] a = cloth(u0, v0), b = cloth(u1, v0);
                float[] c = cloth(u1, v1), d = cloth(u0, v1);
                // The winding of a, b, c gives a downward normal, so it is flipped to +y. Shading
                // then reads the top side.
                float[] n = up(normal(a, b, c));
                float tu0 = canvas.getU(u0), tu1 = canvas.getU(u1);
                // Maps v from -1..1 into the 0..1 sprite range.
                float tv0 = canvas.getV((v0 + 1f) / 2f), tv1 = canvas.getV((v1 + 1f) / 2f);
                int lit = shade(n[1]);
                // Top side, then the darker underside.
                quad(vc, p, a, b, c, d, tu0, tu1, tv0, tv1, n, lit, light);
                // Reversed winding with a negated normal makes the underside visible too. It is
                // drawn at 0.78 of the top shade, so 255 becomes 198.
                quad(vc, p, d, c, b, a, tu0, tu1, tv1, tv0, new float[] {-n[0], -n[1], -n[2]},
                        (int) (lit * 0.78f), light);
            }
        }
        // The blanket: a strip over the middle of the canvas, lifted slightly
        // so it sits above the cloth.
        for (int i = 0; i < 6; i++) {
            // Six strips cover u 0.36 to 0.64, each about 0.047 long, and v -0.55 to 0.55.
            float u0 = 0.36f + 0.28f * i / 6, u1 = 0.36f + 0.28f * (i + 1) / 6;
            // The 0.025 lift keeps the blanket from sharing depth with the canvas beneath it.
            float[] a = lift(cloth(u0, -0.55f)), b = lift(cloth(u1, -0.55f));
            float[] c = lift(cloth(u1, 0.55f)), d = lift(cloth(u0, 0.55f));
            float[] n = up(normal(a, b, c));
            quad(vc, p, a, b, c, d, blanket.getU(i / 6f), blanket.getU((i + 1) / 6f),
                    blanket.getV(0.2f), blanket.getV(0.8f), n, shade(n[1]), light);
        }

        // The ropes: from both edges and the middle of each cloth end to that
        // end's tie point.
        for (int end = 0; end < 2; end++) {
            // At u = 0 or 1, s is 0, so ropes start at y 0.78 from z 0.42, 0.5 and 0.58.
            float u = end == 0 ? 0f : 1f;
            float tieX = end == 0 ? TIE_X0 : TIE_X1;
            for (float v : new float[] {-1f, 0f, 1f}) {
                float[] from = cloth(u, v);
                cord(vc, p, rope, from, new float[] {tieX, TIE_Y, 0.5f}, light);
            }
            // A short, thick upright piece of rope at the tie point.
            cord(vc, p, rope, new float[] {tieX, 0.92f, 0.5f}, new float[] {tieX, 1.04f, 0.5f},
                    light, 0.11f);
        }
        pose.popPose();
    }

    /**
     * Makes a normal face +y so both sides of a quad can be shaded from one value.
     */
    private static float[] up(float[] n) {
        return n[1] < 0f ? new float[] {-n[0], -n[1], -n[2]} : n;
    }

    /**
     * Raises a cloth point by 0.025, the blanket's offset.
     */
    private static float[] lift(float[] q) {
        return new float[] {q[0], q[1] + 0.025f, q[2]};
    }

    /** Draws a cord between two points as two crossed, double-sided strips. */
    private static void cord(
            VertexConsumer vc, PoseStack.Pose p, TextureAtlasSprite rope, float[] a, float[] b, int light
    ) {
        cord(vc, p, rope, a, b, light, 0.025f);
    }

    private static void cord(
            VertexConsumer vc, PoseStack.Pose p, TextureAtlasSprite rope, float[] a, float[] b,
            int light, float r
    ) {
        float dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
        float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // A near-zero cord would give zero cross products and no usable strip width.
        if (len < 1e-4f) {
            return;
        }
        // s1 in the cord's cross plane.
        float[] s1 = norm(cross(new float[] {dx, dy, dz},
                Math.abs(dy) < 0.9f * len ? new float[] {0, 1, 0} : new float[] {1, 0, 0}));
        // s2 is perpendicular to both the cord and s1, so the two strips cross at right angles.
        float[] s2 = norm(cross(new float[] {dx, dy, dz}, s1));
        for (float[] side : new float[][] {s1, s2}) {
            float[] q0 = {a[0] - side[0] * r, a[1] - side[1] * r, a[2] - side[2] * r};
            float[] q1 = {a[0] + side[0] * r, a[1] + side[1] * r, a[2] + side[2] * r};
            float[] q2 = {b[0] + side[0] * r, b[1] + side[1] * r, b[2] + side[2] * r};
            float[] q3 = {b[0] - side[0] * r, b[1] - side[1] * r, b[2] - side[2] * r};
            float[] n = norm(cross(side, new float[] {dx, dy, dz}));
            quad(vc, p, q0, q1, q2, q3, rope.getU(0.3f), rope.getU(0.5f),
                    rope.getV(0f), rope.getV(Math.min(1f, len)), n, 225, light);
            quad(vc, p, q3, q2, q1, q0, rope.getU(0.3f), rope.getU(0.5f),
                    rope.getV(Math.min(1f, len)), rope.getV(0f),
                    new float[] {-n[0], -n[1], -n[2]}, 200, light);
        }
    }

    private static int shade(float ny) {
        // ny = 1 gives 255 and ny = 0 gives 198. The clamp keeps the shade at least 153.
        return (int) (255f * Mth.clamp(0.78f + 0.22f * ny, 0.6f, 1f));
    }

    private static void quad(
            VertexConsumer vc, PoseStack.Pose p, float[] a, float[] b, float[] c, float[] d,
            float u0, float u1, float v0, float v1, float[] n, int lit, int light
    ) {
        // Corners a, b, c, d take UV (u0,v0), (u1,v0), (u1,v1), (u0,v1).
        vertex(vc, p, a, u0, v0, n, lit, light);
        vertex(vc, p, b, u1, v0, n, lit, light);
        vertex(vc, p, c, u1, v1, n, lit, light);
        vertex(vc, p, d, u0, v1, n, lit, light);
    }

    private static void vertex(
            VertexConsumer vc, PoseStack.Pose p, float[] q, float u, float v,
            float[] n, int lit, int light
    ) {
        // lit goes to all three channels, so it only darkens the texture without tinting it.
        vc.addVertex(p, q[0], q[1], q[2])
                .setColor(lit, lit, lit, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, n[0], n[1], n[2]);
    }

    private static float[] normal(float[] a, float[] b, float[] c) {
        return norm(cross(
                new float[] {b[0] - a[0], b[1] - a[1], b[2] - a[2]},
                new float[] {c[0] - a[0], c[1] - a[1], c[2] - a[2]}));
    }

    private static float[] cross(float[] a, float[] b) {
        return new float[] {
                a[1] * b[2] - a[2] * b[1],
                a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0]};
    }

    private static float[] norm(float[] v) {
        float l = Mth.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // A zero-length vector yields +y, so degenerate quads shade as flat.
        return l < 1e-6f ? new float[] {0, 1, 0} : new float[] {v[0] / l, v[1] / l, v[2] / l};
    }

    @Override
    public AABB getRenderBoundingBox(HammockBlockEntity be) {
        // The ties reach 0.42 past the block on x, in either direction after rotation. Inflating
        // by 1 horizontally keeps the ropes from being culled.
        return new AABB(be.getBlockPos()).inflate(1.0, 0.5, 1.0);
    }
}
