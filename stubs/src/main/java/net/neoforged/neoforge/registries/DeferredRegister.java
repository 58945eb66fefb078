// Stand-in for net.neoforged.neoforge.registries.DeferredRegister of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
    public static class Blocks {
    }
    public static class Items {
    }
}
