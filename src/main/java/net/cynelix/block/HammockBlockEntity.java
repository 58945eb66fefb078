package net.cynelix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds no data of its own; it exists so HammockRenderer can draw the hammock.
 */
public class HammockBlockEntity extends BlockEntity {

    public HammockBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.HAMMOCK_ENTITY.get(), pos, state);
    }
}
