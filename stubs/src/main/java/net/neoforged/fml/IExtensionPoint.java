// Stand-in for net.neoforged.fml.IExtensionPoint of the loader (NeoForge): only what the mod uses.
package net.neoforged.fml;

/** Something a mod hands to the loader or to other mods (for example its config screen). */
public interface IExtensionPoint {
}
