// Stand-in for net.minecraft.client.renderer.block.ModelBlockRenderer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Writes a block model's faces into a buffer; the stand-in's models have no faces, so nothing is written. */
public class ModelBlockRenderer {
    public void tesselateBlock(BlockAndTintGetter level, BakedModel model, BlockState state, BlockPos pos,
                               PoseStack poseStack, VertexConsumer consumer, boolean checkSides, RandomSource random,
                               long seed, int packedOverlay, ModelData modelData, @Nullable RenderType renderType) {
    }

    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model,
                            float red, float green, float blue, int packedLight, int packedOverlay, ModelData modelData,
                            @Nullable RenderType renderType) {
    }
}
