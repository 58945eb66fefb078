// Stand-in for net.minecraft.client.gui.GuiGraphics of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui;

public class GuiGraphics {
}
