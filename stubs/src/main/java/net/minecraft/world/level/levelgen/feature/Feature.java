// Stand-in for net.minecraft.world.level.levelgen.feature.Feature of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen.feature;

public class Feature<T> {
}
