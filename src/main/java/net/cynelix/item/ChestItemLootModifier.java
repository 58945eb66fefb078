/*
 * A global loot modifier, built from data through CODEC, that may add one stack of one item to
 * chest loot. doApply checks that the queried table's path lies under chests/. It uses
 * treasure_chance for paths naming buried or shipwreck treasure and chance for every other chest.
 * It appends a single item when one random float falls below those odds.
 */
package net.cynelix.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Sprinkles a configured item into chest loot at a configured chance, with separate odds for
 * shipwreck and buried-treasure chests.
 */
public class ChestItemLootModifier extends LootModifier {

    /**
     * These field names are the keys read from the modifier's data file. The builder passes them
     * to the constructor in its order, with the base conditions first.
     */
    public static final MapCodec<ChestItemLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
            .and(BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(m -> m.item))
            .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
            .and(Codec.FLOAT.fieldOf("treasure_chance").forGetter(m -> m.treasureChance))
            .apply(inst, ChestItemLootModifier::new));

    private final Item item;
    private final float chance; // any other chest
    private final float treasureChance; // shipwreck + buried-treasure chests

    public ChestItemLootModifier(LootItemCondition[] conditions, Item item, float chance, float treasureChance) {
        super(conditions);
        this.item = item;
        this.chance = chance;
        this.treasureChance = treasureChance;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Chests/* only.
        String table = context.getQueriedLootTableId().getPath();
        // getPath drops the namespace, so a chests/ table from any namespace qualifies. Every
        // other table passes through unchanged.
        if (!table.startsWith("chests/")) return generatedLoot;
        // Matches the treasure table name anywhere in the path.
        boolean treasure = table.contains("buried_treasure") || table.contains("shipwreck_treasure");
        // nextFloat lies in [0, 1), so a chance of 0 never adds and 1 always adds. For example,
        // 0.25 adds on about a quarter of chests. With one roll, a chest gets at most one extra
        // item.
        if (context.getRandom().nextFloat() < (treasure ? treasureChance : chance)) {
            // A fresh count-1 stack is appended after the loot already generated, and the same
            // list is returned.
            generatedLoot.add(new ItemStack(item));
        }
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }

}
