// Stand-in for net.minecraft.world.item.crafting.Ingredient of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * What a recipe slot accepts: any of some items, or anything in an item tag. The empty ingredient
 * accepts only an empty slot.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    /** A list of item ids; the tag form is not read from data. */
    public static final Codec<Ingredient> CODEC = BuiltInRegistries.ITEM.byNameCodec().listOf()
            .xmap(items -> items.isEmpty() ? EMPTY : new Ingredient(List.copyOf(items), null), Ingredient::itemList);
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC;

    /** The accepted items, by count then id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                List<Item> items = ingredient.itemList();
                buf.writeVarInt(items.size());
                for (Item item : items) buf.writeUtf(BuiltInRegistries.ITEM.getKey(item).toString());
            },
            buf -> {
                int n = buf.readVarInt();
                List<Item> items = new ArrayList<>();
                for (int i = 0; i < n; i++) items.add(BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse(buf.readUtf())));
                return items.isEmpty() ? EMPTY : new Ingredient(items, null);
            });

    private final List<Item> items;
    @Nullable
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, @Nullable TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike i : items) list.add(i.asItem());
        return list.isEmpty() ? EMPTY : new Ingredient(list, null);
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks).map(ItemStack::getItem).toArray(ItemLike[]::new));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** The items it names, or for a tag the registered items in that tag. */
    private List<Item> itemList() {
        if (tag == null) return items;
        List<Item> out = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) if (item.builtInRegistryHolder().is(tag)) out.add(item);
        return out;
    }

    public ItemStack[] getItems() {
        return itemList().stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        if (tag != null) return stack.is(tag);
        for (Item item : items) if (stack.is(item)) return true;
        return false;
    }

    public boolean isEmpty() {
        return tag == null && items.isEmpty();
    }

    @Override
    public String toString() {
        return tag != null ? "Ingredient[#" + tag.location() + "]" : "Ingredient" + items;
    }
}
