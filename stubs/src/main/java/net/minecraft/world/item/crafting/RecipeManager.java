// Stand-in for net.minecraft.world.item.crafting.RecipeManager of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item.crafting;

public class RecipeManager {
    public static class CachedCheck<T, U> {
    }
}
