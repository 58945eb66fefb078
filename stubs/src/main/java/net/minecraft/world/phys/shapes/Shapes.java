// Stand-in for net.minecraft.world.phys.shapes.Shapes of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
