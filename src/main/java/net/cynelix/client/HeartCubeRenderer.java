package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Item renderer for the heart cube: a beating voxel heart built from boxes,
 * inside a translucent glass cube with bars along its edges.
 */
public final class HeartCubeRenderer extends BlockEntityWithoutLevelRenderer {

    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath(
            "onepiece", "textures/entity/race_white.png");

    /** The heart silhouette seen from the front, top row first; '#' cells become boxes. */
    private static final String[] HEART = {
            ".##.##.",
            "#######",
            "#######",
            "#######",
            ".#####.",
            "..###..",
            "...#...",
    };

    public HeartCubeRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(
            ItemStack stack, ItemDisplayContext context, PoseStack ps, MultiBufferSource buffer,
            int light, int overlay
    ) {
        Minecraft mc = Minecraft.getInstance();
        // Double beat (lub-dub) scaling the heart; it stays still in the GUI.
        float beat = 1f;
        // Without a level there is no game time, so the heart stays still.
        if (context != ItemDisplayContext.GUI && mc.level != null) {
            // t cycles over 20 ticks. The lub peaks at t = 1.5, giving scale 1.16, and the dub
            // peaks at t = 5.5, giving 1.096. From t = 7 to 20 the scale stays at 1.
            float t = (mc.level.getGameTime() + mc.getTimer().getGameTimeDeltaPartialTick(false)) % 20f;
            float lub = t < 3f ? Mth.sin(t / 3f * Mth.PI) : 0f;
            float dub = t >= 4f && t < 7f ? Mth.sin((t - 4f) / 3f * Mth.PI) * 0.6f : 0f;
            beat = 1f + 0.16f * (lub + dub);
        }
        VertexConsumer solid = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));

        // The heart, scaled by the beat around the cube's centre.
        ps.pushPose();
        // Scaling must pivot on the cube centre (8/16), so the order of translate, scale and
        // translate back matters.
        ps.translate(0.5, 0.5, 0.5);
        ps.scale(beat, beat, beat);
        ps.translate(-0.5, -0.5, -0.5);
        float u = 1f; // one heart cell = one sixteenth of a block
        float cx = 8f, cy = 8f;
        // With 7 cells of 1/16, the heart spans x 4.5 to 11.5 and y 4.5 to 11.5, centred on 8.
        float x0 = cx - 3.5f * u, y0 = cy + 3.5f * u;
        for (int row = 0; row < HEART.length; row++) {
            for (int col = 0; col < 7; col++) {
                if (HEART[row].charAt(col) != '#') {
                    continue;
                }
                float bx = x0 + col * u;
                float by = y0 - (row + 1) * u; // row 0 is the top
                // Outer cells are thinner than the inner ones.
                boolean rind = col == 0 || col == 6 || row >= 5 || row == 0;
                // Rind cells span z 7 to 9 and inner cells z 6.4 to 9.6. At the peak scale of 1.16
                // the heart reaches about 3.9 on x and y and 6.1 on z, still inside the glass at
                // 2.5.
                float depth = rind ? 1f : 1.6f; // half depth, centred on z = 8
                // Light upper-left highlight, darker lower rows, red elsewhere.
                int base = row <= 1 && col <= 2 ? 0xF0606E
                        : row >= 4 ? 0xA8121F : 0xD01E2E;
                box(ps, solid, bx, by, cy - depth, bx + u, by + u, cy + depth,
                        base, 0xFF, light, overlay);
            }
        }
        // The pose is popped before the glass, so the cube never beats.
        ps.popPose();

        // The glass cube around the heart.
        VertexConsumer glass = buffer.getBuffer(RenderType.entityTranslucent(WHITE));
        // The shell spans 2.5 to 13.5, and e is the bar thickness.
        float a = 2.5f, b = 13.5f, e = 0.45f;
        box(ps, glass, a, a, a, b, b, b, 0x8CCFFF, 70, light, overlay); // ghost shell

        // Twelve bars along the cube's edges.
        int edge = 0xD8F0FF;
        // Bars sit at 2.5 and 13.05 on two axes for each of three orientations, making 2 × 2 × 3 =
        // 12.
        for (float p : new float[] {a, b - e}) {
            for (float q : new float[] {a, b - e}) {
                box(ps, glass, p, q, a, p + e, q + e, b, edge, 0xC8, light, overlay);
                box(ps, glass, p, a, q, p + e, b, q + e, edge, 0xC8, light, overlay);
                box(ps, glass, a, p, q, b, p + e, q + e, edge, 0xC8, light, overlay);
            }
        }
    }

    /** An axis-aligned box from (x0,y0,z0) to (x1,y1,z1) in 16ths, six faces. */
    private static void box(
            PoseStack ps, VertexConsumer vc, float x0, float y0, float z0, float x1, float y1,
            float z1, int c, int alpha, int light, int overlay
    ) {
        PoseStack.Pose pose = ps.last();
        // Four corners per face, then the face normal and its shade factor.
        float[][] faces = {
                {x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, 0, 1, 0, 1.00f},
                {x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, 0, -1, 0, 0.60f},
                {x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1, 0.85f},
                {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1, 0.85f},
                {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0, 0.75f},
                {x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0, 0.75f},
        };
        for (float[] f : faces) {
            // Each face darkens the colour by its shade factor. A top face keeps 0xD0 red, and a
            // bottom face drops it to 124.
            int r = (int) (((c >> 16) & 0xFF) * f[15]);
            int g = (int) (((c >> 8) & 0xFF) * f[15]);
            int bl = (int) ((c & 0xFF) * f[15]);
            for (int k = 0; k < 4; k++) {
                // Coordinates are in sixteenths. Every vertex samples the same texture point, so
                // the colour comes from the vertex colour alone.
                vc.addVertex(pose, f[k * 3] / 16f, f[k * 3 + 1] / 16f, f[k * 3 + 2] / 16f)
                        .setColor(r, g, bl, alpha)
                        .setUv(0.5f, 0.5f)
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(pose, f[12], f[13], f[14]);
            }
        }
    }
}
