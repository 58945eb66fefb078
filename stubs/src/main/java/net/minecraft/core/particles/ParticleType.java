// Stand-in for net.minecraft.core.particles.ParticleType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core.particles;

/** A kind of particle; registered in the particle type registry. Particles draw nothing here. */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public boolean getOverrideLimiter() {
        return overrideLimiter;
    }
}
