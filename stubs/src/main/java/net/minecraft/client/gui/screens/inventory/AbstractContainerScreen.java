// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;

public class AbstractContainerScreen<T> extends Screen {
}
