// Stand-in for net.minecraft.client.model.ArmedModel of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

/** A model with arms that hold items. */
public interface ArmedModel {
    void translateToHand(HumanoidArm side, PoseStack poseStack);
}
