// Stand-in for net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

/** Out of its restriction, a mob walks up to 16 blocks back toward the restriction's centre. */
public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private final double speedModifier;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isWithinRestriction()) return false;
        BlockPos center = mob.getRestrictCenter();
        double dx = center.getX() + 0.5 - mob.getX();
        double dz = center.getZ() + 0.5 - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0E-4) return false;
        // The game picks a random spot toward the centre, up to 16 blocks out and 7 up or down;
        // here the line is straight.
        double step = Math.min(16.0, dist);
        wantedX = mob.getX() + dx / dist * step;
        wantedY = center.getY();
        wantedZ = mob.getZ() + dz / dist * step;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }
}
