// Stand-in for net.minecraft.world.entity.ai.goal.FollowOwnerGoal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.pathfinder.PathType;

/**
 * A tame animal walks after its owner once farther than the start distance, until within the
 * stop distance; twelve or more blocks away it teleports to a clear spot beside the owner.
 */
public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private LivingEntity owner;
    private final double speedModifier;
    private int timeToRecalcPath;
    private final float stopDistance;
    private final float startDistance;
    private float oldWaterCost;

    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean unableToMove() {
        return tamable.isOrderedToSit() || tamable.isPassenger() || tamable.isLeashed()
                || owner != null && owner.isSpectator();
    }

    @Override
    public boolean canUse() {
        LivingEntity o = tamable.getOwner();
        if (o == null || o.isSpectator()) return false;
        owner = o;
        if (unableToMove() || tamable.distanceToSqr(o) < startDistance * startDistance) {
            owner = null;
            return false;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (tamable.getNavigation().isDone() || unableToMove()) return false;
        return tamable.distanceToSqr(owner) > stopDistance * stopDistance;
    }

    @Override
    public void start() {
        timeToRecalcPath = 0;
        oldWaterCost = tamable.getPathfindingMalus(PathType.WATER);
        tamable.setPathfindingMalus(PathType.WATER, 0.0F);
    }

    @Override
    public void stop() {
        owner = null;
        tamable.getNavigation().stop();
        tamable.setPathfindingMalus(PathType.WATER, oldWaterCost);
    }

    @Override
    public void tick() {
        boolean teleport = tamable.distanceToSqr(owner) >= 144.0;
        if (!teleport) {
            tamable.getLookControl().setLookAt(owner, 10.0F, tamable.getMaxHeadXRot());
        }
        if (--timeToRecalcPath <= 0) {
            timeToRecalcPath = adjustedTickDelay(10);
            if (teleport) {
                teleportToOwner();
            } else {
                tamable.getNavigation().moveTo(owner, speedModifier);
            }
        }
    }

    /** Up to ten tries at a clear spot with ground under it, two or three blocks from the owner. */
    private void teleportToOwner() {
        BlockPos at = owner.blockPosition();
        for (int i = 0; i < 10; i++) {
            int dx = tamable.getRandom().nextInt(7) - 3;
            int dy = tamable.getRandom().nextInt(3) - 1;
            int dz = tamable.getRandom().nextInt(7) - 3;
            if (Math.abs(dx) < 2 && Math.abs(dz) < 2) continue;
            BlockPos p = at.offset(dx, dy, dz);
            var level = tamable.level();
            // The game also requires the spot's path type to be walkable, refuses leaves
            // underneath unless the animal can fly to its owner, and checks the mob's whole moved
            // bounding box for collisions. This stub checks only these three block shapes.
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()
                    && !level.getBlockState(p.below()).getCollisionShape(level, p.below()).isEmpty()) {
                tamable.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, tamable.getYRot(), tamable.getXRot());
                tamable.getNavigation().stop();
                return;
            }
        }
    }
}
