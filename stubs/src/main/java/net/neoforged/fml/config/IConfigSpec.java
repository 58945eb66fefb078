// Stand-in for net.neoforged.fml.config.IConfigSpec of the loader (NeoForge): only what the mod uses.
package net.neoforged.fml.config;

import org.jetbrains.annotations.Nullable;

/** The shape of a config: which values it has; it is told when its config is loaded or unloaded. */
public interface IConfigSpec {
    boolean isEmpty();

    void acceptConfig(@Nullable ILoadedConfig config);
}
