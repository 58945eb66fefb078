// Stand-in for net.minecraft.world.entity.PathfinderMob of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A mob that walks by paths; the stroll goals use its liking for a spot. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** How much this mob likes to walk to a spot; higher is better. */
    public float getWalkTargetValue(BlockPos pos) {
        return 0.0F;
    }

    public boolean isPathFinding() {
        return !getNavigation().isDone();
    }
}
