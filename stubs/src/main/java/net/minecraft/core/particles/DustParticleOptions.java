// Stand-in for net.minecraft.core.particles.DustParticleOptions of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** A coloured dust particle of some size. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    public Vector3f getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
