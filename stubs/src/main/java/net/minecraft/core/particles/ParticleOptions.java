// Stand-in for net.minecraft.core.particles.ParticleOptions of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core.particles;

/** A particle to show: its type and parameters. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
