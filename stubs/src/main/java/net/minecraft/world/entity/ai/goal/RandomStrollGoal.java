// Stand-in for net.minecraft.world.entity.ai.goal.RandomStrollGoal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/**
 * Now and then (one chance in the interval, checked every other tick) walks to a random spot up
 * to 10 blocks away, keeping inside the mob's restriction when it has one.
 */
public class RandomStrollGoal extends Goal {
    public static final int DEFAULT_INTERVAL = 120;
    protected final PathfinderMob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected final double speedModifier;
    protected int interval;
    protected boolean forceTrigger;
    private final boolean checkNoActionTime;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, DEFAULT_INTERVAL);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this(mob, speedModifier, interval, true);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval, boolean checkNoActionTime) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        this.checkNoActionTime = checkNoActionTime;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle()) return false;
        if (!forceTrigger && mob.getRandom().nextInt(reducedTickDelay(interval)) != 0) return false;
        Vec3 pos = getPosition();
        if (pos == null) return false;
        wantedX = pos.x;
        wantedY = pos.y;
        wantedZ = pos.z;
        forceTrigger = false;
        return true;
    }

    /** A random spot up to 10 blocks away and 7 up or down, or null after ten misses. */
    protected Vec3 getPosition() {
        return randomPos(10, 7);
    }

    protected Vec3 randomPos(int horizontal, int vertical) {
        for (int i = 0; i < 10; i++) {
            BlockPos p = BlockPos.containing(
                    mob.getX() + mob.getRandom().nextInt(2 * horizontal + 1) - horizontal,
                    mob.getY() + mob.getRandom().nextInt(2 * vertical + 1) - vertical,
                    mob.getZ() + mob.getRandom().nextInt(2 * horizontal + 1) - horizontal);
            if (mob.hasRestriction() && !mob.isWithinRestriction(p)) continue;
            if (!accepts(p)) continue;
            return Vec3.atBottomCenterOf(p);
        }
        return null;
    }

    /** Whether a picked spot will do; subclasses narrow it. */
    protected boolean accepts(BlockPos pos) {
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    public void trigger() {
        forceTrigger = true;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
