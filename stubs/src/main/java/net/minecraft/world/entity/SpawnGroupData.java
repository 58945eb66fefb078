// Stand-in for net.minecraft.world.entity.SpawnGroupData of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

/** Data shared by the members of one spawned group; the mod only passes it on. */
public interface SpawnGroupData {
}
