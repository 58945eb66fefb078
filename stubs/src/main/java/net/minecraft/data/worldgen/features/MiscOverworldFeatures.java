// Stand-in for net.minecraft.data.worldgen.features.MiscOverworldFeatures of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** Keys of the game's miscellaneous overworld configured features. */
public class MiscOverworldFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> BONUS_CHEST =
            ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.withDefaultNamespace("bonus_chest"));
}
