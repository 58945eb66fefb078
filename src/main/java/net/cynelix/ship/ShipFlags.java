/*
 * Finds a ship's wheel by searching breadth-first from a block through connected ship blocks, and
 * sets a flag string on each sail found by scanning out from a wheel. Both searches stop at the
 * Grand Line block limit.
 */
package net.cynelix.ship;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * Finds the wheel of the ship a block belongs to, and flies a flag from every sail of a ship.
 */
public final class ShipFlags {

    private ShipFlags() {
    }

    @Nullable
    public static ShipWheelBlockEntity wheelOf(ServerLevel level, BlockPos start) {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The start block is queued without a partOfShip check, so the search can begin from any
        // block.
        queue.add(start.immutable());
        seen.add(start.immutable());
        while (!queue.isEmpty() && seen.size() <= ShipLimits.GRAND_LINE_BLOCKS) {
            BlockPos p = queue.poll();
            if (level.getBlockEntity(p) instanceof ShipWheelBlockEntity wheel) return wheel;
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (!seen.contains(n) && !level.isOutsideBuildHeight(n) && level.isLoaded(n)) {
                    // Non-ship neighbours are also marked seen, so each is tested once, and they
                    // count toward the size cap in the loop condition.
                    seen.add(n);
                    if (ShipAssembler.partOfShip(level.getBlockState(n))) queue.add(n);
                }
            }
        }
        // Reached when the search exhausts or hits the cap without finding a wheel.
        return null;
    }

    public static void flyFrom(ServerLevel level, BlockPos wheel, String flag) {
        for (BlockPos p : ShipAssembler.scan(level, wheel, ShipLimits.GRAND_LINE_BLOCKS)) {
            if (level.getBlockEntity(p) instanceof SailBlockEntity sail) sail.setFlag(flag);
        }
    }

    static void resend(ServerLevel level, BlockPos pos) {
        // The old and new states are the same, so flag 2 only re-sends the block to clients.
        level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), 2);
    }
}
