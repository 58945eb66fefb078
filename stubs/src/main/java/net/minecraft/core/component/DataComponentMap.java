// Stand-in for net.minecraft.core.component.DataComponentMap of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core.component;

public class DataComponentMap {
    public static class Builder<T, U> {
    }
}
