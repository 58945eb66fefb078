// Stand-in for net.minecraft.world.flag.FeatureFlagSet of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.flag;

/** A set of feature flags; every feature is on in the stand-in, so the set is always empty. */
public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    public static FeatureFlagSet of() {
        return EMPTY;
    }

    public boolean isSubsetOf(FeatureFlagSet other) {
        return true;
    }
}
