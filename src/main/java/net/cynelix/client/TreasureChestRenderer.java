/*
 * Draws a chest block entity from a baked two-part model, a fixed base and a hinged lid, both in
 * one cutout render type. The block renderer and the nested item renderer both bake the layer()
 * geometry by the LAYER key. render() takes the facing from the block state and the lid openness
 * for the partial tick, then hands off to draw(). The item form also calls draw(), with a fixed
 * south facing and a closed lid.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.cynelix.block.TreasureChestBlockEntity;

public class TreasureChestRenderer implements BlockEntityRenderer<TreasureChestBlockEntity> {

	/**
	 * The constructors bake this key and read children named base and lid, so the definition from
	 * layer() has to be registered under it.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("onepiece", "treasure_chest"), "main");
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("onepiece",
			"textures/entity/treasure_chest.png");

	private final ModelPart base, lid;

	public TreasureChestRenderer(BlockEntityRendererProvider.Context ctx) {
		this(ctx.bakeLayer(LAYER));
	}

	private TreasureChestRenderer(ModelPart root) {
		this.base = root.getChild("base");
		this.lid = root.getChild("lid");
	}

	/** The shared 64×64 chest geometry: base, then lid with its pivot at the back. */
	public static LayerDefinition layer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("base", CubeListBuilder.create().texOffs(0, 0)
				.addBox(1, 0, 2, 14, 9, 12).texOffs(52, 0).addBox(7, 5, 14, 2, 3, 1), PartPose.ZERO);
		// The lid pivot sits at y 9, the top of the 9-high base, and at z 2, the base's rear face,
		// so changing xRot swings the lid about that edge.
		root.addOrReplaceChild("lid", CubeListBuilder.create().texOffs(0, 21)
				.addBox(1, 0, 0, 14, 3, 12).texOffs(0, 36).addBox(2, 3, 1, 12, 2, 10)
				.texOffs(52, 5).addBox(7, -1, 12, 2, 3, 1),
				PartPose.offset(0, 9, 2));
		return LayerDefinition.create(mesh, 64, 64);
	}

	@Override
	public void render(TreasureChestBlockEntity chest, float partialTick, PoseStack pose, MultiBufferSource buffers,
			int light, int overlay) {
		// Falls back to SOUTH when the state has no FACING property, which is also the no-rotation
		// case in draw().
		Direction facing = chest.getBlockState().hasProperty(ChestBlock.FACING)
				? chest.getBlockState().getValue(ChestBlock.FACING) : Direction.SOUTH;
		draw(pose, buffers, facing, chest.getOpenNess(partialTick), light, overlay);
	}

	private void draw(PoseStack pose, MultiBufferSource buffers, Direction facing, float open, int light, int overlay) {
		pose.pushPose();
		// Rotating about the block centre keeps the turned model in the same block space: SOUTH
		// gives 0 degrees and NORTH gives -180.
		pose.translate(0.5, 0.5, 0.5);
		pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
		pose.translate(-0.5, -0.5, -0.5);

		// Cubic ease-out on the lid angle, capped at 0.55π radians. For open 0.5, o is 0.5 and 1 −
		// 0.125 = 0.875, about 1.51 radians. Open 1 gives about 1.73 radians, and open 0 keeps the
		// lid shut.
		float o = 1 - open;
		lid.xRot = -((1 - o * o * o) * (float) Math.PI * 0.55f);

		VertexConsumer vc = buffers.getBuffer(RenderType.entityCutout(TEXTURE));
		base.render(pose, vc, light, overlay);
		lid.render(pose, vc, light, overlay);
		pose.popPose();
	}

	/** Item form: draws the chest closed with no block state to read facing from. */
	public static class Item extends BlockEntityWithoutLevelRenderer {

		private TreasureChestRenderer model;

		public Item() {
			super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
					Minecraft.getInstance().getEntityModels());
		}

		@Override
		public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
				MultiBufferSource buffers, int light, int overlay) {
			// Baked on the first draw and then kept. onResourceManagerReload clears it, so the
			// next draw bakes again from the reloaded models.
			if (model == null)
				model = new TreasureChestRenderer(Minecraft.getInstance().getEntityModels().bakeLayer(LAYER));
			model.draw(pose, buffers, Direction.SOUTH, 0, light, overlay);
		}

		@Override
		public void onResourceManagerReload(ResourceManager resourceManager) {
			model = null;
		}
	}
}
