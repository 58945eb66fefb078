/*
 * Adds at most one extra stack from a JSON-configured item list to chest loot tables. doApply
 * rolls once for each generated table. It uses the treasure chance for buried or shipwreck
 * treasure paths and the normal chance for every other chest path. It returns the original list
 * with the stack appended, or unchanged when the roll fails.
 */
package net.cynelix.material;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * 让 chests/ 下的战利箱(/宝藏箱)在生成时小概率多一份本 mod 物资。物品清单、各概率与数量都写在本条目的 JSON 里。
 * 落选走原版清单不受影响；加新战利物资不用改代码。
 */
public class ChestPickLootModifier extends LootModifier {

    /**
     * Besides the fields shown, codecStart supplies the conditions array that goes first to the
     * constructor. min and max may be omitted from the JSON.
     */
    public static final MapCodec<ChestPickLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
            .and(BuiltInRegistries.ITEM.byNameCodec().listOf().fieldOf("items").forGetter(m -> m.items))
            .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
            .and(Codec.FLOAT.fieldOf("treasure_chance").forGetter(m -> m.treasureChance))
            .and(Codec.INT.optionalFieldOf("min", 1).forGetter(m -> m.min))
            .and(Codec.INT.optionalFieldOf("max", 1).forGetter(m -> m.max))
            .apply(inst, ChestPickLootModifier::new));

    private final List<Item> items;
    private final float chance;
    private final float treasureChance;
    private final int min;
    private final int max;

    public ChestPickLootModifier(LootItemCondition[] conditions, List<Item> items, float chance, float treasureChance,
                                 int min, int max) {
        super(conditions);
        this.items = items;
        this.chance = chance;
        this.treasureChance = treasureChance;
        this.min = min;
        // Raising max to min keeps the nextInt bound in doApply at least 1; with min 3 and max 1,
        // every added stack holds 3.
        this.max = Math.max(min, max);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Only the path of the table id is checked, so chest tables from any namespace match the
        // prefix.
        String table = context.getQueriedLootTableId().getPath();
        if (!table.startsWith("chests/") || items.isEmpty()) {
            return loot;
        }
        // 埋藏/沉船的宝藏箱单独一档概率
        boolean treasure = table.contains("buried_treasure") || table.contains("shipwreck_treasure");
        // With chance 0.05, a nextFloat below 0.05 passes, so about one chest in twenty gets a
        // stack.
        if (context.getRandom().nextFloat() < (treasure ? treasureChance : chance)) {
            Item item = items.get(context.getRandom().nextInt(items.size()));
            // The count is uniform over min..max inclusive: min 1 and max 3 give nextInt(3) in
            // 0..2, so 1 to 3 items.
            loot.add(new ItemStack(item, min + context.getRandom().nextInt(max - min + 1)));
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
