// Stand-in for net.neoforged.neoforge.registries.DeferredItem of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.registries;

public class DeferredItem<T> extends DeferredHolder<Object, Object> {
}
