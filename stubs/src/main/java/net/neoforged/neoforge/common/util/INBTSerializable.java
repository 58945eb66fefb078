// Stand-in for net.neoforged.neoforge.common.util.INBTSerializable of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common.util;

public interface INBTSerializable<T> {
}
