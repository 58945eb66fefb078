// Stand-in for net.minecraft.core.component.DataComponents of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core.component;

public class DataComponents {
}
