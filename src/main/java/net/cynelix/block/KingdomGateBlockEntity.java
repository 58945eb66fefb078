package net.cynelix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What KingdomGateRenderer needs to draw a leaf: how far it stands open from shut, in degrees, and
 * its size in blocks. They match the leaf the part blocks are cut from.
 */
public class KingdomGateBlockEntity extends BlockEntity {

    public float angle = KingdomGatePartBlock.ANGLE;
    public float width = KingdomGatePartBlock.WIDTH;
    public float height = KingdomGatePartBlock.HEIGHT;

    public KingdomGateBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.KINGDOM_GATE_ENTITY.get(), pos, state);
    }
}
