/*
 * Draws the dummy with the vanilla player model and the default player skin, and tips it onto its
 * side while it is unconscious. The tilt is applied after the usual body rotations, so it comes on
 * top of the dummy's facing.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.entity.PowerDummy;

public class PowerDummyRenderer extends HumanoidMobRenderer<PowerDummy, PlayerModel<PowerDummy>> {
	public PowerDummyRenderer(EntityRendererProvider.Context context) {
		// The false flag picks the wide-armed player model; 0.5F is the shadow radius.
		super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
	}

	@Override
	public ResourceLocation getTextureLocation(PowerDummy dummy) {
		return DefaultPlayerSkin.getDefaultTexture();
	}

	@Override
	protected void setupRotations(PowerDummy dummy, PoseStack poseStack, float bob, float yaw, float partialTick, float scale) {
		super.setupRotations(dummy, poseStack, bob, yaw, partialTick, scale);
		// Skipped once deathTime starts, so the tilt does not stack on the death animation's own
		// roll.
		if (dummy.isUnconscious() && dummy.deathTime == 0) {
			// Lifts the body before rolling it 90 degrees about Z.
			poseStack.translate(0, 0.3D, 0);
			poseStack.mulPose(Axis.ZP.rotationDegrees(90F));
		}
	}
}
