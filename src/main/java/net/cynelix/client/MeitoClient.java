package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.cynelix.item.Meito;
import net.cynelix.item.MeitoItem;
import net.cynelix.item.MeitoServer;

/**
 * Client side of the Meito swords, all drawn procedurally on the shared
 * {@code onepiece:textures/entity/race_white.png} token:
 * <ul>
 *   <li><b>held</b> through a custom item renderer for every display context;</li>
 *   <li><b>carried</b> on each player's body by a {@link RenderLayer} added to
 *       every player skin renderer — at most one sword on the back and two at
 *       the hips. A Meito in hand hides its back carry and switches one hip
 *       sword to its drawn look.</li>
 * </ul>
 */
public final class MeitoClient {
	private MeitoClient() {
	}

	private static final ResourceLocation WHITE =
			ResourceLocation.fromNamespaceAndPath("onepiece", "textures/entity/race_white.png");

	/**
	 * player entity id → the carried Meito ordinals, in the order they are
	 * laid out. Replaced per player by {@link #handle}.
	 */
	private static final Map<Integer, List<Integer>> CARRIED = new HashMap<>();

	/** Scale of a sword worn on the body. */
	static final float WORN_SCALE = 1.2F;

	/**
	 * Replaces the whole list for that entity id, so a payload with an empty list makes the sheath
	 * layer draw nothing for that player.
	 */
	public static void handle(MeitoServer.Carried payload) {
		CARRIED.put(payload.entity(), payload.swords());
	}

	static void register(IEventBus modEventBus) {
		modEventBus.addListener((RegisterClientExtensionsEvent event) -> {
			IClientItemExtensions ext = new IClientItemExtensions() {
				private Renderer renderer;

				@Override
				public BlockEntityWithoutLevelRenderer getCustomRenderer() {
					// Built on first request, then shared by every Meito item, because this one
					// extension is registered for all of them.
					return renderer == null ? renderer = new Renderer() : renderer;
				}
			};
			for (Meito m : Meito.values())
				event.registerItem(ext, MeitoServer.item(m));
		});

		modEventBus.addListener((EntityRenderersEvent.AddLayers event) -> {
			for (PlayerSkin.Model skin : event.getSkins()) {
				EntityRenderer<?> r = event.getSkin(skin);
				// Only player renderers get the sheath layer; any other renderer for a skin is
				// left as is.
				if (r instanceof PlayerRenderer pr)
					pr.addLayer(new SheathLayer(pr));
			}
		});
	}

	/** Item view: in hand, on display and on the ground. */
	static final class Renderer extends BlockEntityWithoutLevelRenderer {
		Renderer() {
			super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
					Minecraft.getInstance().getEntityModels());
		}

