// Stand-in for net.minecraft.world.Container of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world;

public interface Container {
}
