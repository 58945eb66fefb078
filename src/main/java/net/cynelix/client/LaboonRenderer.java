/*
 * Draws the whale with the baked LaboonModel scaled 24 times and no shadow. The texture is picked
 * on every call from the client's fruit state, so it changes as soon as that state does.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.entity.LaboonEntity;
import net.cynelix.fruit.DevilFruit;

/** Plain mob rendering, except that a holder of the gum-gum fruit sees the
 *  straw hat texture. */
public class LaboonRenderer extends MobRenderer<LaboonEntity, LaboonModel> {

	private static final ResourceLocation TEXTURE =
			ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/laboon.png");
	private static final ResourceLocation STRAW_HAT =
			ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/laboon_straw_hat.png");

	public LaboonRenderer(EntityRendererProvider.Context context) {
		super(context, new LaboonModel(context.bakeLayer(LaboonModel.LAYER)), 0f);
	}

	@Override
	public ResourceLocation getTextureLocation(LaboonEntity entity) {
		// hasFruit is checked first; MINE is queried only when it returns true.
		return FruitClient.hasFruit() && FruitClient.MINE.has(DevilFruit.GUM_GUM) ? STRAW_HAT : TEXTURE;
	}

	@Override
	protected void scale(LaboonEntity entity, PoseStack poseStack, float partialTick) {
		poseStack.scale(24, 24, 24);
	}
}
