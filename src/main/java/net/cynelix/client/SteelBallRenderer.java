package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.entity.SteelBallEntity;

/**
 * A flintlock's steel ball in flight, drawn as a small steel sphere in the held ball's colours.
 * CannonClient.BallRenderer draws the cannonball the same way.
 */
public class SteelBallRenderer extends EntityRenderer<SteelBallEntity> {

    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/race_white.png");

    /** Radius in model pixels: half the 0.15-block hitbox, so the ball fills its box. */
    private static final float RADIUS = 1.2f;

    public SteelBallRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(SteelBallEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        pose.pushPose();
        // The entity's position is the bottom of its box; the sphere is centred in it.
        pose.translate(0, RADIUS / 16f, 0);
        var out = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        WeaponModels.sphere(new MeitoModels.Builder(pose, out, light, OverlayTexture.NO_OVERLAY, 1),
                RADIUS, 0x4A4D55, 0x7E838C);
        pose.popPose();
        super.render(entity, yaw, partialTick, pose, buffer, light);
    }

    @Override
    public ResourceLocation getTextureLocation(SteelBallEntity entity) {
        return WHITE;
    }
}
