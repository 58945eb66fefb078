// Stand-in for net.minecraft.core.particles.BlockParticleOption of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core.particles;

public class BlockParticleOption {
}
