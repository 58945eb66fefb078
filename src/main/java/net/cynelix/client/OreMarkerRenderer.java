/*
 * Draws each ore marker as a cube 0.9 blocks on a side, standing on the entity's position, with
 * the whole marker texture on each of its six faces and no shadow. Every frame it writes 24
 * vertices straight into the buffer for the cutout render type.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.entity.OreMarker;

/**
 * Draws an ore marker as a textured box, in the cutout pass without culling.
 */
public class OreMarkerRenderer extends EntityRenderer<OreMarker> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/ore_marker.png");

    /**
     * With H at 0.45 the box runs from -0.45 to 0.45 across, 0.9 wide, and y1 = 2H makes it 0.9
     * tall too.
     */
    private static final float H = 0.45f; // half-width of the box

    public OreMarkerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // A zero radius means no shadow is drawn under the marker.
        this.shadowRadius = 0f;
    }

    @Override
    public void render(OreMarker marker, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Without culling, both sides of every quad are drawn, so the box shows whichever way its
        // corners are wound.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        PoseStack.Pose p = pose.last();
        float y0 = 0.0f;
        float y1 = H * 2f;
        // Four side quads plus floor and ceiling: four corners, then the face normal.
        float[][] faces = {
                {-H, y0, -H, H, y0, -H, H, y0, H, -H, y0, H, 0, -1, 0}, // floor
                {-H, y1, H, H, y1, H, H, y1, -H, -H, y1, -H, 0, 1, 0},   // ceiling
                {-H, y0, -H, -H, y1, -H, H, y1, -H, H, y0, -H, 0, 0, -1}, // north
                {H, y0, H, H, y1, H, -H, y1, H, -H, y0, H, 0, 0, 1},      // south
                {-H, y0, H, -H, y1, H, -H, y1, -H, -H, y0, -H, -1, 0, 0}, // west
                {H, y0, -H, H, y1, -H, H, y1, H, H, y0, H, 1, 0, 0},      // east
        };
        // Corner i of every face takes uv[i], so each face covers the full texture from (0,0) to
        // (1,1).
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (float[] f : faces) {
            for (int i = 0; i < 4; i++) {
                // Corner i reads its x, y, z from f[3i] to f[3i+2], so corner 2 uses indices 6, 7
                // and 8, and the face normal sits in f[12] to f[14].
                vc.addVertex(p, f[i * 3], f[i * 3 + 1], f[i * 3 + 2])
                        .setColor(255, 255, 255, 255)
                        .setUv(uv[i][0], uv[i][1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(p, f[12], f[13], f[14]);
            }
        }
    }

    @Override
    public ResourceLocation getTextureLocation(OreMarker marker) {
        return TEXTURE;
    }
}
