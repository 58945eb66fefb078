// Stand-in for net.neoforged.fml.config.ILoadedConfig of the loader (NeoForge): only what the mod uses.
package net.neoforged.fml.config;

import java.util.Map;

/** A config as loaded: its values by path. */
public interface ILoadedConfig {
    Map<String, Object> config();

    void save();
}
