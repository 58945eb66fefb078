// Stand-in for net.minecraft.client.gui.components.AbstractWidget of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.components;

public class AbstractWidget {
}
