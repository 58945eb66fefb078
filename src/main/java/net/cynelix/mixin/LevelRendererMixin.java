/*
 * Changes the team colour that the level renderer reads for an entity's glowing outline. Entities
 * marked by IntruderView or hunted according to RaceClient get IntruderView.RED, and every other
 * entity keeps the colour its own getTeamColor call returns.
 */
package net.cynelix.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.entity.Entity;
import net.cynelix.client.RaceClient;
import net.cynelix.ship.IntruderView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {

    /** Enemies aboard the ship and the Three-Eye's hunters glow in the marked colour. */
    @WrapOperation(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;getTeamColor()I"))
    private int onepiece$markedColour(Entity entity, Operation<Integer> original) {
        // For marked or hunted entities the original getTeamColor call is skipped.
        return IntruderView.marked(entity) || RaceClient.hunting(entity) ? IntruderView.RED : original.call(entity);
    }
}
