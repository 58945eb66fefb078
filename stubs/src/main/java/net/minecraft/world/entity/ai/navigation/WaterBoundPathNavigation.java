// Stand-in for net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Paths for swimmers: straight lines through water in any direction, ending where the water does. */
public class WaterBoundPathNavigation extends PathNavigation {
    public WaterBoundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean free() {
        return true;
    }

    @Override
    protected BlockPos stepAt(int x, int fromY, int z) {
        BlockPos at = new BlockPos(x, fromY, z);
        return level.getFluidState(at).is(FluidTags.WATER) ? at : null;
    }
}
