package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.cynelix.block.KingdomGateBlock;
import net.cynelix.block.KingdomGateBlockEntity;

import org.joml.Quaternionf;

/**
 * Kingdom's Gate leaf: board panels with a stepped top rim, iron straps, studs,
 * rivets and stiles. The leaf is built along local +x from its hinge and turned
 * about the hinge by the block entity's angle.
 */
public class KingdomGateRenderer implements BlockEntityRenderer<KingdomGateBlockEntity> {

	/**
	 * These paths are resolved against the block atlas in render, so the textures have to be
	 * stitched into it.
	 */
	private static final ResourceLocation BOARDS =
			ResourceLocation.fromNamespaceAndPath("onepiece", "block/kingdom_gate_boards");
	private static final ResourceLocation EDGE =
			ResourceLocation.fromNamespaceAndPath("onepiece", "block/kingdom_gate_edge");
	private static final ResourceLocation IRON =
			ResourceLocation.fromNamespaceAndPath("onepiece", "block/kingdom_gate_iron");

	/** Leaf thickness, iron offset from the panel face, terrace strip width, strap heights. */
	private static final float THICK = 0.625f, OUT = 1 / 16f, STEP = 0.5f;
	/**
	 * Strap heights in blocks above the leaf's foot. Each strap is 3/16 tall, so the first runs
	 * from 0.75 to 0.9375.
	 */
	private static final float[] STRAPS = {0.75f, 3.5f, 6.25f, 9f};

