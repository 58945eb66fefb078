// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Plans and follows a mob's path. The stand-in plans a straight line of block steps toward the
 * target, each step placed by {@link #stepAt}; the path ends early where a step cannot be placed,
 * and is then marked as not reaching the target. Following hands each node to the move control.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Where a step into this column lands, coming from height fromY, or null if it cannot be taken.
     */
    protected abstract BlockPos stepAt(int x, int fromY, int z);

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return canFloat;
    }

    public void setSpeedModifier(double speed) {
        speedModifier = speed;
    }

    public Path createPath(double x, double y, double z, int accuracy) {
        return createPath(BlockPos.containing(x, y, z), accuracy);
    }

    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

    public Path createPath(BlockPos target, int accuracy) {
        BlockPos start = mob.blockPosition();
        double range = (mob.getAttribute(Attributes.FOLLOW_RANGE) != null
                ? mob.getAttributeValue(Attributes.FOLLOW_RANGE) : 16.0) + 16.0;
        if (start.distSqr(target) > range * range) return null;
        List<Node> nodes = new ArrayList<>();
        int dx = target.getX() - start.getX();
        int dz = target.getZ() - start.getZ();
        int dy = target.getY() - start.getY();
        int steps = Math.max(Math.max(Math.abs(dx), Math.abs(dz)), free() ? Math.abs(dy) : 0);
        int y = start.getY();
        BlockPos last = start;
        boolean reached = true;
        for (int i = 1; i <= steps; i++) {
            int x = start.getX() + Math.round((float) dx * i / steps);
            int z = start.getZ() + Math.round((float) dz * i / steps);
            int fromY = free() ? start.getY() + Math.round((float) dy * i / steps) : y;
            BlockPos at = stepAt(x, fromY, z);
            if (at == null) {
                reached = false;
                break;
            }
            y = at.getY();
            last = at;
            nodes.add(new Node(at.getX(), at.getY(), at.getZ()));
        }
        if (reached && last.distManhattan(target) > Math.max(1, accuracy) + 1) reached = false;
        return new Path(nodes, target.immutable(), reached);
    }

    /** Whether paths run freely in three dimensions, as for swimmers, instead of along the ground. */
    protected boolean free() {
        return false;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    public boolean moveTo(double x, double y, double z, int accuracy, double speed) {
        return moveTo(createPath(x, y, z, accuracy), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        Path p = createPath(entity, 1);
        return p != null && moveTo(p, speed);
    }

    public boolean moveTo(Path newPath, double speed) {
        if (newPath == null || newPath.getNodeCount() == 0) {
            path = null;
            return false;
        }
        path = newPath;
        speedModifier = speed;
        return true;
    }

    public Path getPath() {
        return path;
    }

    public BlockPos getTargetPos() {
        return path == null ? null : path.getTarget();
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void stop() {
        path = null;
    }

    public void tick() {
        if (isDone()) return;
        Vec3 next = path.getNextEntityPos(mob);
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
        double dx = next.x - mob.getX();
        double dz = next.z - mob.getZ();
        double dy = Math.abs(next.y - mob.getY());
        if (dx * dx + dz * dz < reach * reach && dy < (free() ? reach : 1.0)) {
            path.advance();
            if (path.isDone()) return;
            next = path.getNextEntityPos(mob);
        }
        mob.getMoveControl().setWantedPosition(next.x, free() ? next.y + 0.5 : next.y, next.z, speedModifier);
    }
}
