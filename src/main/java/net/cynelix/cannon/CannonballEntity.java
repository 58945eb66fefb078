package net.cynelix.cannon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * La palla sparata dal cannone: vola in arco e scoppia al primo impatto.
 */
public class CannonballEntity extends ThrowableProjectile {

    /** A direct hit, on top of the blast. */
    private static final float HIT_DAMAGE = 12.0f;
    /**
     * Smaller than TNT's 4, so a shot holes a hull without levelling it.
     */
    private static final float BLAST = 2.0f;
    /**
     * 200 ticks, ten seconds: a shot still flying by then (out to sea, say) is dropped.
     */
    private static final int LIFETIME = 200;

    public CannonballEntity(EntityType<? extends CannonballEntity> type, Level level) {
        super(type, level);
    }

    public CannonballEntity(Level level, LivingEntity shooter) {
        super(Cannons.CANNONBALL_ENTITY.get(), level);
        setOwner(shooter);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        // The position is captured before moving so the client can trail smoke along the step.
        Vec3 before = position();
        super.tick();
        if (level().isClientSide) {
            Vec3 step = position().subtract(before);
            for (int i = 0; i < 2; i++) {
                Vec3 point = before.add(step.scale(i / 2.0));
                level().addParticle(ParticleTypes.SMOKE, point.x, point.y, point.z, 0, 0.01, 0);
            }
        } else if (tickCount > LIFETIME) {
            discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (!(level() instanceof ServerLevel)) return;
        Entity target = result.getEntity();
        // The ball is the direct source and the gunner the causing entity.
        target.hurt(damageSources().thrown(this, getOwner()), HIT_DAMAGE);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide) return;
        // Any hit ends the ball in a blast, after the entity or block handler has run.
        level().explode(this, getX(), getY(), getZ(), BLAST, Level.ExplosionInteraction.TNT);
        discard();
    }
}
