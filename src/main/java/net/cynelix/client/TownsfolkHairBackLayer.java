/*
 * Renders an extra hair panel behind a townsfolk's body when its look names a back-hair style and
 * a texture exists for that style and colour. The panel is built once in the constructor as an
 * 8x10x1 box. Each frame it is attached to the parent model's body transform, so it follows the
 * body's rotation, and its backward tilt grows with walking.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.cynelix.entity.TownsfolkEntity;
import net.cynelix.entity.TownsfolkLook;

/**
 * Hair that hangs down the back, drawn as its own panel attached to the body.
 * It swings out while walking.
 */
public class TownsfolkHairBackLayer extends RenderLayer<TownsfolkEntity, PlayerModel<TownsfolkEntity>> {
    private final ModelPart panel;

    public TownsfolkHairBackLayer(RenderLayerParent<TownsfolkEntity, PlayerModel<TownsfolkEntity>> parent) {
        super(parent);
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("panel",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4, 0, 0, 8, 10, 1),
                PartPose.offset(0, -0.5f, 2.5f));
        // 32x16 is the texture size the box's UVs are mapped against.
        panel = LayerDefinition.create(mesh, 32, 16).bakeRoot().getChild("panel");
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, TownsfolkEntity folk,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (folk.isInvisible()) return;
        TownsfolkLook look = folk.look();
        String style = look.hairBack();
        // No back-hair style or no matching texture means nothing is drawn for this entity.
        if (style == null) return;
        net.minecraft.resources.ResourceLocation tex =
                TownsfolkSkins.hairBack(style, TownsfolkLook.HAIR[look.hairColor()]);
        if (tex == null) return;

        PlayerModel<TownsfolkEntity> model = getParentModel();
        pose.pushPose();
        if (model.young) { // baby model: the whole model is scaled 0.5 at (0, 1.5, 0)
            pose.scale(0.5f, 0.5f, 0.5f);
            pose.translate(0, 1.5f, 0);
        }
        // The body transform is applied after the baby scaling, so the panel lands on the scaled
        // body.
        model.body.translateAndRotate(pose);
        // The tilt is a 0.06 rad rest angle plus up to 0.22 rad from the walk cycle, weighted by
        // limbSwingAmount capped at 1. At full stride with the cosine at its peak it reaches 0.28
        // rad.
        panel.xRot = 0.06f + Math.abs(Mth.cos(limbSwing * 0.6662f)) * 0.22f * Math.min(1f, limbSwingAmount);
        // The overlay coords carry the hurt flash; no-cull keeps the panel's back faces visible
        // from behind.
        panel.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(tex)), light,
                LivingEntityRenderer.getOverlayCoords(folk, 0));
        pose.popPose();
    }
}
