// Stand-in for net.minecraft.world.entity.ai.navigation.GroundPathNavigation of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Paths for walkers: each step stands on the ground, climbing one block or dropping up to three.
 * Closed doors count as open ground for a mob that can open them.
 */
public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors = true;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public boolean canOpenDoors() {
        return canOpenDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public boolean canPassDoors() {
        return canPassDoors;
    }

    private boolean passable(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof DoorBlock) {
            return canPassDoors && (canOpenDoors || state.getValue(DoorBlock.OPEN));
        }
        return state.getCollisionShape(level, pos).isEmpty();
    }

    private boolean room(BlockPos feet) {
        return passable(feet) && passable(feet.above());
    }

    @Override
    protected BlockPos stepAt(int x, int fromY, int z) {
        BlockPos same = new BlockPos(x, fromY, z);
        if (!room(same)) {
            BlockPos up = same.above();
            return room(up) ? up : null;
        }
        BlockPos feet = same;
        for (int drop = 0; drop < 3 && passable(feet.below()); drop++) {
            feet = feet.below();
        }
        return feet;
    }
}
