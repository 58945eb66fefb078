package net.cynelix.fruit;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Chest loot: each chest table gets ONE roll straight against the chance
 * below, no luck modifier, and a win adds a fruit picked by
 * {@link FruitServer}, which is then marked as found.
 */
public class FruitLootModifier extends LootModifier {
    /**
     * "chance" and "treasure_chance" are required fields in the modifier JSON. codecStart adds the
     * standard "conditions" list.
     */
    public static final MapCodec<FruitLootModifier> CODEC = RecordCodecBuilder.mapCodec(
            inst -> codecStart(inst)
                    .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
                    .and(Codec.FLOAT.fieldOf("treasure_chance").forGetter(m -> m.treasureChance))
                    .apply(inst, FruitLootModifier::new));

    /** The roll for any other chest. */
    private final float chance;
    /** The roll for buried and shipwreck treasure chests. */
    private final float treasureChance;

    public FruitLootModifier(LootItemCondition[] conditions, float chance,
                             float treasureChance) {
        super(conditions);
        this.chance = chance;
        this.treasureChance = treasureChance;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot,
                                                  LootContext context) {
        // Chest loot tables only.
        String table = context.getQueriedLootTableId().getPath();
        if (!table.startsWith("chests/")) {
            return loot;
        }
        // This is a substring match, e.g. "chests/buried_treasure" or "chests/shipwreck_treasure".
        boolean treasure = table.contains("buried_treasure")
                || table.contains("shipwreck_treasure");
        // One roll against the chance, no luck modifier.
        if (context.getRandom().nextFloat()
                >= (treasure ? this.treasureChance : this.chance)) {
            return loot;
        }
        // FruitServer picks the fruit; a find is recorded.
        DevilFruit fruit = FruitServer.pickFindable(
                context.getLevel().getServer(), context.getRandom());
        // A null pick adds nothing and records no find.
        if (fruit != null) {
            loot.add(new ItemStack(FruitItems.item(fruit)));
            FruitServer.markFound(context.getLevel().getServer(), fruit);
        }
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        // This must be the same codec registered as DEVIL_FRUIT_LOOT in FruitItems.
        return CODEC;
    }
}
