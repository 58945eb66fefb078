/*
 * Registers eight creative-mode tabs under the "onepiece" namespace and fills each with a fixed
 * list of mod items. Each tab is a lazy supplier on one shared DeferredRegister, and the game
 * resolves it only after register(modEventBus) has attached that register to the mod event bus.
 * Each tab after the first names its predecessor through withTabsBefore, so the tabs appear in the
 * order fruits, weapons, ships, decor, materials, functional, utilities, eggs. The displayItems
 * lambdas run when a tab's contents are built. They call get() on deferred items held by other
 * holder classes, so those items must already be registered at that point. The order of the accept
 * calls is the order the items appear in the tab.
 */
package net.cynelix.item;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.cynelix.block.ModBlocks;
import net.cynelix.cannon.Cannons;
import net.cynelix.fruit.DevilFruit;
import net.cynelix.fruit.FruitItems;
import net.cynelix.material.Materials;
import net.cynelix.ship.ModShips;

/** Creative tabs. */
public final class ModTabs {
    /**
     * Only holds static registrations and is never instantiated.
     */
    private ModTabs() {}

    /**
     * Every name passed to TABS.register becomes a tab id "onepiece:<name>". The withTabsBefore
     * calls below refer back to those ids.
     */
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "onepiece");

    /**
     * First tab in the chain, so it has no withTabsBefore. Its icon is built lazily from the first
     * devil fruit item.
     */
    public static final Supplier<CreativeModeTab> FRUITS = TABS.register("fruits",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.onepiece.fruits"))
                    .icon(() -> new ItemStack(FruitItems.GUM_GUM_FRUIT.get()))
                    .displayItems((params, out) -> {
                        // Adds one entry per DevilFruit constant, in enum declaration order, so a
                        // new constant shows up here without editing this tab.
                        for (DevilFruit fruit : DevilFruit.values()) out.accept(FruitItems.item(fruit));
                    })
                    .build());

    /**
     * Combat gear tab: fixed weapons first, then generated sword and material weapon entries, then
     * ammunition and cannon pieces.
     */
    public static final Supplier<CreativeModeTab> WEAPONS = TABS.register("weapons",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.onepiece.weapons"))
                    .icon(() -> new ItemStack(ModItems.FLINTLOCK.get()))
                    .withTabsBefore(ResourceLocation.fromNamespaceAndPath("onepiece", "fruits"))
                    .displayItems((params, out) -> {
                        out.accept(ModItems.FLINTLOCK.get());
                        out.accept(ModItems.MARINE_SWORD.get());
                        out.accept(ModItems.CUTLASS.get());
                        out.accept(ModItems.STUDDED_CLUB.get());
                        out.accept(ModItems.IRON_MACE.get());
                        // One entry per Meito constant, taken through MeitoServer.item, in enum
                        // order.
                        for (Meito m : Meito.values()) out.accept(MeitoServer.item(m));
                        // Materials.WEAPONS is a collection of deferred holders. Each one is
                        // resolved with get() here, at display time, not when the class loads.
                        Materials.WEAPONS.forEach(i -> out.accept(i.get()));
                        out.accept(Materials.DYNA_STONE_VIAL.get());
                        out.accept(Materials.SEASTONE_CUFFS.get());
                        out.accept(ModItems.STEEL_BALL.get());
                        // The cannon block item, its ammunition and the ammunition crate are
                        // listed together, so they sit side by side at the end of the tab.
                        out.accept(Cannons.CANNON_ITEM.get());
                        out.accept(Cannons.CANNONBALL.get());
                        out.accept(Cannons.CANNONBALL_CRATE_ITEM.get());
                    })
                    .build());

    /**
     * Navigation and rigging tab, ordered after "weapons".
     */
    public static final Supplier<CreativeModeTab> SHIPS = TABS.register("ships",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.onepiece.ships"))
                    .icon(() -> new ItemStack(ModShips.SHIP_WHEEL_ITEM.get()))
                    .withTabsBefore(ResourceLocation.fromNamespaceAndPath("onepiece", "weapons"))
                    .displayItems((params, out) -> {
                        // The wheel appears both as the tab icon and as its first entry.
                        out.accept(ModShips.SHIP_WHEEL_ITEM.get());
                        out.accept(ModItems.LOG_POSE.get());
                        out.accept(ModItems.ETERNAL_LOG_POSE.get());
                        // Sails and rigging come from collections on ModShips, so their count and
                        // order follow those collections.
                        ModShips.SAIL_ITEMS.forEach(i -> out.accept(i.get()));
                        ModShips.RIGGING_ITEMS.forEach(i -> out.accept(i.get()));
                    })
                    .build());

    /**
     * Furniture and decorative blocks, ordered after "ships". Most entries are block items from
     * ModBlocks; one banner-like item comes from ModItems.
     */
    public static final Supplier<CreativeModeTab> DECOR = TABS.register("decor",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.onepiece.decor"))
                    .icon(() -> new ItemStack(ModBlocks.SPRUCE_CHAIR_ITEM.get()))
                    .withTabsBefore(ResourceLocation.fromNamespaceAndPath("onepiece", "ships"))
                    .displayItems((params, out) -> {
                        // The three grouped collections come first, and the individually named
                        // decor items follow in a fixed hand-written order.
                        ModBlocks.FURNITURE_ITEMS.forEach(i -> out.accept(i.get()));
                        ModBlocks.TALL_DOOR_ITEMS.forEach(i -> out.accept(i.get()));
                        ModBlocks.BAR_STOOL_ITEMS.forEach(i -> out.accept(i.get()));
                        out.accept(ModBlocks.BEER_MUGS_ITEM.get());
                        out.accept(ModBlocks.LIQUOR_BOTTLES_ITEM.get());
                        out.accept(ModBlocks.PARTYS_BAR_SIGN_ITEM.get());
                        out.accept(ModBlocks.ASL_FLAG_ITEM.get());
                        out.accept(ModBlocks.ALVIDA_FLAG_ITEM.get());
                        out.accept(ModBlocks.FLAG_POLE_ITEM.get());
                        out.accept(ModBlocks.ROPE_COIL_ITEM.get());
                        out.accept(ModBlocks.VANITY_ITEM.get());
                        out.accept(ModBlocks.HAMMOCK_ITEM.get());
                        out.accept(ModBlocks.MAST_CROWN_ITEM.get());
                        out.accept(ModBlocks.TREASURE_CHEST_ITEM.get());
                        out.accept(ModBlocks.KINGDOM_GATE_ITEM.get());
                        // Plaster variants are placed after the single decor pieces and before the
                        // royal set.
                        ModBlocks.GOA_PLASTER_ITEMS.forEach(i -> out.accept(i.get()));
                        out.accept(ModBlocks.ROYAL_THRONE_ITEM.get());
                        out.accept(ModBlocks.ROYAL_PENNANT_ITEM.get());
                        out.accept(ModBlocks.ROYAL_STANDARD_ITEM.get());
                        out.accept(ModBlocks.WINDMILL_BASE_ITEM.get());
                        out.accept(ModBlocks.WINDMILL_HUB_ITEM.get());
                        out.accept(ModBlocks.WINDMILL_ARM_ITEM.get());
                        out.accept(ModBlocks.WINDMILL_SAIL_ITEM.get());
                        out.accept(ModBlocks.WINDMILL_SAIL_ARM_ITEM.get());
                        // The only ModItems entry in this tab, sitting between the windmill parts
                        // and the current rock.
                        out.accept(ModItems.HIRILUK_JOLLY_ROGER.get());
                        out.accept(ModBlocks.CURRENT_ROCK_ITEM.get());
                    })
                    .build());

    /**
     * Crafting ingredients, creature drops and fish foods, ordered after "decor".
     */
    public static final Supplier<CreativeModeTab> MATERIALS = TABS.register("materials",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.onepiece.materials"))
                    .icon(() -> new ItemStack(ModItems.STEEL_INGOT.get()))
                    .withTabsBefore(ResourceLocation.fromNamespaceAndPath("onepiece", "decor"))
                    .displayItems((params, out) -> {
                        out.accept(ModItems.STEEL_INGOT.get());
                        // Materials.TAB holds deferred holders that are resolved in iteration
                        // order after the steel ingot.
                        Materials.TAB.forEach(i -> out.accept(i.get()));
                        // A fixed list keeps the drop and fish items in a chosen order: pelts,
                        // feathers, shark parts, then raw and cooked fish pairs.
                        for (DeferredItem<Item> i : List.of(
                                WildlifeItems.TIGER_PELT, WildlifeItems.BEAR_HIDE,
                                WildlifeItems.BOAR_PELT, WildlifeItems.PINK_FEATHER,
                                WildlifeItems.BLUE_FEATHER, WildlifeItems.PANDA_SHARK_TOOTH,
                                WildlifeItems.RAW_PANDA_SHARK, WildlifeItems.COOKED_PANDA_SHARK,
                                WildlifeItems.ELEPHANT_TUNA, WildlifeItems.COOKED_ELEPHANT_TUNA,
                                WildlifeItems.FLYING_FISH, WildlifeItems.COOKED_FLYING_FISH)) {
                            out.accept(i.get());
                        }
                        // The newspaper is added as a plain item, so its stack carries no custom
                        // data. NewspaperItem.printed therefore reports false, and the first
                        // server-side use prints a fresh issue onto it.
                        out.accept(WildlifeItems.NEWSPAPER.get());
                    })
                    .build());

    /**
     * Workstation blocks, ordered after "materials". The flag bench item comes from ModShips
     * rather than ModBlocks.
     */
    public static final Supplier<CreativeModeTab> FUNCTIONAL = TABS.register("functional",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.onepiece.functional"))
                    .icon(() -> new ItemStack(ModBlocks.FORGE_ITEM.get()))
                    .withTabsBefore(ResourceLocation.fromNamespaceAndPath("onepiece", "materials"))
                    .displayItems((params, out) -> {
                        out.accept(ModBlocks.FORGE_ITEM.get());
                        out.accept(ModBlocks.FORGE_BRICK_ITEM.get());
                        out.accept(ModShips.FLAG_BENCH_ITEM.get());
                        out.accept(ModBlocks.CRATE_ITEM.get());
                    })
                    .build());

    /**
     * Hats, currency and the music disc, ordered after "functional".
     */
    public static final Supplier<CreativeModeTab> UTILITIES = TABS.register("utilities",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.onepiece.utilities"))
                    .icon(() -> new ItemStack(ModItems.STRAW_HAT.get()))
                    .withTabsBefore(ResourceLocation.fromNamespaceAndPath("onepiece", "functional"))
                    .displayItems((params, out) -> {
                        out.accept(ModItems.STRAW_HAT.get());
                        out.accept(ModItems.SABO_TOP_HAT.get());
                        out.accept(ModItems.ALVIDA_HAT.get());
                        // The money pouch is a block item, listed among the currency items rather
                        // than in the decor tab.
                        out.accept(ModBlocks.MONEY_POUCH_ITEM.get());
                        out.accept(ModItems.BERRY_COIN.get());
                        out.accept(ModItems.BERRY_DOLLAR.get());
                        out.accept(ModItems.BINKS_SAKE_DISC.get());
                    })
                    .build());

    /**
     * Last tab in the chain, ordered after "utilities". It holds every spawn egg.
     */
    public static final Supplier<CreativeModeTab> EGGS = TABS.register("eggs",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.onepiece.eggs"))
                    .icon(() -> new ItemStack(ModItems.CHOPPER_SPAWN_EGG.get()))
                    .withTabsBefore(ResourceLocation.fromNamespaceAndPath("onepiece", "utilities"))
                    .displayItems((params, out) -> {
                        // Spawn eggs are listed one by one. A new mob's egg has to be added here
                        // by hand.
                        out.accept(ModItems.CHOPPER_SPAWN_EGG.get());
                        out.accept(ModItems.PIRATE_SPAWN_EGG.get());
                        out.accept(ModItems.ALVIDA_SPAWN_EGG.get());
                        out.accept(ModItems.MARINE_SPAWN_EGG.get());
                        out.accept(ModItems.BIG_TIGER_SPAWN_EGG.get());
                        out.accept(ModItems.WILD_BEAR_SPAWN_EGG.get());
                        out.accept(ModItems.GIANT_CENTIPEDE_SPAWN_EGG.get());
                        out.accept(ModItems.WILD_BOAR_SPAWN_EGG.get());
                        out.accept(ModItems.MONSTROUS_BIRD_SPAWN_EGG.get());
                        out.accept(ModItems.NEWS_COO_SPAWN_EGG.get());
                        out.accept(ModItems.BIG_BIRD_SPAWN_EGG.get());
                        out.accept(ModItems.PANDA_SHARK_SPAWN_EGG.get());
                        out.accept(ModItems.ELEPHANT_TUNA_SPAWN_EGG.get());
                        out.accept(ModItems.FLYING_FISH_SPAWN_EGG.get());
                    })
                    .build());

    /**
     * Attaches the tab register to the mod event bus. Until this runs, none of the suppliers above
     * can yield a tab.
     */
    public static void register(IEventBus modEventBus) {
        TABS.register(modEventBus);
    }
}
