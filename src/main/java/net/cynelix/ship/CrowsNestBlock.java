package net.cynelix.ship;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * The middle block of a crow's nest, where the mast comes through the floor. Placing it lays
 * a square platform of parts around it, {@link #radius} blocks each way, railed along the outer
 * edge and with an open hatch beside the mast on the placer's side.
 *
 * <p>The middle block is the one that drops; breaking it or any part takes down the whole nest.
 */
public class CrowsNestBlock extends Block {
    /** The widest nest there is: grand, seven blocks across. */
    private static final int MAX_RADIUS = 3;

    /** The floor slab and the mast through it, as thick as a sail post. */
    private static final VoxelShape SHAPE = Shapes.or(box(0, 0, 0, 16, 2, 16), box(5, 0, 5, 11, 16, 11));

    private final int radius;
    private final DeferredBlock<CrowsNestPartBlock> part;

    /** @param radius 1 small, 2 large, 3 grand */
    public CrowsNestBlock(int radius, DeferredBlock<CrowsNestPartBlock> part, BlockBehaviour.Properties properties) {
        super(properties);
        this.radius = radius;
        this.part = part;
    }

    public int radius() {
        return radius;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The whole platform needs room, else nothing is placed.
        BlockPos center = context.getClickedPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx == 0 && dz == 0) continue;
                if (!context.getLevel().getBlockState(center.offset(dx, 0, dz)).canBeReplaced()) return null;
            }
        }
        return defaultBlockState();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide) return;
        // The hatch opens toward the placer, who climbs the mast from that side. Its FACING
        // points away from the mast, so the block behind it is this one.
        Direction hatch = placer != null ? placer.getDirection().getOpposite() : Direction.NORTH;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx == 0 && dz == 0) continue;
                // Rails run only along the outer edge of the square.
                BlockState s = part.get().defaultBlockState()
                        .setValue(CrowsNestPartBlock.WEST, dx == -radius)
                        .setValue(CrowsNestPartBlock.EAST, dx == radius)
                        .setValue(CrowsNestPartBlock.NORTH, dz == -radius)
                        .setValue(CrowsNestPartBlock.SOUTH, dz == radius)
                        .setValue(CrowsNestPartBlock.HOLE, dx == hatch.getStepX() && dz == hatch.getStepZ())
                        .setValue(CrowsNestPartBlock.FACING, hatch);
                level.setBlock(pos.offset(dx, 0, dz), s, Block.UPDATE_ALL);
            }
        }
    }

    /**
     * The middle of the nest a part at {@code pos} belongs to: the nearby crow's nest whose
     * square covers it, or {@code null} when there is none.
     */
    @Nullable
    public static BlockPos middleOf(BlockGetter level, BlockPos pos) {
        for (int dx = -MAX_RADIUS; dx <= MAX_RADIUS; dx++) {
            for (int dz = -MAX_RADIUS; dz <= MAX_RADIUS; dz++) {
                BlockPos p = pos.offset(dx, 0, dz);
                // Platforms never overlap, so at most one nest covers the spot.
                if (level.getBlockState(p).getBlock() instanceof CrowsNestBlock nest
                        && Math.abs(dx) <= nest.radius() && Math.abs(dz) <= nest.radius()) return p;
            }
        }
        return null;
    }

    /** Removes the parts around a middle block, leaving the middle block itself. */
    public static void dismantle(Level level, BlockPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos p = center.offset(dx, 0, dz);
                // Parts have no loot table, so removing them drops nothing.
                if (level.getBlockState(p).getBlock() instanceof CrowsNestPartBlock) level.removeBlock(p, false);
            }
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide) dismantle(level, pos, radius);
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public void wasExploded(Level level, BlockPos pos, Explosion explosion) {
        dismantle(level, pos, radius);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Lets skylight pass straight through, like the parts. */
    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }
}
