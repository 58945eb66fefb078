// Stand-in for net.minecraft.client.particle.SpriteSet of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.particle;

public interface SpriteSet {
}
