// Stand-in for net.minecraft.util.valueproviders.IntProvider of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** A source of whole numbers in a range. */
public abstract class IntProvider {
    public abstract int sample(RandomSource random);

    public abstract int getMinValue();

    public abstract int getMaxValue();
}
