/*
 * Renders a flag block as cloth that moves over time when its WAVING state is true, using the
 * block's own sprite from the block atlas. Each frame it computes 17 edge points along the cloth
 * from game time and a per-position phase, then emits two quads per strip, one for each side. The
 * pose is rotated by the block's facing around the block centre, so the cloth geometry is written
 * in one fixed frame.
 */
package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.cynelix.block.FlagBlock;
import net.cynelix.block.FlagBlockEntity;

/**
 * Draws a waving flag: the block's sprite stretched over a two-sided cloth of
 * 16 vertical strips, each displaced along z by travelling sines. The phase is
 * keyed off the block position so neighbouring flags don't flap in sync.
 */
public class FlagWaveRenderer implements BlockEntityRenderer<FlagBlockEntity> {

    private static final int STRIPS = 16;
    /** Cloth extents in block units, before rotating by the block facing. */
    private static final float X0 = -0.375f, X1 = 1.375f, Y0 = -0.125f, Y1 = 1.125f, Z = 0.5f;
    /** Fraction of the sprite used horizontally and vertically. */
    private static final float U_PART = 0.875f, V_PART = 0.625f;

    public FlagWaveRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(FlagBlockEntity flag, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        BlockState state = flag.getBlockState();
        // Skips drawing unless the block is a FlagBlock whose WAVING property is true and the
        // entity has a level for game time.
        if (!(state.getBlock() instanceof FlagBlock flagBlock
                && state.getValue(FlagBlock.WAVING)
                && flag.getLevel() != null)) {
            return;
        }
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(flagBlock.texture());
        VertexConsumer vc = buffers.getBuffer(Sheets.cutoutBlockSheet());

        float time = flag.getLevel().getGameTime() + partialTick;
        // Keeps the low 10 bits of the position hash and scales them to 0..2π; 512 gives about
        // 3.145 radians.
        float phase = (flag.getBlockPos().hashCode() & 0x3FF) / 1023f * 6.2831855f;

        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        // Rotates about the block centre, which is why the pose is translated to 0.5, 0.5 and
        // back.
        pose.mulPose(Axis.YP.rotationDegrees(180f - state.getValue(FlagBlock.FACING).toYRot()));
        pose.translate(-0.5, 0, -0.5);

        float[] xs = new float[STRIPS + 1];
        float[] zs = new float[STRIPS + 1];
        for (int i = 0; i <= STRIPS; i++) {
            float f = i / (float) STRIPS; // 0 at the mast edge, 1 at the tip
            // Two sines of different speed and wavelength; the f terms shift phase along the cloth
            // so the wave travels toward the tip.
            float wave = Mth.sin(time * 0.22f + phase - f * 5.5f)
                    + 0.35f * Mth.sin(time * 0.37f + phase * 1.7f - f * 9f);
            // Displacement grows with f, so the mast edge stays at z = 0.5 and the tip moves at
            // most 0.13 × 1.35 ≈ 0.18.
            zs[i] = Z + 0.13f * f * wave;
            // Pulls the tip in slightly: at f = 1, x is -0.375 + 1.75 × 0.96 = 1.305 instead of
            // 1.375. The derivative 1 - 0.08f stays positive, so xs keeps increasing.
            xs[i] = X0 + (X1 - X0) * f * (1f - 0.04f * f);
        }

        float u0 = sprite.getU0();
        float du = (sprite.getU1() - u0) * U_PART;
        float v0 = sprite.getV0();
        // V runs from v0 at the top edge Y1 to vRow at the bottom edge Y0.
        float vRow = v0 + (sprite.getV1() - v0) * V_PART;

        PoseStack.Pose p = pose.last();
        for (int i = 0; i < STRIPS; i++) {
            float ua = u0 + du * i / STRIPS, ub = u0 + du * (i + 1) / STRIPS;
            // Two-sided: one quad per face, opposite windings, opposite normals.
            float sx = xs[i + 1] - xs[i], sz = zs[i + 1] - zs[i];
            float len = Mth.sqrt(sx * sx + sz * sz);
            // Normal is the strip's direction turned 90° in the xz plane; len is never 0 because
            // consecutive xs always differ.
            float nx = -sz / len, nz = sx / len;
            vertex(vc, p, xs[i], Y0, zs[i], ua, vRow, nx, nz, light);
            vertex(vc, p, xs[i + 1], Y0, zs[i + 1], ub, vRow, nx, nz, light);
            vertex(vc, p, xs[i + 1], Y1, zs[i + 1], ub, v0, nx, nz, light);
            vertex(vc, p, xs[i], Y1, zs[i], ua, v0, nx, nz, light);
            vertex(vc, p, xs[i], Y1, zs[i], ua, v0, -nx, -nz, light);
            vertex(vc, p, xs[i + 1], Y1, zs[i + 1], ub, v0, -nx, -nz, light);
            vertex(vc, p, xs[i + 1], Y0, zs[i + 1], ub, vRow, -nx, -nz, light);
            vertex(vc, p, xs[i], Y0, zs[i], ua, vRow, -nx, -nz, light);
        }
        pose.popPose();
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y, float z,
                               float u, float v, float nx, float nz, int light) {
        vc.addVertex(p, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(p, nx, 0f, nz);
    }

    @Override
    public AABB getRenderBoundingBox(FlagBlockEntity flag) {
        // Enlarged by 2 because the cloth runs past the block on the x axis before rotation, so
        // tight bounds would cull a visible flag.
        return new AABB(flag.getBlockPos()).inflate(2);
    }
}
