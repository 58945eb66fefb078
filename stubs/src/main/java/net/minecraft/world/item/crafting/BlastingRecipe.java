// Stand-in for net.minecraft.world.item.crafting.BlastingRecipe of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class BlastingRecipe extends AbstractCookingRecipe {
    public BlastingRecipe(String group, CookingBookCategory category, Ingredient ingredient, ItemStack result,
            float experience, int cookingTime) {
        super(RecipeType.BLASTING, group, category, ingredient, result, experience, cookingTime);
    }

    /** Blasting recipes are not read from data in the stand-in, so they have no serializer. */
    @Override
    public RecipeSerializer<?> getSerializer() {
        return null;
    }
}
