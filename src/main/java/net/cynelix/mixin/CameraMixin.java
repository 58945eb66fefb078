package net.cynelix.mixin;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import net.cynelix.client.CannonClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Moves the first-person camera to the cannon gunner view. setup() runs every frame with the
 * partial tick, so the position is overridden at TAIL.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    protected abstract void setPosition(Vec3 position);

    /**
     * TAIL runs after vanilla set the position, so this one wins each frame.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void onepiece$gunnerView(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick, CallbackInfo ci) {
        if (detached) return; // third person keeps the vanilla camera
        Vec3 at = CannonClient.gunnerView(entity, partialTick);
        // Null means no gunner view this frame; only position changes, rotation stays vanilla.
        if (at != null) setPosition(at);
    }
}
