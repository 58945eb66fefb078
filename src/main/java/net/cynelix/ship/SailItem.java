package net.cynelix.ship;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A sail item. Clicking the flat face of a placed sail extends the sheet
 * sideways or up/down toward the part of the face that was hit.
 */
public class SailItem extends BlockItem {
    public SailItem(Block block, Item.Properties props) {
        super(block, props);
    }

    @Override
    @Nullable
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext ctx) {
        // The clicked position is the space in front of the hit face, so its opposite neighbour is
        // the block actually hit.
        BlockPos clicked = ctx.getClickedPos().relative(ctx.getClickedFace().getOpposite());
        BlockState sail = ctx.getLevel().getBlockState(clicked);
        if (!(sail.getBlock() instanceof SailBlock)) return ctx;
        Direction facing = sail.getValue(SailBlock.FACING);
        // Only clicks on the sail's flat front or back are redirected.
        if (ctx.getClickedFace().getAxis() != facing.getAxis()) return ctx;

        // Step toward whichever edge of the face the hit lies closest to.
        Direction right = facing.getClockWise();
        Vec3 hit = ctx.getClickLocation().subtract(Vec3.atCenterOf(clicked));
        double across = hit.x * right.getStepX() + hit.z * right.getStepZ();
        double up = hit.y;
        // Hit offsets run from -0.5 to 0.5 around the centre, and ties go sideways. Example:
        // across 0.3 and up -0.4 give DOWN.
        Direction toward = Math.abs(across) >= Math.abs(up)
                ? (across >= 0 ? right : right.getOpposite())
                : (up >= 0 ? Direction.UP : Direction.DOWN);

        BlockPos target = clicked.relative(toward);
        // If the target is blocked, the sail is placed normally in front of the face.
        if (!ctx.getLevel().getBlockState(target).canBeReplaced()) return ctx;
        // With toward as the clicked face, the block behind target is the clicked sail, so
        // SailBlock.chooseFacing copies its facing.
        return BlockPlaceContext.at(ctx, target, toward);
    }
}
