/*
 * Matches the forge's two input stacks against a pair of ingredients in either order and, on a
 * match, yields a copy of the stored result. Input wraps the two stacks as a two-slot recipe
 * input. The Serializer holds two codecs for the same four fields: a map codec for recipe data
 * files and a stream codec for sending recipes over the network.
 */
package net.cynelix.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * An "onepiece:forging" recipe: two inputs, in either slot, forged into result over time ticks.
 * An empty second ingredient asks for the other input slot to be empty.
 *
 * <p>Data form: {"type": "onepiece:forging", "first": ingredient, "second": ingredient,
 * "result": {"id": ..., "count": ...}, "time": ticks}; second defaults to nothing and time to 200.
 */
public record ForgeRecipe(Ingredient first, Ingredient second, ItemStack result, int time)
        implements Recipe<ForgeRecipe.Input> {

    /** The forge's two input slots. */
    public record Input(ItemStack first, ItemStack second) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            // Index 0 is the first stack and 1 the second; any other index throws, which fits
            // size() reporting 2.
            return switch (index) {
                case 0 -> first;
                case 1 -> second;
                default -> throw new IllegalArgumentException("No item for index " + index);
            };
        }

        @Override
        public int size() {
            return 2;
        }
    }

    @Override
    public boolean matches(Input input, Level level) {
        // Both orders are tried. For example, if first accepts iron and second accepts coal, the
        // input (coal, iron) fails the straight pairing but passes the swapped one.
        return (first.test(input.first()) && second.test(input.second()))
                || (first.test(input.second()) && second.test(input.first()));
    }

    @Override
    public ItemStack assemble(Input input, HolderLookup.Provider registries) {
        // Hands out a copy, so the caller can change the crafted stack without touching the
        // recipe's stored result.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Two inputs need at least two cells: a 1x1 grid gives 1 and is refused, while 1x2 gives 2
        // and is accepted.
        return width * height >= 2;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Returns the stored stack itself, not a copy as assemble does.
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // NonNullList.of takes the default element first, so the list holds just [first, second].
        return NonNullList.of(Ingredient.EMPTY, first, second);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModBlocks.FORGING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModBlocks.FORGING.get();
    }

    public static class Serializer implements RecipeSerializer<ForgeRecipe> {
        /**
         * first must be a non-empty ingredient, while second and time fall back to
         * Ingredient.EMPTY and 200 when absent.
         */
        private static final MapCodec<ForgeRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("first").forGetter(ForgeRecipe::first),
                Ingredient.CODEC.optionalFieldOf("second", Ingredient.EMPTY).forGetter(ForgeRecipe::second),
                ItemStack.CODEC.fieldOf("result").forGetter(ForgeRecipe::result),
                Codec.INT.optionalFieldOf("time", 200).forGetter(ForgeRecipe::time)
        ).apply(i, ForgeRecipe::new));

        /**
         * The fields are written and read in the constructor's order, with time sent as a var int.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, ForgeRecipe> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC, ForgeRecipe::first,
                Ingredient.CONTENTS_STREAM_CODEC, ForgeRecipe::second,
                ItemStack.STREAM_CODEC, ForgeRecipe::result,
                ByteBufCodecs.VAR_INT, ForgeRecipe::time,
                ForgeRecipe::new);

        @Override
        public MapCodec<ForgeRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ForgeRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
