// Stand-in for net.minecraft.world.entity.decoration.HangingEntity of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A painting or item frame: it hangs on the block behind its own block position. */
public abstract class HangingEntity extends Entity {
    protected BlockPos pos;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos != null ? pos : blockPosition();
    }
}
