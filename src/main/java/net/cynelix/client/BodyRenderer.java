package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.entity.BodyEntity;

/**
 * Draws a {@link BodyEntity} with its owner's skin. A corpse lies flat and decays through rot
 * overlays to a skeleton; a standing body is greyed, with its head bowed and arms slightly out.
 */
public class BodyRenderer extends EntityRenderer<BodyEntity> {

    /**
     * Both models are shared by every body this renderer draws, so all pose state is reset on each
     * render.
     */
    private final PlayerModel<AbstractClientPlayer> wide;
    private final PlayerModel<AbstractClientPlayer> slim;

    public BodyRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.wide = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
        this.slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        this.shadowRadius = 0.4F;
    }

    /** Resolve the owner's skin from the client tab list, falling back to the default skin. */
    private static PlayerSkin skin(UUID owner) {
        ClientPacketListener con = Minecraft.getInstance().getConnection();
        PlayerInfo info = owner != null && con != null ? con.getPlayerInfo(owner) : null;
        // With no owner, or no tab-list entry, a default skin is still chosen, so rendering never
        // lacks a texture.
        return info != null ? info.getSkin() : DefaultPlayerSkin.get(owner != null ? owner : new UUID(0, 0));
    }

    @Override
    public void render(BodyEntity body, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Mode 0 is a corpse lying where its owner fell; any other mode stands upright.
        final boolean revealed = body.mode() == 0;
        // A corpse shows its decay stage, a standing body its own look.
        final int look = revealed ? body.decay() : body.look();

        PlayerSkin realSkin = skin(body.owner());
        final boolean slimSkin = realSkin.model() == PlayerSkin.Model.SLIM;
        final PlayerModel<AbstractClientPlayer> model = slimSkin ? slim : wide;

        // These flags may have been changed by an earlier draw of the shared model.
        model.setAllVisible(true);
        model.young = false;
        model.crouching = false;
        model.riding = false;
        // Reset every part: the models are shared, so a previous pose would otherwise carry over.
        for (ModelPart p : new ModelPart[]{model.head, model.hat, model.body, model.jacket,
                model.rightArm, model.leftArm, model.rightSleeve, model.leftSleeve,
                model.rightLeg, model.leftLeg, model.rightPants, model.leftPants}) {
            p.zRot = 0; p.yRot = 0; p.xRot = 0;
        }
        // A standing body bows its head and holds its arms slightly away from its sides.
        if (!revealed) {
            // 0.5 radians bows the head about 29 degrees; the hat follows so the outer layer stays
            // on.
            model.head.xRot = model.hat.xRot = 0.5F;
            // 0.08 radians is about 4.6 degrees outward for each arm, mirrored on the left.
            model.rightArm.zRot = model.rightSleeve.zRot = 0.08F;
            model.leftArm.zRot = model.leftSleeve.zRot = -0.08F;
        }
        // Standing bodies are drawn greyed.
        int tint = revealed ? -1 : 0xFF8E8E8E;

        poseStack.pushPose();
        // The body faces its own yaw, as vanilla living renderers turn entities.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - body.getYRot()));
        if (revealed) {
            // Lay the corpse flat on the ground.
            poseStack.translate(0.0, 0.13, 0.0);
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            poseStack.translate(0.0, -0.95, 0.0);
        }
        // Model-convention flip (Y down, Z forward)
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        // The same offset vanilla living renderers use, so the model's feet meet the entity's
        // position.
        poseStack.translate(0.0F, -1.501F, 0.0F);

        ResourceLocation skinTex = realSkin.texture();
        // Without a skeleton model, late stages fall through to the skin and rot overlay below.
        if (look >= 3 && ReviveClient.bones != null) {
            // The skeleton replaces the flesh; only the skin's outer layer is still drawn over it.
            ReviveClient.bones.head.copyFrom(model.head);
            ReviveClient.bones.body.copyFrom(model.body);
            ReviveClient.bones.rightArm.copyFrom(model.rightArm);
            ReviveClient.bones.leftArm.copyFrom(model.leftArm);
            ReviveClient.bones.rightLeg.copyFrom(model.rightLeg);
            ReviveClient.bones.leftLeg.copyFrom(model.leftLeg);
            ReviveClient.bones.young = false;
            ReviveClient.bones.renderToBuffer(poseStack,
                    buffers.getBuffer(RenderType.entityCutoutNoCull(ReviveClient.SKELETON)),
                    packedLight, OverlayTexture.NO_OVERLAY, tint);
            // The inner parts are hidden so only hat, jacket, sleeves and pants draw over the
            // bones, and they stay hidden until the next render.
            model.head.visible = model.body.visible = model.rightArm.visible = model.leftArm.visible
                    = model.rightLeg.visible = model.leftLeg.visible = false;
            model.renderToBuffer(poseStack,
                    buffers.getBuffer(RenderType.entityTranslucent(skinTex)),
                    packedLight, OverlayTexture.NO_OVERLAY, tint);
        } else {
            model.renderToBuffer(poseStack,
                    buffers.getBuffer(RenderType.entityTranslucent(skinTex)),
                    packedLight, OverlayTexture.NO_OVERLAY, tint);
            // From stage 1 on, a rot overlay is drawn over the skin.
            if (look >= 1) {
                PlayerModel<AbstractClientPlayer> rot = slimSkin ? ReviveClient.rotSlim : ReviveClient.rotWide;
                if (rot != null) {
                    // The rot model takes the pose of the drawn model; its inner parts are forced
                    // visible for every draw.
                    model.copyPropertiesTo(rot);
                    rot.head.visible = rot.body.visible = rot.rightArm.visible = rot.leftArm.visible
                            = rot.rightLeg.visible = rot.leftLeg.visible = true;
                    // DECAY must have an entry for every look value that reaches here.
                    rot.renderToBuffer(poseStack,
                            buffers.getBuffer(RenderType.entityTranslucent(ReviveClient.DECAY[look])),
                            packedLight, OverlayTexture.NO_OVERLAY, tint);
                }
            }
        }

        poseStack.popPose();
        // Called after popPose, so the base renderer works in the unrotated entity frame.
        super.render(body, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(BodyEntity entity) {
        // Uses the same skin lookup as rendering, with the same default-skin fallback.
        return skin(entity.owner()).texture();
    }
}
