// Stand-in for net.minecraft.world.item.Items of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The game's items that the mod names, registered as "minecraft:" items when this class loads, followed by a
 * plain block item for each of the game's blocks that has none yet (except blocks that are no item: air,
 * liquids, fire, crops and the like).
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", food(5, 0.6F, false));
    public static final Item BUCKET = register("bucket", new BucketItem(new Item.Properties().stacksTo(16)));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COAL_BLOCK = register("coal_block", new BlockItem(Blocks.COAL_BLOCK, new Item.Properties()));
    /**
     * The compass, map, rockets, fire charge, bottle of experience, flint and steel, name tag,
     * saddle, spyglass and string are plain items here, not the game's own item classes with their
     * special uses.
     */
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item COOKED_COD = register("cooked_cod", food(5, 0.6F, false));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item(new Item.Properties()));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    /**
     * Eating it gives no effects here; the game's golden apple also grants regeneration and
     * absorption.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE).food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible().build())));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    /**
     * The game's honey bottle leaves a glass bottle and cures poison; this plain food does
     * neither.
     */
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item(new Item.Properties().stacksTo(16).food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.1F).build())));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item MAP = register("map", new Item(new Item.Properties()));
    public static final Item MILK_BUCKET = register("milk_bucket", new MilkBucketItem(new Item.Properties().stacksTo(1)));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item NAUTILUS_SHELL = register("nautilus_shell", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item PRISMARINE_SHARD = register("prismarine_shard", new Item(new Item.Properties()));
    public static final Item SADDLE = register("saddle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SPYGLASS = register("spyglass", new Item(new Item.Properties().stacksTo(1)));
    public static final Item STRING = register("string", new Item(new Item.Properties()));

    private static final Set<String> NO_ITEM = Set.of("air", "water", "lava", "fire", "bubble_column", "wheat",
            "water_cauldron", "kelp_plant", "tall_seagrass", "frosted_ice");

    static {
        Item.BY_BLOCK.put(Blocks.AIR, AIR);
        List<Block> vanilla = new ArrayList<>();
        for (Block b : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
            if (id.getNamespace().equals("minecraft")) vanilla.add(b);
        }
        for (Block b : vanilla) {
            String path = BuiltInRegistries.BLOCK.getKey(b).getPath();
            if (Item.BY_BLOCK.containsKey(b) || NO_ITEM.contains(path) || path.startsWith("potted_") || path.endsWith("_wall_sign")) continue;
            if (BuiltInRegistries.ITEM.containsKey(ResourceLocation.withDefaultNamespace(path))) continue;
            // The game gives some blocks their own item class (beds, doors, signs) and own
            // properties; here each gets a default BlockItem.
            register(path, new BlockItem(b, new Item.Properties()));
        }
        IRON_SWORD.builtInRegistryHolder().addTag(ItemTags.SWORDS);
        // The game's minecraft:coals, which the mod's forging recipe names.
        var coals = net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, ResourceLocation.withDefaultNamespace("coals"));
        COAL.builtInRegistryHolder().addTag(coals);
        CHARCOAL.builtInRegistryHolder().addTag(coals);
    }

    private Items() {
    }

    private static <T extends Item> T register(String name, T item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    private static Item food(int nutrition, float saturation, boolean always) {
        FoodProperties.Builder food = new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation);
        if (always) food.alwaysEdible();
        return new Item(new Item.Properties().food(food.build()));
    }
}
