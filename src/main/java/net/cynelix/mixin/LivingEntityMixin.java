package net.cynelix.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;
import net.cynelix.ship.ShipPhysics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /** The walk animation of an entity on a moving deck follows only its own steps, not the ship's. */
    @WrapOperation(method = "calculateEntityAnimation", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;updateWalkAnimation(F)V"))
    private void onepiece$deckStride(LivingEntity entity, float stride, Operation<Void> original) {
        original.call(entity, ShipPhysics.strideOnDeck(entity, stride));
    }
}
