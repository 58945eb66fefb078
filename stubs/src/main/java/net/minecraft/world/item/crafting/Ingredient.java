// Stand-in for net.minecraft.world.item.crafting.Ingredient of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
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

    /** As the data packs write one: {"item": id}, {"tag": id}, or a list of these (empty: the empty ingredient). */
    public static final Codec<Ingredient> CODEC = codec(true);
    public static final Codec<Ingredient> CODEC_NONEMPTY = codec(false);

    private static Codec<Ingredient> codec(boolean allowEmpty) {
        return Codec.of(new Encoder<>() {
            @Override
            public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
                // Unlike the game, which writes a lone value as a bare object and rejects an empty
                // ingredient under CODEC_NONEMPTY, this writes any item ingredient as a list,
                // empty or not.
                if (input.tag != null) return ops.mergeToMap(prefix, Map.of(ops.createString("tag"), ops.createString(input.tag.location().toString())));
                return ops.mergeToList(prefix, input.items.stream().map(i -> ops.createMap(Map.of(ops.createString("item"),
                        ops.createString(BuiltInRegistries.ITEM.getKey(i).toString())))).toList());
            }
        }, new Decoder<>() {
            @Override
            public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Ingredient> read = ops.getStream(input).isError() ? value(ops, input) : ops.getStream(input).flatMap(s -> {
                    List<Item> items = new ArrayList<>();
                    for (T t : s.toList()) {
                        DataResult<Ingredient> one = value(ops, t);
                        if (one.isError()) return one;
                        // Tags inside a list become the items registered in them at this moment;
                        // the game keeps such a tag and reads its contents when the ingredient is
                        // used.
                        items.addAll(one.getOrThrow().itemList());
                    }
                    if (items.isEmpty() && !allowEmpty) return DataResult.error(() -> "Item array cannot be empty");
                    return DataResult.success(items.isEmpty() ? EMPTY : new Ingredient(items, null));
                });
                return read.map(i -> Pair.of(i, ops.empty()));
            }
        });
    }

    /** One value of an ingredient: {"item": id} or {"tag": id}. */
    private static <T> DataResult<Ingredient> value(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> {
            if (map.get("tag") != null) return ResourceLocation.CODEC.parse(ops, map.get("tag")).map(id -> of(TagKey.create(Registries.ITEM, id)));
            if (map.get("item") != null) return BuiltInRegistries.ITEM.byNameCodec().parse(ops, map.get("item")).map(Ingredient::of);
            return DataResult.error(() -> "An ingredient needs an item or a tag: " + input);
        });
    }

    /** The accepted items, by count then id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                // The game sends the items as full stacks; this stub sends only registry ids, so
                // its bytes differ.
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

    /**
     * Air is kept here; the game drops empty stacks, so air alone gives EMPTY there.
     */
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
