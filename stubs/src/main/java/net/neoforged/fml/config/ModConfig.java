// Stand-in for net.neoforged.fml.config.ModConfig of the loader (NeoForge): only what the mod uses.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
    }
}
