// Stand-in for net.minecraft.core.Holder of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core;

public interface Holder<T> {
}
