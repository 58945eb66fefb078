// Stand-in for net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

/** A stroll that picks dry spots. */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public static final float PROBABILITY = 0.001F;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override
    protected boolean accepts(BlockPos pos) {
        return mob.level().getFluidState(pos).isEmpty();
    }
}
