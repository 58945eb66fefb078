// Stand-in for net.neoforged.neoforge.common.extensions.IMenuTypeExtension of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common.extensions;

public interface IMenuTypeExtension {
}
