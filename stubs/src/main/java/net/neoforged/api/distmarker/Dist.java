// Stand-in for net.neoforged.api.distmarker.Dist of the loader (NeoForge): only what the mod uses.
package net.neoforged.api.distmarker;

public enum Dist {
}
