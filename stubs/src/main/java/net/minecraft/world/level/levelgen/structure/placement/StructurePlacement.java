// Stand-in for net.minecraft.world.level.levelgen.structure.placement.StructurePlacement of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen.structure.placement;

public class StructurePlacement {
}
