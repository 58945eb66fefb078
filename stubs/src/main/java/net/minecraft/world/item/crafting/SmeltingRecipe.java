// Stand-in for net.minecraft.world.item.crafting.SmeltingRecipe of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class SmeltingRecipe extends AbstractCookingRecipe {
    public SmeltingRecipe(String group, CookingBookCategory category, Ingredient ingredient, ItemStack result,
            float experience, int cookingTime) {
        super(RecipeType.SMELTING, group, category, ingredient, result, experience, cookingTime);
    }

    /** Smelting recipes are not read from data in the stand-in, so they have no serializer. */
    @Override
    public RecipeSerializer<?> getSerializer() {
        return null;
    }
}
