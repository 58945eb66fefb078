// Stand-in for net.minecraft.core.NonNullList of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core;

public class NonNullList<T> {
}
