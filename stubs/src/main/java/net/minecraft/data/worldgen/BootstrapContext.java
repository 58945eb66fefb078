// Stand-in for net.minecraft.data.worldgen.BootstrapContext of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.data.worldgen;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/** Where the entries of a data-driven registry are first put. */
public interface BootstrapContext<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value);
}
