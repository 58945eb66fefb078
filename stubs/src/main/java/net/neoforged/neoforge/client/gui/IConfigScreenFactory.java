// Stand-in for net.neoforged.neoforge.client.gui.IConfigScreenFactory of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.gui;

public interface IConfigScreenFactory {
}
