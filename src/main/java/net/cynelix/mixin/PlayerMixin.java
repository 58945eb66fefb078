package net.cynelix.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.cynelix.profile.Race;
import net.cynelix.profile.RaceTraits;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerMixin {

    /** Tallest crouching hitbox allowed, in blocks. */
    private static final float MAX_CROUCH = 1.95f;

    /** Winged races can start fall flying as if they wore an elytra. */
    @ModifyExpressionValue(method = "tryToStartFallFlying",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;canElytraFly(Lnet/minecraft/world/entity/LivingEntity;)Z"))
    private boolean onepiece$wingsGlide(boolean canFly) {
        // The race null check comes first; && binds tighter than ||.
        return canFly || RaceTraits.race((Player) (Object) this) != null
                && RaceTraits.winged(RaceTraits.race((Player) (Object) this));
    }

    /**
     * Long-Leg players get a taller standing and crouching hitbox; the crouching hitbox, after
     * the entity scale, is capped at {@link #MAX_CROUCH}.
     */
    @Inject(method = "getDefaultDimensions", at = @At("RETURN"), cancellable = true)
    private void onepiece$raceDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        Player self = (Player) (Object) this;
        EntityDimensions d = cir.getReturnValue();
        if ((pose == Pose.STANDING || pose == Pose.CROUCHING) && RaceTraits.race(self) == Race.LONG_LEG) {
            // Adds 0.52734375 blocks of height, width unchanged: standing 1.8 becomes about 2.33,
            // crouching 1.5 about 2.03.
            d = d.scale(1f, (d.height() + 0.527343750F - 0f) / d.height());
        }
        if (pose == Pose.CROUCHING) {
            // The cap compares the scaled height, so a scale of 1.2 on 1.8 (2.16) is scaled down
            // to 1.95.
            float height = d.height() * self.getScale();
            if (height > MAX_CROUCH) d = d.scale(1f, MAX_CROUCH / height);
        }
        // scale() returns a new object, so an unchanged reference means vanilla's value stands.
        if (d != cir.getReturnValue()) cir.setReturnValue(d);
    }
}
