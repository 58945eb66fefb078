// Stand-in for net.neoforged.neoforge.common.NeoForgeMod of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common;

public class NeoForgeMod {
}
