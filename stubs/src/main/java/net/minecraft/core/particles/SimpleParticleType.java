// Stand-in for net.minecraft.core.particles.SimpleParticleType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core.particles;

/** A particle type that is its own options (no parameters). */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
