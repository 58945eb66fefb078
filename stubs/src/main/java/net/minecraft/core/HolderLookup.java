// Stand-in for net.minecraft.core.HolderLookup of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core;

public interface HolderLookup<T> {
    public interface Provider {
    }
    public static class RegistryLookup<T> {
    }
}
