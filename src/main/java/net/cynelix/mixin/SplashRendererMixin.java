/*
 * Raises the title-screen splash text by replacing the float constant 69 in SplashRenderer.render
 * with 64.
 */
package net.cynelix.mixin;

import net.minecraft.client.gui.components.SplashRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** Moves the splash text up from y 69 to 64. */
@Mixin(SplashRenderer.class)
public abstract class SplashRendererMixin {

    /**
     * Every 69f literal in render is replaced, whatever value it had.
     */
    @ModifyConstant(method = "render", constant = @Constant(floatValue = 69f))
    private float onepiece$raise(float y) { return 64f; }
}
