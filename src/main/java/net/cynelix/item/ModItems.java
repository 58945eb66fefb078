/*
 * Declares the mod's general items in one deferred register under the onepiece namespace: a flag,
 * spawn eggs, log poses, a flintlock, iron melee weapons, hats, a music disc, steel materials and
 * berry currency. It also registers the chest_item loot modifier codec. Each field is a
 * DeferredItem whose supplier runs during the registry event, not at class load, and which
 * resolves only afterwards. register attaches both deferred registers and FlintlockItem's own
 * registrations to the mod bus; it must run before the registry events for any of these items to
 * exist.
 */
package net.cynelix.item;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.cynelix.entity.ModEntities;

public final class ModItems {
    private ModItems() {}

    /**
     * Shares its namespace with the register in MeitoServer, so ids here must not repeat the blade
     * ids.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("onepiece");

    /**
     * An anonymous Item subclass adds one gray translated line to the tooltip. The item is
     * single-stack and rare.
     */
    public static final DeferredItem<Item> HIRILUK_JOLLY_ROGER = ITEMS.register(
            "hiriluk_jolly_roger",
            () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)) {
                @Override
                public void appendHoverText(ItemStack stack, TooltipContext context,
                                            List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.translatable("item.onepiece.hiriluk_jolly_roger.desc")
                            .withStyle(ChatFormatting.GRAY));
                }
            });

    /**
     * DeferredSpawnEggItem takes the entity type holder rather than the type, so the egg can be
     * built before that type resolves. The two hex ints are the egg's base and spot colours, and
     * every egg below follows this pattern.
     */
    public static final DeferredItem<DeferredSpawnEggItem> CHOPPER_SPAWN_EGG = ITEMS.register(
            "chopper_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.CHOPPER, 0x8A5530, 0xE8828F, new Item.Properties()));

    /**
     * Besides rarity, only the boolean constructor argument separates this from the eternal
     * variant: false here, true below.
     */
    public static final DeferredItem<LogPoseItem> LOG_POSE = ITEMS.register(
            "log_pose",
            () -> new LogPoseItem(false, new Item.Properties().stacksTo(1)));

    public static final DeferredItem<LogPoseItem> ETERNAL_LOG_POSE = ITEMS.register(
            "eternal_log_pose",
            () -> new LogPoseItem(true, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    /**
     * Single-stack; FlintlockItem hooks further registrations of its own in register below.
     */
    public static final DeferredItem<FlintlockItem> FLINTLOCK = ITEMS.register(
            "flintlock",
            () -> new FlintlockItem(new Item.Properties().stacksTo(1)));

    /**
     * createAttributes takes attack damage added to the tier's bonus and an attack-speed modifier
     * added to the base of 4. Here 4 - 2.4 gives 1.6 attacks per second.
     */
    public static final DeferredItem<SwordItem> MARINE_SWORD = ITEMS.register(
            "marine_sword",
            () -> new SwordItem(Tiers.IRON, new Item.Properties()
                    .attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4f))));

    /**
     * Same damage as the marine sword but faster: 4 - 2.2 gives 1.8 attacks per second.
     */
    public static final DeferredItem<SwordItem> CUTLASS = ITEMS.register(
            "cutlass",
            () -> new SwordItem(Tiers.IRON, new Item.Properties()
                    .attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.2f))));

    /**
     * Trades speed for damage: 5 plus the iron bonus, at 4 - 3.0 = 1.0 attacks per second.
     */
    public static final DeferredItem<SwordItem> STUDDED_CLUB = ITEMS.register(
            "studded_club",
            () -> new SwordItem(Tiers.IRON, new Item.Properties()
                    .attributes(SwordItem.createAttributes(Tiers.IRON, 5, -3.0f))));

    public static final DeferredItem<DeferredSpawnEggItem> PIRATE_SPAWN_EGG = ITEMS.register(
            "pirate_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PIRATE, 0x2A2420, 0xB23A32, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> ALVIDA_SPAWN_EGG = ITEMS.register(
            "alvida_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ALVIDA, 0x3A6FB0, 0xEC96B6, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> MARINE_SPAWN_EGG = ITEMS.register(
            "marine_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MARINE, 0xF2F0EA, 0x24365E, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> BIG_TIGER_SPAWN_EGG = ITEMS.register(
            "big_tiger_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BIG_TIGER, 0xDE802C, 0x26201C, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> WILD_BEAR_SPAWN_EGG = ITEMS.register(
            "wild_bear_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.WILD_BEAR, 0x50392C, 0x96765A, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> GIANT_CENTIPEDE_SPAWN_EGG = ITEMS.register(
            "giant_centipede_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GIANT_CENTIPEDE, 0x1E1E28, 0xD6A232, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> WILD_BOAR_SPAWN_EGG = ITEMS.register(
            "wild_boar_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.WILD_BOAR, 0x624A3C, 0xF4F0E2, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> MONSTROUS_BIRD_SPAWN_EGG = ITEMS.register(
            "monstrous_bird_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MONSTROUS_BIRD, 0xEA8AAC, 0x222854, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> NEWS_COO_SPAWN_EGG = ITEMS.register(
            "news_coo_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.NEWS_COO, 0xF2F2EE, 0xF2B83C, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> BIG_BIRD_SPAWN_EGG = ITEMS.register(
            "big_bird_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BIG_BIRD, 0x427AAC, 0xEEBE3E, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> PANDA_SHARK_SPAWN_EGG = ITEMS.register(
            "panda_shark_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PANDA_SHARK, 0xEEEEE8, 0x1C1C20, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> ELEPHANT_TUNA_SPAWN_EGG = ITEMS.register(
            "elephant_tuna_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ELEPHANT_TUNA, 0x2A3470, 0xD2D6E0, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> FLYING_FISH_SPAWN_EGG = ITEMS.register(
            "flying_fish_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.FLYING_FISH, 0x527CAE, 0xF6F8FA, new Item.Properties()));

    /**
     * The three hats share SaboTopHatItem and the same properties, differing here only by registry
     * id.
     */
    public static final DeferredItem<Item> SABO_TOP_HAT = ITEMS.register(
            "sabo_top_hat",
            () -> new SaboTopHatItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> STRAW_HAT = ITEMS.register(
            "straw_hat", () -> new SaboTopHatItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> ALVIDA_HAT = ITEMS.register(
            "alvida_hat", () -> new SaboTopHatItem(new Item.Properties().stacksTo(1)));

    /**
     * The heaviest iron weapon here: 7 plus the iron bonus, at 4 - 3.2 = 0.8 attacks per second.
     */
    public static final DeferredItem<SwordItem> IRON_MACE = ITEMS.register("iron_mace",
            () -> new SwordItem(Tiers.IRON, new Item.Properties()
                    .attributes(SwordItem.createAttributes(Tiers.IRON, 7, -3.2f))));

    public static final DeferredItem<Item> BINKS_SAKE_DISC = ITEMS.register(
            "music_disc_binks_sake",
            () -> new BinksDiscItem(new Item.Properties()));

    /**
     * A plain material with no behaviour of its own.
     */
    public static final DeferredItem<Item> STEEL_INGOT = ITEMS.register(
            "steel_ingot", () -> new Item(new Item.Properties()));

    /**
     * Like the flag, this anonymous subclass only adds a gray description line.
     */
    public static final DeferredItem<Item> STEEL_BALL = ITEMS.register(
            "steel_ball", () -> new Item(new Item.Properties()) {
                @Override public void appendHoverText(ItemStack s, TooltipContext c, List<Component> tip, TooltipFlag f) {
                    tip.add(Component.translatable("item.onepiece.steel_ball.desc").withStyle(ChatFormatting.GRAY));
                }
            });

    /**
     * The two currency items differ only in their name key and the two int arguments passed to
     * BerryItem; both stack to 64.
     */
    public static final DeferredItem<BerryItem> BERRY_COIN = ITEMS.register(
            "berry_coin", () -> new BerryItem("coin", 100, 500, new Item.Properties().stacksTo(64)));
    public static final DeferredItem<BerryItem> BERRY_DOLLAR = ITEMS.register(
            "berry_dollar", () -> new BerryItem("dollar", 750, 2000, new Item.Properties().stacksTo(64)));

    /**
     * A separate deferred register for loot modifier codecs; loot modifier JSON names chest_item
     * as its type to use ChestItemLootModifier.
     */
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "onepiece");
    /**
     * Kept as a Supplier, which resolves to the codec only after registration.
     */
    public static final Supplier<MapCodec<ChestItemLootModifier>> CHEST_ITEM_LOOT =
            LOOT_MODIFIERS.register("chest_item", () -> ChestItemLootModifier.CODEC);

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        LOOT_MODIFIERS.register(modEventBus);
        FlintlockItem.register(modEventBus);
    }
}
