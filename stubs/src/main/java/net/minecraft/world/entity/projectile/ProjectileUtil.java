// Stand-in for net.minecraft.world.entity.projectile.ProjectileUtil of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ray tests for shots: the first block along a move, then the nearest entity before it. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** What a projectile hits this tick along its motion: an entity before the first block, else the block. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 to = from.add(motion);
        HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        HitResult entityHit = getEntityHitResult(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, from, to, area, filter, 0.3F);
    }

    /** The entity in the area whose box, grown by margin, the segment enters first; null if none. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : level.getEntities(projectile, area, filter)) {
            Optional<Vec3> clip = e.getBoundingBox().inflate(margin).clip(from, to);
            if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) {
                    best = d;
                    found = e;
                    at = clip.get();
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }

    /**
     * The entity the looker's ray from start to end meets first within maxDistanceSqr; one that
     * contains the start counts at distance zero.
     */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB area,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : shooter.level().getEntities(shooter, area, filter)) {
            AABB box = e.getBoundingBox().inflate(e.getPickRadius());
            Optional<Vec3> clip = box.clip(start, end);
            if (box.contains(start)) {
                if (best >= 0.0) {
                    found = e;
                    at = clip.orElse(start);
                    best = 0.0;
                }
            } else if (clip.isPresent()) {
                double d = start.distanceToSqr(clip.get());
                if (d < best || best == 0.0 && found == null) {
                    found = e;
                    at = clip.get();
                    best = d;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }
}
