// Stand-in for net.minecraft.world.Containers of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Spilling containers into the world as item entities. */
public final class Containers {
    private Containers() {
    }

    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
        }
    }

    /** Spills a container where an entity stands, as a dummy's pockets on death. */
    public static void dropContents(Level level, net.minecraft.world.entity.Entity entity, Container container) {
        dropContents(level, entity.blockPosition(), container);
    }

    public static void dropContents(Level level, BlockPos pos, net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> items) {
        for (var s : items) dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), s);
    }

    /** When a container block is replaced by another block, its items fall out. */
    public static void dropContentsOnDestroy(BlockState state, BlockState newState, Level level, BlockPos pos) {
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof Container container) {
                dropContents(level, pos, container);
            }
        }
    }

    /** Drops the whole stack at the spot (the stand-in does not split it), with a little random motion. */
    public static void dropItemStack(Level level, double x, double y, double z, net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty()) return;
        ItemEntity drop = new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, stack.copyAndClear());
        drop.setDeltaMovement(level.random.nextGaussian() * 0.05, level.random.nextGaussian() * 0.05 + 0.2,
                level.random.nextGaussian() * 0.05);
        level.addFreshEntity(drop);
    }
}
