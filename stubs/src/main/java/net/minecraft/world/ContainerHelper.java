// Stand-in for net.minecraft.world.ContainerHelper of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world;

public class ContainerHelper {
}
