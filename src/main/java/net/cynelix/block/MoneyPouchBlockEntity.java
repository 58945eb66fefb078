package net.cynelix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block entity with no data or logic of its own, bound to ModBlocks.MONEY_POUCH_ENTITY.
 */
public class MoneyPouchBlockEntity extends BlockEntity {

    public MoneyPouchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.MONEY_POUCH_ENTITY.get(), pos, state);
    }
}
