// Stand-in for net.neoforged.fml.config.ModConfig of the loader (NeoForge): only what the mod uses.
package net.neoforged.fml.config;

import java.util.HashMap;
import java.util.Map;
import net.neoforged.fml.ModContainer;

/** One config of a mod: its kind, its spec and its file name. Here it is loaded in memory at its defaults. */
public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private final Map<String, Object> values = new HashMap<>();

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return fileName;
    }

    /** Loads this config (the values it holds in memory) and hands it to its spec. */
    public void load() {
        spec.acceptConfig(new ILoadedConfig() {
            @Override
            public Map<String, Object> config() {
                return values;
            }

            @Override
            public void save() {
            }
        });
    }

    public void unload() {
        spec.acceptConfig(null);
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
