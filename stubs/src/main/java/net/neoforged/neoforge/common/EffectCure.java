// Stand-in for net.neoforged.neoforge.common.EffectCure of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common;

public class EffectCure {
}
