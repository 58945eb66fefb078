// Stand-in for net.minecraft.world.entity.ai.control.FlyingMoveControl of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Flies a mob straight at the wanted position, gravity off, at its flying speed (its movement
 * speed while on the ground) times the speed modifier, turning at most maxTurn degrees a tick.
 * With nothing wanted it hovers if it may, and otherwise lets gravity take it down.
 */
public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            mob.setNoGravity(true);
            Vec3 to = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
            double d = to.length();
            if (d < 1.0E-4) {
                mob.setDeltaMovement(Vec3.ZERO);
                return;
            }
            float yaw = (float) (Math.atan2(to.z, to.x) * (180F / Math.PI)) - 90.0F;
            mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
            double speed = speedModifier * mob.getAttributeValue(mob.onGround() ? Attributes.MOVEMENT_SPEED : Attributes.FLYING_SPEED);
            double flat = Math.sqrt(to.x * to.x + to.z * to.z);
            float pitch = (float) -(Math.atan2(to.y, flat) * (180F / Math.PI));
            mob.setXRot(rotlerp(mob.getXRot(), pitch, maxTurn));
            mob.setDeltaMovement(to.scale(Math.min(speed, d) / d));
        } else {
            if (!hoversInPlace) mob.setNoGravity(false);
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            if (hoversInPlace) {
                Vec3 v = mob.getDeltaMovement();
                mob.setDeltaMovement(v.x * 0.5, 0.0, v.z * 0.5);
            }
        }
    }
}
