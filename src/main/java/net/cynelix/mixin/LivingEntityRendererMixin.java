/*
 * Wraps the model's setupAnim call inside LivingEntityRenderer.render so that CannonClient.pose
 * runs straight after it. It runs only for player models drawing a living entity; any other model
 * or entity gets the plain animation call. The pose is applied last, after the usual limb and head
 * animation.
 */
package net.cynelix.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.cynelix.client.CannonClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Poses a seated gunner's arms on the cannon. */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {

    /**
     * The model's own setupAnim runs first, so the gunner pose is not overwritten before the model
     * is drawn.
     */
    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/model/EntityModel;setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V"))
    private void onepiece$gunnerArms(EntityModel<?> model, Entity entity, float limbSwing, float limbSwingAmount,
                                     float ageInTicks, float netHeadYaw, float headPitch, Operation<Void> original) {
        original.call(model, entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Both pattern checks are needed because the wrapped call gives only the generic
        // EntityModel and Entity types, while CannonClient.pose takes a PlayerModel and a
        // LivingEntity.
        if (model instanceof PlayerModel<?> player && entity instanceof LivingEntity living) CannonClient.pose(player, living);
    }
}
