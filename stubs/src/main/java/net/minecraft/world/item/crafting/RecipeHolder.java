// Stand-in for net.minecraft.world.item.crafting.RecipeHolder of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/** A recipe with its id. */
public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
    @Override
    public String toString() {
        return id.toString();
    }
}
