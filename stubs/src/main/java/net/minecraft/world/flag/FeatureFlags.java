// Stand-in for net.minecraft.world.flag.FeatureFlags of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.flag;

/** The feature flags; the stand-in has only the default set. */
public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.of();
    public static final FeatureFlagSet VANILLA_SET = DEFAULT_FLAGS;

    private FeatureFlags() {
    }
}
