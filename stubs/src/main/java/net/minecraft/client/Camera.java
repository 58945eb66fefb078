// Stand-in for net.minecraft.client.Camera of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Where the view is and which way it looks; set up each frame from the entity it follows. */
public class Camera {
    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private float xRot;
    private float yRot;
    private boolean detached;

    /** Follows the entity's eye; a detached (third-person) view stands four blocks behind it. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        setRotation(entity.getViewYRot(partialTick) + (thirdPersonReverse ? 180.0F : 0.0F),
                thirdPersonReverse ? -entity.getViewXRot(partialTick) : entity.getViewXRot(partialTick));
        Vec3 eye = entity.getEyePosition(partialTick);
        setPosition(detached ? eye.subtract(forwards.x() * 4.0, forwards.y() * 4.0, forwards.z() * 4.0) : eye);
    }

    /** Yaw 0 looks toward +Z and pitch 90 straight down, as entities do. */
    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        float yaw = (float) Math.toRadians(yRot), pitch = (float) Math.toRadians(xRot);
        float sy = (float) Math.sin(yaw), cy = (float) Math.cos(yaw);
        float sp = (float) Math.sin(pitch), cp = (float) Math.cos(pitch);
        forwards.set(-sy * cp, -sp, cy * cp);
        up.set(-sy * sp, cp, cy * sp);
        up.cross(forwards, left);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    protected void setPosition(double x, double y, double z) {
        setPosition(new Vec3(x, y, z));
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isDetached() {
        return detached;
    }
}
