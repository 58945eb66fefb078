// Stand-in for net.minecraft.data.worldgen.features.MiscOverworldFeatures of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.data.worldgen.features;

public class MiscOverworldFeatures {
}
