// Stand-in for net.minecraft.world.level.levelgen.placement.PlacedFeature of the game (Minecraft 1.21.1): only what the example host uses.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** A configured feature with where it goes (the placement rules are left out here). */
public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature) {
}
