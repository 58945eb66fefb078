// Stand-in for net.neoforged.neoforge.client.gui.VanillaGuiLayers of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.gui;

public class VanillaGuiLayers {
}
