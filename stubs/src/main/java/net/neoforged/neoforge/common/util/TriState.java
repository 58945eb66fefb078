// Stand-in for net.neoforged.neoforge.common.util.TriState of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common.util;

public enum TriState {
}
