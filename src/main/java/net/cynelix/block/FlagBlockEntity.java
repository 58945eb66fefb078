/*
 * A block entity with no fields, bound to the FLAG_ENTITY type, which FlagBlock creates for each
 * flag.
 */
package net.cynelix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FlagBlockEntity extends BlockEntity {

    public FlagBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.FLAG_ENTITY.get(), pos, state);
    }
}
