package net.cynelix.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.CubeMap;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.cynelix.client.PanoramaWater;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/** Draws the title panorama's faces with the water shader. */
@Mixin(CubeMap.class)
public abstract class CubeMapMixin {

    @Unique private ShaderInstance onepiece$base;
    @Unique private ShaderInstance onepiece$set;

    /**
     * Each face is bound before its draw; the water shader then takes over that draw, with the
     * face's water mask in the second sampler. Without the shader the face is drawn as usual.
     */
    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderTexture(ILnet/minecraft/resources/ResourceLocation;)V"))
    private void onepiece$water(int slot, ResourceLocation face, Operation<Void> original) {
        original.call(slot, face);
        ShaderInstance current = RenderSystem.getShader();
        if (current != onepiece$set) onepiece$base = current;
        ShaderInstance water = PanoramaWater.shaderFor(face);
        if (water == null) {
            if (onepiece$set != null && current == onepiece$set) {
                ShaderInstance base = onepiece$base;
                RenderSystem.setShader(() -> base);
            }
            onepiece$set = null;
            return;
        }
        RenderSystem.setShader(() -> water);
        onepiece$set = water;
        RenderSystem.setShaderTexture(1, PanoramaWater.maskFor(face));
    }
}
