package net.cynelix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.cynelix.block.WindmillHubBlock;
import net.cynelix.block.WindmillHubBlockEntity;

import org.joml.Quaternionf;

/**
 * Spins the whole mill — the hub's own block model plus every part
 * block — around the facing axis. Each part renders at its fixed
 * offset relative to the hub, so the mill turns as one rigid body.
 */
public class WindmillHubRenderer implements BlockEntityRenderer<WindmillHubBlockEntity> {
    private final BlockRenderDispatcher blocks;

    public WindmillHubRenderer(BlockEntityRendererProvider.Context ctx) {
        this.blocks = ctx.getBlockRenderDispatcher();
    }

    @Override
    public void render(WindmillHubBlockEntity hub, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // While the hub is not spinning, this renderer draws nothing.
        if (!hub.spinning) {
            return;
        }

        Direction facing = hub.getBlockState().getValue(WindmillHubBlock.FACING);
        float degrees = hub.prevAngle + (hub.angle - hub.prevAngle) * partialTick;
        // sample lighting one block out in front of the hub
        int lit = hub.getLevel() == null ? light : LevelRenderer.getLightColor(
                hub.getLevel(), hub.getBlockPos().relative(facing));

        pose.pushPose();
        // The pivot is the hub centre. Each draw() shifts back by 0.5, so blocks render from their
        // corner.
        pose.translate(0.5, 0.5, 0.5);
        // rotate so the picture turns about the facing axis
        pose.mulPose(new Quaternionf().rotationAxis(
                (float) Math.toRadians(-degrees), facing.getStepX(), 0, facing.getStepZ()));

        // The hub itself is drawn with SPINNING set to false.
        draw(pose, buffers, hub.getBlockState()
                .setValue(WindmillHubBlock.SPINNING, false), 0, 0, 0, lit);
        for (WindmillHubBlockEntity.Part part : hub.parts) {
            draw(pose, buffers, part.state(), part.offset().getX(),
                    part.offset().getY(), part.offset().getZ(), lit);
        }
        pose.popPose();
    }

    private void draw(PoseStack pose, MultiBufferSource buffers, BlockState state,
                      int dx, int dy, int dz, int light) {
        pose.pushPose();
        pose.translate(dx - 0.5, dy - 0.5, dz - 0.5);
        blocks.renderSingleBlock(state, pose, buffers, light,
                OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(WindmillHubBlockEntity hub) {
        // Covers the swept radius plus one block, and never less than 2 blocks.
        return new AABB(hub.getBlockPos()).inflate(Math.max(2.0, hub.sweep() + 1.0));
    }

    @Override
    public boolean shouldRenderOffScreen(WindmillHubBlockEntity hub) {
        return true;       // the parts sweep well beyond the hub block
    }

    public int getViewDistance() {
        // Block distance, wider than the usual default, so large mills stay visible.
        return 128;
    }
}
