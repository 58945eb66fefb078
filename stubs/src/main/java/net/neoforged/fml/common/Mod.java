// Stand-in for net.neoforged.fml.common.Mod of the loader (NeoForge): only what the mod uses.
package net.neoforged.fml.common;

public @interface Mod {
}
