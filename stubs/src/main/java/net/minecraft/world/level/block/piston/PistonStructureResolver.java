// Stand-in for net.minecraft.world.level.block.piston.PistonStructureResolver of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/**
 * Works out which blocks a piston moves and which it breaks. The stand-in follows the one line in
 * front of the head (no sticky blocks dragging their neighbours along).
 */
public class PistonStructureResolver {
    /** The most blocks one piston can push. */
    public static final int MAX_PUSH_DEPTH = 12;

    private final Level level;
    private final BlockPos pistonPos;
    private final boolean extending;
    private final BlockPos startPos;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.extending = extending;
        if (extending) {
            this.pushDirection = pistonDirection;
            this.startPos = pistonPos.relative(pistonDirection);
        } else {
            // A retracting sticky piston pulls the block two in front of its base back toward it.
            this.pushDirection = pistonDirection.getOpposite();
            this.startPos = pistonPos.relative(pistonDirection, 2);
        }
    }

    /** Fills the lists; false when the move is blocked. */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = startPos;
        while (true) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) return true;
            if (!pushable(state, pos)) {
                // Only a push breaks a fragile block in its way.
                if (extending && state.getPistonPushReaction() == PushReaction.DESTROY) {
                    toDestroy.add(pos);
                    return true;
                }
                return false;
            }
            if (toPush.size() >= MAX_PUSH_DEPTH) return false;
            toPush.add(pos);
            // A pull takes one block only.
            if (!extending) return true;
            pos = pos.relative(pushDirection);
        }
    }

    private boolean pushable(BlockState state, BlockPos pos) {
        if (level.isOutsideBuildHeight(pos) || pos.equals(pistonPos) || state.hasBlockEntity()) return false;
        PushReaction reaction = state.getPistonPushReaction();
        return reaction != PushReaction.BLOCK && reaction != PushReaction.DESTROY
                && !(reaction == PushReaction.PUSH_ONLY && !extending);
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }

    public Direction getPushDirection() {
        return pushDirection;
    }
}
