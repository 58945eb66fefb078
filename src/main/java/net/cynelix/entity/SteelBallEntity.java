/*
 * A flintlock projectile with no gravity, fired by SeafarerEntity.performRangedAttack among
 * others. On the server it discards itself once its tick count passes LIFETIME or when it hits
 * anything; on the client it draws a smoke trail instead. An entity hit deals 8 damage of
 * FlintlockItem's SHOT type with knockback, while a block hit only shows particles and plays a
 * sound. Players holding a logia fruit are skipped as targets unless the shooter is a server
 * player with armament haki active.
 */
package net.cynelix.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.cynelix.fruit.DevilFruit;
import net.cynelix.fruit.FruitServer;
import net.cynelix.haki.HakiServer;
import net.cynelix.haki.HakiType;
import net.cynelix.item.FlintlockItem;

/**
 * A gravity-free steel ball shot from a flintlock; it expires after a short lifetime.
 */
public class SteelBallEntity extends ThrowableProjectile {

    /**
     * Also the launch speed of seafarer shots.
     */
    public static final float SPEED = 4.0f;
    /**
     * Counted in ticks; at SPEED 4 with air drag slowing it, the range stays under about 50
     * blocks.
     */
    private static final int LIFETIME = 12;

    public SteelBallEntity(EntityType<? extends SteelBallEntity> type, Level level) {
        super(type, level);
    }

    public SteelBallEntity(Level level, LivingEntity owner) {
        super(ModEntities.STEEL_BALL.get(), level);
        // The owner is used as the attacker in damage sources and as the shooter whose haki armed
        // checks.
        setOwner(owner);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0;
    }

    @Override
    public void tick() {
        // The start position is captured before moving, so the trail covers the whole distance
        // travelled this tick.
        Vec3 before = position();
        super.tick();
        if (level().isClientSide) {
            Vec3 step = position().subtract(before);
            for (int i = 0; i < 3; i++) {
                // Puts smoke at 0, 1/3 and 2/3 of the step, so even a fast ball leaves an unbroken
                // trail.
                Vec3 point = before.add(step.scale(i / 3.0));
                level().addParticle(ParticleTypes.SMOKE, point.x, point.y, point.z, 0, 0.005, 0);
            }
        } else if (tickCount > LIFETIME) {
            discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // An entity rejected here is flown through, so the ball keeps going instead of stopping.
        return super.canHitEntity(entity) && !passesThrough(entity);
    }

    /** The ball passes through a player with a logia fruit unless the shooter has armament haki active. */
    private boolean passesThrough(Entity entity) {
        if (!(entity instanceof Player player) || armed()) return false;
        // A single logia fruit among the player's fruits is enough.
        for (DevilFruit fruit : FruitServer.get(player).fruits()) {
            if (fruit.logia()) return true;
        }
        return false;
    }

    /** Whether the shooter is a player with armament haki active. */
    private boolean armed() {
        // A non-player shooter never counts as armed, so seafarer shots always pass through logia
        // players.
        return getOwner() instanceof ServerPlayer shooter
            && HakiServer.get(shooter).isActive(HakiType.ARMAMENT);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (!(level() instanceof ServerLevel server)) return;
        Entity target = result.getEntity();
        // The ball is the direct cause and its owner the attacker, so kills are credited to the
        // shooter.
        DamageSource source = new DamageSource(server.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
            .getHolderOrThrow(FlintlockItem.SHOT), this, getOwner());
        // Knockback and crit particles follow only when hurt returns true, so a blocked or
        // cancelled hit shows neither.
        if (target.hurt(source, 8.0f)) {
            Vec3 direction = getDeltaMovement().normalize();
            if (target instanceof LivingEntity living) {
                // LivingEntity.knockback takes the direction pointing back toward the source, so
                // the negated heading pushes the target along the ball's path.
                living.knockback(0.25, -direction.x, -direction.z);
            }
            server.sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(), 6, 0.1, 0.1, 0.1, 0.2);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!(level() instanceof ServerLevel server)) return;
        // Particles and hit sound come from the struck block's own state.
        BlockState state = server.getBlockState(result.getBlockPos());
        Vec3 hit = result.getLocation();
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
            hit.x, hit.y, hit.z, 8, 0.05, 0.05, 0.05, 0.1);
        server.playSound(null, result.getBlockPos(), state.getSoundType().getHitSound(),
            SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    @Override
    protected void onHit(HitResult result) {
        // super.onHit sends the result on to onHitEntity or onHitBlock first, so the ball is
        // discarded only after damage and effects; the client copy goes away when the server
        // removes it.
        super.onHit(result);
        if (!level().isClientSide) discard();
    }
}
