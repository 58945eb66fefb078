// Stand-in for net.neoforged.neoforge.registries.DeferredBlock of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.registries;

public class DeferredBlock<T> extends DeferredHolder<Object, Object> {
}
