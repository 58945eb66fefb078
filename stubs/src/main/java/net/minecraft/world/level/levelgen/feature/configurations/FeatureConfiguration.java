// Stand-in for net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen.feature.configurations;

/** The configuration of a feature. */
public interface FeatureConfiguration {
}
