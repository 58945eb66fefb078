package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.entity.SeafarerEntity;
import net.cynelix.entity.TownsfolkEntity;

/** Paints the Marine emblem as a single quad onto the chest of non-pirate seafarers. */
public class MarineEmblemLayer extends RenderLayer<TownsfolkEntity, PlayerModel<TownsfolkEntity>> {

    /**
     * Sampled over the whole 0..1 UV range of one chest quad.
     */
    private static final ResourceLocation EMBLEM =
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/marine_emblem.png");

    public MarineEmblemLayer(RenderLayerParent<TownsfolkEntity, PlayerModel<TownsfolkEntity>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, TownsfolkEntity entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Marines only; pirates and invisible entities get no emblem.
        if (!(entity instanceof SeafarerEntity s) || s.pirate() || entity.isInvisible()) return;
        PlayerModel<TownsfolkEntity> model = getParentModel();
        if (!model.body.visible) return; // nothing to paint on when the body is hidden
        pose.pushPose();
        // Moves into the body part's space, so the emblem follows its lean and rotation.
        model.body.translateAndRotate(pose);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(EMBLEM));
        PoseStack.Pose p = pose.last();
        // Uses the same overlay as the body, so hurt and death tinting covers the emblem too.
        int overlay = LivingEntityRenderer.getOverlayCoords(entity, 0f);

        // Chest quad in body-local block units: x ±3.6px, y 1.4..8.6px, z -2.3px (the front).
        float x0 = -0.225f, x1 = 0.225f;
        float y0 = 0.0875f, y1 = 0.5375f;
        // That is -2.3 px, 0.3 px past the torso's 2 px half-depth, so the quad does not z-fight
        // the body.
        float z = -0.14375f;
        // u runs 0→1 as x goes x0→x1 and v runs 0→1 as y goes y0→y1. The no-cull render type makes
        // the winding irrelevant.
        vertex(vc, p, x1, y0, z, 1f, 0f, light, overlay);
        vertex(vc, p, x0, y0, z, 0f, 0f, light, overlay);
        vertex(vc, p, x0, y1, z, 0f, 1f, light, overlay);
        vertex(vc, p, x1, y1, z, 1f, 1f, light, overlay);
        pose.popPose();
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z,
                               float u, float v, int light, int overlay) {
        // White vertex colour leaves the texture untinted. The fixed -Z normal matches the quad's
        // plane.
        vc.addVertex(p, x, y, z).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(overlay).setLight(light).setNormal(p, 0f, 0f, -1f);
    }
}
