// Stand-in for net.neoforged.neoforge.client.extensions.common.IClientItemExtensions of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.extensions.common;

public interface IClientItemExtensions {
}
