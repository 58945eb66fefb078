/*
 * Overrides the title-screen splash. After getSplash computes its vanilla result, the hook
 * discards it and returns a new SplashRenderer holding one quote from ONEPIECE_SPLASHES, picked
 * uniformly at random.
 */
package net.cynelix.mixin;

import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.resources.SplashManager;
import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Replaces the splash text with a random One Piece quote. */
@Mixin(SplashManager.class)
public abstract class SplashManagerMixin {

    private static final String[] ONEPIECE_SPLASHES = {
        "I'm gonna be King of the Pirates!", "Shishishi!", "Yohohoho!",
        "SUPER!", "Set sail!", "Meat!", "Gum-Gum Pistol!",
        "To the Grand Line!", "The One Piece is real!", "Binks' Sake!",
        "Join my crew!", "Inherited will!", "Nothing happened.",
        "Straw Hats ahead!", "Laugh Tale awaits!", "Don't you dare lose!",
        "Haki!", "A pirate's freedom!", "Sea Kings below!",
        "Follow the Log Pose!", "Hoist the Jolly Roger!"
    };

    /**
     * A separate random source, so picking quotes leaves other random sequences untouched.
     */
    private static final RandomSource ONEPIECE_RANDOM = RandomSource.create();

    @Inject(method = "getSplash", at = @At("RETURN"), cancellable = true)
    private void onepiece$splash(CallbackInfoReturnable<SplashRenderer> cir) {
        // nextInt(length) yields 0 to length-1, so the index always stays in bounds and entries
        // can be added or removed without other changes.
        cir.setReturnValue(new SplashRenderer(ONEPIECE_SPLASHES[ONEPIECE_RANDOM.nextInt(ONEPIECE_SPLASHES.length)]));
    }
}
