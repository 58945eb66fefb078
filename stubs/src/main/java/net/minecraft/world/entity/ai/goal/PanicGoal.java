// Stand-in for net.minecraft.world.entity.ai.goal.PanicGoal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

/** After being hurt by a mob, or while burning or freezing, runs to random spots nearby. */
public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected double posX;
    protected double posY;
    protected double posZ;
    protected boolean isRunning;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return shouldPanic() && findRandomPosition();
    }

    protected boolean shouldPanic() {
        return mob.getLastHurtByMob() != null || mob.getTicksFrozen() > 0 || mob.isOnFire();
    }

    /** A spot up to 5 blocks away and 4 up or down. */
    protected boolean findRandomPosition() {
        for (int i = 0; i < 10; i++) {
            BlockPos p = BlockPos.containing(mob.getX() + mob.getRandom().nextInt(11) - 5,
                    mob.getY() + mob.getRandom().nextInt(9) - 4, mob.getZ() + mob.getRandom().nextInt(11) - 5);
            if (p.equals(mob.blockPosition())) continue;
            posX = p.getX() + 0.5;
            posY = p.getY();
            posZ = p.getZ() + 0.5;
            return true;
        }
        return false;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(posX, posY, posZ, speedModifier);
        isRunning = true;
    }

    @Override
    public void stop() {
        isRunning = false;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }
}
