// Stand-in for net.minecraft.tags.FluidTags of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.tags;

public class FluidTags {
}
