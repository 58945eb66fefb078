package net.cynelix.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Laboon, a giant whale parked at a fixed home spot. It has no AI, no gravity and no
 * collision, takes only damage that bypasses invulnerability, spouts from its blowhole
 * at a fixed interval and calls from its mouth with a loud, far-carrying sound.
 */
public class LaboonEntity extends Mob {

    /** Fixed home position. */
    public static final double HOME_X = -25.0, HOME_Z = 130.0;
    /** Puts the top of the whale at y=103. */
    public static final double HOME_Y = 103.0f - LaboonParts.HEIGHT_BLOCKS;
    /**
     * moveToHome applies this yaw to the head and body as well, so all three rotations agree.
     */
    public static final float HOME_YAW = 180.0f;

    /**
     * At 20 ticks a second, spouting covers the first 50 ticks of each 600-tick cycle, for example
     * tickCount 0 to 49 and then 600 to 649.
     */
    private static final int SPOUT_EVERY = 600; // 30 seconds
    private static final int SPOUT_TICKS = 50;  // 2.5 seconds

    /** Blowhole offset from the entity position: up, and forward along its facing. */
    private static final double BLOWHOLE_UP = LaboonParts.BLOWHOLE[0];
    /**
     * The LaboonParts offsets are read as [up, forward]. MOUTH is read the same way in
     * playAmbientSound.
     */
    private static final double BLOWHOLE_FORWARD = LaboonParts.BLOWHOLE[1];

    /** Entity-event id that starts the mouth animation on clients. */
    private static final byte CALL_EVENT = 100;
    /** Length of the mouth animation in ticks. */
    private static final float MOUTH_TICKS = 50.0f;
    /**
     * A sound above volume 1 carries 16 blocks per unit of volume, so this one carries about 512
     * blocks.
     */
    private static final float CALL_VOLUME = 32.0f;

    /** Client-side only: {@code tickCount} when the last call started, or very negative before any has. */
    private float callStart = -1000.0f;

    /** Horizontal margin added to the culling box. */
    private static final double CULL_LENGTH = 80.0;

    public LaboonEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        setNoGravity(true);
        setInvulnerable(true);
        setNoAi(true);
        setPersistenceRequired();
        this.noPhysics = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance 1.0 cancels knockback completely.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** (Re)places the whale at its fixed home spot. */
    public void moveToHome() {
        moveTo(HOME_X, HOME_Y, HOME_Z, HOME_YAW, 0.0f);
        // moveTo sets only the entity's yaw. A living entity keeps separate head and body yaw,
        // which would otherwise render at their old values.
        setYHeadRot(HOME_YAW);
        setYBodyRot(HOME_YAW);
    }

    @Override
    public void tick() {
        // Keep collision off every tick.
        this.noPhysics = true;
        // Set before super.tick() so that this tick's movement already skips collision.
        super.tick();

        // Periodic spout, client-side visual only.
        if (level().isClientSide && (tickCount % SPOUT_EVERY) < SPOUT_TICKS) {
            Vec3 forward = Vec3.directionFromRotation(0.0f, getYRot());
            Vec3 blowhole = position()
                    .add(forward.scale(BLOWHOLE_FORWARD))
                    .add(0.0, BLOWHOLE_UP, 0.0);

            // Six clouds and six splashes per tick give 300 of each per 50-tick spout.
            for (int i = 0; i < 6; i++) {
                // Offsets lie between -1.5 and 1.5. Splashes sit twice as far out and 2 blocks
                // higher. Clouds rise 1.0 to 1.5 blocks per tick.
                double dx = (random.nextDouble() - 0.5) * 3.0;
                double dz = (random.nextDouble() - 0.5) * 3.0;
                level().addParticle(ParticleTypes.CLOUD, blowhole.x + dx, blowhole.y, blowhole.z + dz,
                        dx * 0.05, 1.0 + random.nextDouble() * 0.5, dz * 0.05);
                level().addParticle(ParticleTypes.SPLASH, blowhole.x + dx * 2.0, blowhole.y + 2.0, blowhole.z + dz * 2.0,
                        0.0, 0.0, 0.0);
            }
        }
    }

    /**
     * Server side: plays the call at the mouth point with a large volume, and tells
     * clients to animate the mouth.
     */
    public void playAmbientSound() {
        // The server plays the sound. Clients learn of the call only through the entity event
        // below.
        if (level().isClientSide) return;
        Vec3 forward = Vec3.directionFromRotation(0.0f, getYRot());
        Vec3 mouth = position()
                .add(forward.scale(LaboonParts.MOUTH[1]))
                .add(0.0, LaboonParts.MOUTH[0], 0.0);
        level().playSound(null, mouth.x, mouth.y, mouth.z, getAmbientSound(), getSoundSource(),
                CALL_VOLUME, getVoicePitch());
        level().broadcastEntityEvent(this, CALL_EVENT); // and the model's mouth animates for everyone nearby
    }

    @Override
    public void handleEntityEvent(byte id) {
        // On the client, this records the start tick so mouthOpen can time the animation from it.
        if (id == CALL_EVENT) callStart = tickCount;
        else super.handleEntityEvent(id);
    }

    /** 0..1 open-fraction of the current/last call, for the model's mouth, or 0 once it has closed again. */
    public float mouthOpen(float ageInTicks) {
        // For example, 25 ticks after a call t is 0.5 and sin gives 1, fully open; at 0 and 50
        // ticks the result is 0. Before any call, callStart of -1000 puts t near 20, so the result
        // is 0.
        float t = (ageInTicks - callStart) / MOUTH_TICKS;
        return (t < 0.0f || t > 1.0f) ? 0.0f : Mth.sin(t * Mth.PI);
    }

    /**
     * Any other damage returns false before super.hurt runs.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only damage that bypasses invulnerability gets through.
        return source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && super.hurt(source, amount);
    }

    /**
     * These overrides stop water and other entities from moving the whale, and stop the whale from
     * pushing anything.
     */
    @Override public boolean updateInWaterStateAndDoFluidPushing() { return false; }
    @Override protected void pushEntities() {}
    @Override public boolean isPushable() { return false; }
    @Override public boolean isPushedByFluid() { return false; }
    @Override public void push(Entity entity) {}

    /**
     * Together with setPersistenceRequired, this means the whale never despawns.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }

    /** Enlarged so the huge model isn't culled while still in view. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // For example, the box grows by 80 blocks each way on x and z, and by 4 on y.
        return getBoundingBox().inflate(CULL_LENGTH, 4.0, CULL_LENGTH);
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.ELDER_GUARDIAN_AMBIENT; }
    /**
     * 400 ticks is 20 seconds, the shortest gap Mob's ambient timer leaves between calls.
     */
    @Override public int getAmbientSoundInterval() { return 400; }
    /** A very low register for a giant whale. */
    @Override public float getVoicePitch() { return 0.45f + random.nextFloat() * 0.1f; }

    @Override protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Override protected SoundEvent getDeathSound() { return null; }
}