	public KingdomGateRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(KingdomGateBlockEntity gate, float partialTicks, PoseStack pose,
			MultiBufferSource buffers, int light, int overlay) {
		BlockState state = gate.getBlockState();
		Direction hinge = KingdomGateBlock.hingeWay(state);
		Direction closed = state.getValue(KingdomGateBlock.FACING).getOpposite();
		Direction away = hinge.getOpposite();
		// The angle is in degrees. (dx, dz) is the leaf's direction: along closed at 0 degrees,
		// along away at 90, and an even mix of both at 45.
		double angle = Math.toRadians(gate.angle);
		double dx = closed.getStepX() * Math.cos(angle) + away.getStepX() * Math.sin(angle);
		double dz = closed.getStepZ() * Math.cos(angle) + away.getStepZ() * Math.sin(angle);

		Function<ResourceLocation, TextureAtlasSprite> blocks =
				Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS);
		TextureAtlasSprite boards = blocks.apply(BOARDS);
		TextureAtlasSprite edge = blocks.apply(EDGE);
		TextureAtlasSprite iron = blocks.apply(IRON);
		// This render type does not cull, so both sides of every quad are drawn whatever their
		// winding.
		VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));

		pose.pushPose();
		// Moves the origin from the block corner to the middle of the hinge-side edge. A hinge
		// toward east lands at (1, 0, 0.5).
		pose.translate(0.5 + hinge.getStepX() * 0.5, 0, 0.5 + hinge.getStepZ() * 0.5);
		// A positive Y rotation turns +x toward -z, hence -dz. This sends local +x onto (dx, dz).
		pose.mulPose(new Quaternionf().rotationY((float) Math.atan2(-dz, dx)));
		PoseStack.Pose p = pose.last();

		// Boards span z from -t to t, 0.625 in all. Iron sits OUT beyond either face.
		float w = gate.width, h = gate.height, t = 0.3125f;

		// Leaf body: one column of board panels per terrace strip, with straps,
		// studs and rivets on both faces.
		int strips = Math.max(1, Math.round(w / STEP));
		// Strips are half a block wide and the last is cut at w. A leaf with w = 4 gets 8 strips.
		for (int k = 0; k < strips; k++) {
			float u0 = k * STEP, u1 = Math.min(w, u0 + STEP);
			// The rim is sampled at the strip's middle, so each strip has one flat top.
			float top = top(w, h, (u0 + u1) / 2);
			// Boards are stacked in 1-block boxes because box() maps UVs within a single block.
			// The last box is cut at the rim, and slivers under 0.001 are skipped.
			for (float y = 0; y < top - 0.001f; y += 1f)
				box(vc, p, u0, y, -t, u1, Math.min(top, y + 1f), t, boards, edge, 0xff, light);
			for (float s : STRAPS) {
				// The cap takes the top 0.125, so a strap must end at least 0.2 below the rim.
				if (s + 3 / 16f > top - 0.2f) continue; // strap would reach past the rim
				box(vc, p, u0, s, t, u1, s + 3 / 16f, t + OUT, iron, iron, 0xff, light);        // band
				box(vc, p, u0, s, -t - OUT, u1, s + 3 / 16f, -t, iron, iron, 0xff, light);      // back band
				float m = (u0 + u1) / 2;
				// The stud is 1/16 square and stands a further OUT off the band. Shade 230 darkens
				// it.
				box(vc, p, m - 1 / 32f, s + OUT, t + OUT, m + 1 / 32f, s + 2 * OUT, t + 2 * OUT, iron, iron, 230, light); // stud
				box(vc, p, m - 1 / 32f, s + OUT, -t - 2 * OUT, m + 1 / 32f, s + 2 * OUT, -t - OUT, iron, iron, 230, light); // back stud
			}
			for (int g = 0; g + 1 < STRAPS.length; g++)
				for (int row = 1; row <= 2; row++) { // rivets between straps
					// Two rivet rows split the gap from one strap's top to the next strap at
					// thirds. Between 0.75 and 3.5 they fall near 1.79 and 2.65.
					float y = STRAPS[g] + 3 / 16f + (STRAPS[g + 1] - STRAPS[g] - 3 / 16f) * row / 3;
					if (y + 0.1f > top - 0.2f) continue;
					float m = (u0 + u1) / 2;
					box(vc, p, m - 1 / 32f, y - 1 / 32f, t, m + 1 / 32f, y + 1 / 32f, t + OUT, iron, iron, 200, light);
					box(vc, p, m - 1 / 32f, y - 1 / 32f, -t - OUT, m + 1 / 32f, y + 1 / 32f, -t, iron, iron, 200, light);
				}
			// iron cap along the strip's top, and a riser where the next strip stands taller
			box(vc, p, u0, top - 2 * OUT, -t - OUT, u1, top, t + OUT, iron, iron, 0xff, light);
			// The rim only rises toward the meeting edge. A riser is drawn only where the next
			// strip, sampled at the same middle the loop will use, stands higher.
			if (k + 1 < strips) {
				float next = top(w, h, (u1 + Math.min(w, u1 + STEP)) / 2);
				if (next > top)
					box(vc, p, u1 - OUT, top, -t - OUT, u1 + OUT, next, t + OUT, iron, iron, 0xff, light);
			}
		}

		// Iron stiles at the hinge and meeting edges, with hinge bosses at each strap.
		float hingeTop = top(w, h, 0.25f), meetTop = top(w, h, w - 0.25f);
		// The hinge stile reaches the rim of the first strip, sampled at 0.25. The meeting stile
		// reaches the rim of the last strip.
		box(vc, p, -OUT, 0, -t - OUT, 3 / 16f, hingeTop, t + OUT, iron, iron, 0xff, light); // hinge stile
		for (float s : STRAPS) { // hinge bosses
			// A boss is dropped when its strap lies within half a block of the stile's top. Bosses
			// stand 2*OUT proud of each face, past the stile.
			if (s + STEP > hingeTop) continue;
			box(vc, p, -3 / 16f, s - 2 * OUT, -t - 2 * OUT, 3 / 16f, s + 5 * OUT, t + 2 * OUT, iron, iron, 0xff, light);
		}
		box(vc, p, w - 3 / 16f, 0, -t - OUT, w + OUT, meetTop, t + OUT, iron, iron, 0xff, light); // meeting stile

		pose.popPose();
	}

	/** Height of the leaf rim at position {@code u} along the leaf, stepped in half blocks. */
	private static float top(float w, float h, float u) {
		// The rim follows a quarter circle of radius w: full height h at the meeting edge, down by
		// w at the hinge, rounded to half blocks. With w = 4 and h = 10 it gives 7.5 at u = 0.25
		// and 10 at u = 3.75.
		double o = Math.max(0, w - u);
		double drop = w - Math.sqrt(Math.max(0, w * w - o * o));
		return (float) (h - Math.round(drop * 2) / 2.0);
	}

	/** Axis-aligned box: {@code face} sprite on the ±z faces, {@code side} sprite on the rest. */
	private static void box(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float z0,
			float x1, float y1, float z1, TextureAtlasSprite face, TextureAtlasSprite side,
			int shade, int light) {
		// The 1e-4 puts a coordinate just under a whole number into the block above, so UVs start
		// from 0 in the block the box begins in. v is flipped so the sprite's top meets the box's
		// top.
		float bx = (float) Math.floor(x0 + 1e-4), by = (float) Math.floor(y0 + 1e-4);
		float ua = x0 - bx, ub = x1 - bx; // UVs measured from the block's own walls
		float va = 1 - (y1 - by), vb = 1 - (y0 - by);
		// Depth is mapped from the sprite's edge and capped at one block.
		float za = 0, zb = Math.min(1, z1 - z0);
		quad(vc, p, face, shade, light, 0, 0, 1,       new float[]{x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1}, ua, ub, va, vb);
		quad(vc, p, face, shade, light, 0, 0, -1,      new float[]{x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0}, ua, ub, va, vb);
		quad(vc, p, side, shade, light, 1, 0, 0,       new float[]{x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1}, za, zb, va, vb);
		quad(vc, p, side, shade, light, -1, 0, 0,      new float[]{x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0}, za, zb, va, vb);
		quad(vc, p, side, shade, light, 0, 1, 0,       new float[]{x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0}, ua, ub, za, zb);
		quad(vc, p, side, shade, light, 0, -1, 0,      new float[]{x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1}, ua, ub, za, zb);
	}

	/** One textured quad with normal {@code (nx, ny, nz)}; UVs are fractions of the sprite. */
	private static void quad(VertexConsumer vc, PoseStack.Pose p, TextureAtlasSprite s,
			int shade, int light, float nx, float ny, float nz,
			float[] v, float u0, float u1, float v0, float v1) {
		// lerp clamps UVs to 0..1, so a box crossing a block wall stretches the edge texel instead
		// of reading a neighbouring sprite in the atlas.
		float su0 = lerp(s.getU0(), s.getU1(), u0), su1 = lerp(s.getU0(), s.getU1(), u1);
		float sv0 = lerp(s.getV0(), s.getV1(), v0), sv1 = lerp(s.getV0(), s.getV1(), v1);
		// Vertices go bottom-left, bottom-right, top-right, top-left as seen from outside, so the
		// two lower corners take sv1.
		float[][] uv = {{su0, sv1}, {su1, sv1}, {su1, sv0}, {su0, sv0}};
		for (int i = 0; i < 4; i++)
			vc.addVertex(p, v[i * 3], v[i * 3 + 1], v[i * 3 + 2])
					.setColor(shade, shade, shade, 0xff)
					.setUv(uv[i][0], uv[i][1])
					.setOverlay(OverlayTexture.NO_OVERLAY)
					.setLight(light)
					.setNormal(p, nx, ny, nz);
	}

	private static float lerp(float a, float b, float t) {
		return a + (b - a) * Math.max(0, Math.min(1, t));
	}

	@Override
	public AABB getRenderBoundingBox(KingdomGateBlockEntity gate) {
		// The leaf can swing to any side of its hinge and reach w from it, so the box is widened
		// by width + 1 and raised by height.
		return new AABB(gate.getBlockPos()).inflate(gate.width + 1, 0, gate.width + 1)
				.expandTowards(0, gate.height, 0);
	}

	@Override
	public boolean shouldRenderOffScreen(KingdomGateBlockEntity gate) {
		// The leaf reaches well past its own block, so it is drawn even when that block is off
		// screen.
		return true;
	}

	/**
	 * The leaf is drawn up to 128 blocks away.
	 */
	public int getViewDistance() {
		return 128;
	}
}
