// Stand-in for net.minecraft.world.entity.ai.navigation.FlyingPathNavigation of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Paths for fliers: straight lines through open air in any direction, ending at the first solid block. */
public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors = true;

    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    @Override
    protected boolean free() {
        return true;
    }

    @Override
    protected BlockPos stepAt(int x, int fromY, int z) {
        BlockPos at = new BlockPos(x, fromY, z);
        return level.getBlockState(at).getCollisionShape(level, at).isEmpty() ? at : null;
    }
}
