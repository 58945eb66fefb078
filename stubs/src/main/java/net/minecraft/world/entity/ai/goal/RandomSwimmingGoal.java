// Stand-in for net.minecraft.world.entity.ai.goal.RandomSwimmingGoal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;

/** A stroll for swimmers: a random spot in water up to 10 blocks away and 7 up or down. */
public class RandomSwimmingGoal extends RandomStrollGoal {
    public RandomSwimmingGoal(PathfinderMob mob, double speedModifier, int interval) {
        super(mob, speedModifier, interval);
    }

    @Override
    protected boolean accepts(BlockPos pos) {
        return mob.level().getFluidState(pos).is(FluidTags.WATER);
    }
}
