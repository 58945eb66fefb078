// Stand-in for net.neoforged.neoforge.client.gui.ConfigurationScreen of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class ConfigurationScreen extends Screen {
}