		@Override
		public void renderByItem(ItemStack stack, ItemDisplayContext context,
				PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
			if (!(stack.getItem() instanceof MeitoItem item))
				return;
			Meito m = item.meito();
			VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
			float len = MeitoModels.length(m);
			poseStack.pushPose();
			if (context == ItemDisplayContext.GUI
					|| context == ItemDisplayContext.FIXED
					|| context == ItemDisplayContext.GROUND) {
				// The plate: whole silhouette, centred, a touch tilted.
				float k = Math.min(1.25f, 21f / len);
				poseStack.translate(0.5, 0.5, 0.5);
				poseStack.scale(k, k, k);
				poseStack.mulPose(Axis.ZP.rotationDegrees(-45));
				// Pulls the model down by half its length, so the middle of the sword sits on the
				// pivot. For example, 32 px gives -1 block.
				poseStack.translate(0, -len / 2 / 16f, 0);
			} else {
				// In hand: the sword leans 45°, shifted so the hand closes at
				// the grip fraction of the hilt.
				boolean third = context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
						|| context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
				poseStack.translate(0.21875, 0.21875, 0.5);
				poseStack.mulPose(Axis.ZP.rotationDegrees(-45));
				// Slides the sword so the hand lands at the grip fraction of the hilt: an 8 px
				// hilt at 0.55 moves 4.4 px, which is 0.275 blocks.
				poseStack.translate(0, -MeitoModels.hiltLength(m)
						* grip(m, third) / 16f, 0);
			}
			poseStack.mulPose(Axis.YP.rotationDegrees(180));
			MeitoModels.draw(m, poseStack, vc, 3, light, overlay);
			poseStack.popPose();
		}
	}

	/**
	 * Where the hand closes on the hilt, as a fraction of the hilt length.
	 * Yoru always, and Murakumogiri also in third person, keep a higher grip;
	 * every other Meito is held lower in third person.
	 */
	static float grip(Meito m, boolean third) {
		// Yoru returns 0.60 in every context. Murakumogiri returns 0.55 in both views. Every other
		// Meito returns 0.18 in third person and 0.55 otherwise.
		if (m == Meito.YORU)
			return 0.60f;
		if (m != Meito.MURAKUMOGIRI && third)
			return 0.18f;
		return 0.55f;
	}

	/** The carried swords laid on the player's body. */
	static final class SheathLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
		SheathLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
			super(parent);
		}

		@Override
		public void render(PoseStack poseStack, MultiBufferSource buffer, int light,
				AbstractClientPlayer player, float ls, float la, float pt, float age, float yaw, float pitch) {
			// Null until a payload has arrived for this entity id.
			List<Integer> carried = CARRIED.get(player.getId());
			if (carried == null || carried.isEmpty() || player.isInvisible())
				return;

			// Hand occupancy: each Meito in a hand marks one of its carries as drawn.
			Map<Meito, Integer> held = new HashMap<>();
			// Both hands count, so the same Meito held twice marks two of its carries as drawn.
			for (ItemStack hand : new ItemStack[] { player.getMainHandItem(), player.getOffhandItem() }) {
				if (hand.getItem() instanceof MeitoItem mi)
					held.merge(mi.meito(), 1, Integer::sum);
			}

			VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(WHITE));
			int overlay = LivingEntityRenderer.getOverlayCoords(player, 0f);
			int hips = 0;
			boolean back = false;
			for (int ordinal : carried) {
				Meito m = Meito.byOrdinal(ordinal);
				if (m == null)
					continue;
				boolean drawn = held.getOrDefault(m, 0) > 0;
				if (drawn)
					held.merge(m, -1, Integer::sum); // one sword per hand, counted out
				if (m.carry == Meito.Carry.BACK) {
					// Only one sword fits the back, and a drawn one leaves it.
					if (back || drawn)
						continue;
					back = true;
					poseStack.pushPose();
					// The sword follows the torso.
					getParentModel().body.translateAndRotate(poseStack);
					onBack(m, poseStack);
					MeitoModels.draw(m, poseStack, vc, 3, light, overlay);
					poseStack.popPose();
				} else if (hips < 2) {
					// Two hip slots; a drawn sword is shown with its drawn look.
					poseStack.pushPose();
					getParentModel().body.translateAndRotate(poseStack);
					// The first hip sword goes on the left. A drawn sword still takes a hip slot,
					// and any third hip sword is not drawn.
					atHip(m, poseStack, hips == 0);
					MeitoModels.draw(m, poseStack, vc, drawn ? 4 : 5, light, overlay);
					poseStack.popPose();
					hips++;
				}
			}
		}

		private static void atHip(Meito m, PoseStack poseStack, boolean left) {
			// The right side mirrors the left through the sign of x.
			float x = left ? 1f : -1f;
			// Hilt at the belt, the blade running obliquely down.
			poseStack.translate(x * 4.15f / 16f, 0.6875f, -0.01875f);
			poseStack.mulPose(Axis.YP.rotationDegrees(x * 3f));
			poseStack.mulPose(Axis.XP.rotationDegrees(68));
			poseStack.mulPose(Axis.YP.rotationDegrees(-90 * x));
			poseStack.scale(WORN_SCALE, WORN_SCALE, WORN_SCALE);
			// Runs after the scale, so the hilt-plus-0.4 px offset is enlarged by 1.2 as well.
			poseStack.translate(0, -(MeitoModels.hiltLength(m) + 0.4f) / 16f, 0);
		}

		private static void onBack(Meito m, PoseStack poseStack) {
			if (m == Meito.YORU) {
				// Yoru hangs low, nearly upright.
				poseStack.translate(0, -0.90000004f, 0.1875f);
				poseStack.mulPose(Axis.ZP.rotationDegrees(10));
				poseStack.scale(WORN_SCALE, WORN_SCALE, WORN_SCALE);
			} else {
				// Diagonal across the back, centred on the blade.
				poseStack.translate(0, 0.375f, 0.1875f);
				poseStack.mulPose(Axis.ZP.rotationDegrees(145));
				poseStack.scale(WORN_SCALE, WORN_SCALE, WORN_SCALE);
				// Centres the diagonal on the sword's middle, at half its length.
				poseStack.translate(0, -MeitoModels.length(m) / 2 / 16f, 0);
			}
		}
	}
}
