// Stand-in for net.minecraft.world.phys.shapes.CollisionContext of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
