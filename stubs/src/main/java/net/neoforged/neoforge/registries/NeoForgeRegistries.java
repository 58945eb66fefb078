// Stand-in for net.neoforged.neoforge.registries.NeoForgeRegistries of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
    public static class Keys {
    }
}
