// Stand-in for net.neoforged.neoforge.registries.DeferredHolder of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.registries;

public class DeferredHolder<T, U> {
}
