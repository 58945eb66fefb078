// Stand-in for net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

/** A stroll for fliers: a random open-air spot, never in water, up to 10 blocks away and 7 up or down. */
public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    protected boolean accepts(BlockPos pos) {
        var level = mob.level();
        return super.accepts(pos) && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
