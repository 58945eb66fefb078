// Stand-in for net.minecraft.world.phys.shapes.VoxelShape of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
