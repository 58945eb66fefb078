// Stand-in for net.minecraft.util.datafix.DataFixTypes of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.util.datafix;

/** Which data fixer a saved file goes through; the mod passes none. */
public enum DataFixTypes {
}
