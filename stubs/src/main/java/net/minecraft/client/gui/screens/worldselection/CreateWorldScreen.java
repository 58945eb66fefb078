// Stand-in for net.minecraft.client.gui.screens.worldselection.CreateWorldScreen of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;

public class CreateWorldScreen extends Screen {
}
