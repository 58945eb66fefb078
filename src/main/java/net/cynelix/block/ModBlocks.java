/*
 * Declares and registers all of the mod's blocks, block items, block entity types, the forge menu
 * and the forging recipe type and serializer, under the "onepiece" namespace. Each entry is a lazy
 * holder: the static fields and static blocks run in textual order when the class is first loaded,
 * and only queue suppliers. The real objects are built later, when register hands the six queues
 * to the mod event bus and that bus fires its registration events. Some static lists group related
 * items in registration order, and plaster() looks up one plaster block by colour.
 */
package net.cynelix.block;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.cynelix.item.MoneyPouchItem;
import net.cynelix.ship.ShipWood;

/** Block, item, block-entity, menu and recipe registries. */
public final class ModBlocks {

    /**
     * The six queues share the "onepiece" namespace, so every entry below becomes onepiece:<name>.
     * Entries can only be queued while the class initialises, before register() attaches the
     * queues to the bus.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("onepiece");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("onepiece");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "onepiece");
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "onepiece");
    /**
     * The recipe type and its serializer are queued under the same path, "forging".
     */
    private static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "onepiece");
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "onepiece");

    /**
     * The light level is computed per block state, so the forge emits 13 while its LIT property is
     * true and 0 otherwise. ForgeBlock must declare LIT in its state definition, or getValue
     * throws.
     */
    public static final DeferredBlock<ForgeBlock> FORGE =
            BLOCKS.registerBlock("forge", ForgeBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED)
                            .strength(3.5f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.STONE)
                            .noOcclusion()
                            .lightLevel(s -> s.getValue(ForgeBlock.LIT) ? 13 : 0));
    /**
     * registerSimpleBlockItem reuses the block's own id, so the item is onepiece:forge.
     */
    public static final DeferredItem<BlockItem> FORGE_ITEM = ITEMS.registerSimpleBlockItem(FORGE);

    //  Forge Brick — glows while lit
    public static final DeferredBlock<ForgeBrickBlock> FORGE_BRICK =
            BLOCKS.registerBlock("forge_brick", ForgeBrickBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(2.0f, 6.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.STONE)
                            .lightLevel(s -> s.getValue(ForgeBrickBlock.LIT) ? 10 : 0));
    public static final DeferredItem<BlockItem> FORGE_BRICK_ITEM = ITEMS.registerSimpleBlockItem(FORGE_BRICK);

    /**
     * The supplier runs only when the block entity registry fires, after blocks are registered, so
     * FORGE.get() is bound by then. Passing null to build gives the type no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ForgeBlockEntity>> FORGE_ENTITY =
            BLOCK_ENTITIES.register("forge", () ->
                    BlockEntityType.Builder.of(ForgeBlockEntity::new, FORGE.get()).build(null));

    /**
     * ForgeMenu::new serves as the menu factory, and DEFAULT_FLAGS puts no extra feature flag in
     * front of the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ForgeMenu>> FORGE_MENU =
            MENUS.register("forge", () ->
                    new MenuType<>(ForgeMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * The id passed to RecipeType.simple repeats onepiece:forging, so the type's name matches its
     * registry key.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<ForgeRecipe>> FORGING =
            RECIPE_TYPES.register("forging", () ->
                    RecipeType.simple(ResourceLocation.fromNamespaceAndPath("onepiece", "forging")));
    public static final DeferredHolder<RecipeSerializer<?>, ForgeRecipe.Serializer> FORGING_SERIALIZER =
            RECIPE_SERIALIZERS.register("forging", ForgeRecipe.Serializer::new);

    // Current Rock
    public static final DeferredBlock<CurrentRockBlock> CURRENT_ROCK =
            BLOCKS.registerBlock("current_rock", CurrentRockBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_CYAN)
                            .strength(50.0f, 1200.0f)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.STONE));
    public static final DeferredItem<BlockItem> CURRENT_ROCK_ITEM = ITEMS.registerSimpleBlockItem(CURRENT_ROCK);

    //  Furniture — wooden chairs / tables

    private static BlockBehaviour.Properties furniture() {
        // Each call starts from a new Properties.of(), so the blocks that share this preset do not
        // share one mutable builder, and a later tweak on one block cannot leak into another. The
        // values are map colour PODZOL, hardness 2, resistance 3 and wood sound.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.PODZOL)
                .strength(2.0f, 3.0f)
                .sound(SoundType.WOOD)
                .noOcclusion()
                .ignitedByLava();
    }

    /**
     * The spruce chair and table use the generic furniture() preset rather than
     * woodFurniture(SPRUCE), so their map colour is PODZOL whatever ShipWood.SPRUCE.color holds.
     */
    public static final DeferredBlock<ChairBlock> SPRUCE_CHAIR =
            BLOCKS.registerBlock("spruce_chair", ChairBlock::new, furniture());
    public static final DeferredItem<BlockItem> SPRUCE_CHAIR_ITEM = ITEMS.registerSimpleBlockItem(SPRUCE_CHAIR);
    public static final DeferredBlock<TableBlock> SPRUCE_TABLE =
            BLOCKS.registerBlock("spruce_table", TableBlock::new, furniture());
    public static final DeferredItem<BlockItem> SPRUCE_TABLE_ITEM = ITEMS.registerSimpleBlockItem(SPRUCE_TABLE);

    /**
     * Collects every chair and table item in registration order: first the two spruce items, then
     * a chair and a table for each other wood. With the eleven woods listed in doorType, that
     * gives 2 + 10 × 2 = 22 entries.
     */
    public static final List<DeferredItem<BlockItem>> FURNITURE_ITEMS = new ArrayList<>();

    static {
        // This static block must stay below the spruce item fields. Static initialisers run in
        // textual order, so placed higher it would add two nulls.
        FURNITURE_ITEMS.add(SPRUCE_CHAIR_ITEM); FURNITURE_ITEMS.add(SPRUCE_TABLE_ITEM);

        // The loop skips SPRUCE so that no id is registered twice: spruce_chair and spruce_table
        // already exist above.
        for (ShipWood w : ShipWood.values()) {
            if (w == ShipWood.SPRUCE) continue;  // spruce defined above explicitly
            // Names come from the wood's name field, so a wood named "oak" gives oak_chair and
            // oak_table.
            var chair = BLOCKS.registerBlock(w.name + "_chair", ChairBlock::new, woodFurniture(w));
            var table = BLOCKS.registerBlock(w.name + "_table", TableBlock::new, woodFurniture(w));
            FURNITURE_ITEMS.add(ITEMS.registerSimpleBlockItem(chair));
            FURNITURE_ITEMS.add(ITEMS.registerSimpleBlockItem(table));
        }
    }

    //  Tall door — one per ship wood
    public static final Map<ShipWood, DeferredBlock<TallDoorBlock>> TALL_DOORS =
            new EnumMap<>(ShipWood.class);
    /**
     * Unlike the furniture loop, this loop does not skip spruce, so every wood gets a tall door,
     * eleven in all. The map and list are filled in the same ShipWood order.
     */
    public static final List<DeferredItem<BlockItem>> TALL_DOOR_ITEMS = new ArrayList<>();
    static {
        for (ShipWood w : ShipWood.values()) {
            // The enhanced-for variable is effectively final for each iteration, so each lazy
            // supplier builds its own wood's door. strength(3.0f) replaces the preset's 2/3 with 3
            // for both hardness and blast resistance, and DESTROY makes the door break when a
            // piston moves it.
            var door = BLOCKS.register(w.name + "_tall_door", () -> new TallDoorBlock(
                    doorType(w), woodFurniture(w).strength(3.0f).pushReaction(PushReaction.DESTROY)));
            TALL_DOORS.put(w, door);
            TALL_DOOR_ITEMS.add(ITEMS.registerSimpleBlockItem(door));
        }
    }

    /**
     * A switch expression over an enum with no default compiles only if it names every constant,
     * so ShipWood has exactly these eleven values. Each wood maps to the vanilla block set of the
     * same name, which supplies the door's sounds and open behaviour.
     */
    private static BlockSetType doorType(ShipWood w) {
        return switch (w) {
            case OAK -> BlockSetType.OAK;           case SPRUCE -> BlockSetType.SPRUCE;
            case BIRCH -> BlockSetType.BIRCH;       case JUNGLE -> BlockSetType.JUNGLE;
            case ACACIA -> BlockSetType.ACACIA;     case DARK_OAK -> BlockSetType.DARK_OAK;
            case MANGROVE -> BlockSetType.MANGROVE; case CHERRY -> BlockSetType.CHERRY;
            case BAMBOO -> BlockSetType.BAMBOO;     case CRIMSON -> BlockSetType.CRIMSON;
            case WARPED -> BlockSetType.WARPED;
        };
    }

    /**
     * Bamboo takes the bamboo wood sound. Any other wood takes plain wood sound when burns() is
     * true and nether wood sound when it is false.
     */
    private static BlockBehaviour.Properties woodFurniture(ShipWood w) {
        var p = BlockBehaviour.Properties.of()
                .mapColor(w.color)
                .strength(2.0f, 3.0f)
                .noOcclusion()
                .sound(w == ShipWood.BAMBOO ? SoundType.BAMBOO_WOOD
                        : (w.burns() ? SoundType.WOOD : SoundType.NETHER_WOOD));
        // ignitedByLava returns the same builder. A wood whose burns() is false therefore keeps p
        // as it is and cannot be set alight by lava.
        return w.burns() ? p.ignitedByLava() : p;
    }

    //  Provisions / bar decor
    public static final DeferredBlock<DecorBlock> BAR_STOOL =
            BLOCKS.register("bar_stool", () -> new StoolBlock(furniture(),
                    Block.box(4, 0, 4, 12, 13, 12)));
    /**
     * The shape is measured in sixteenths of a block: 12 wide, 14 tall and 10 deep, standing on
     * the floor. instabreak sets hardness to 0, replacing the 0.8 from prop().
     */
    public static final DeferredBlock<DecorBlock> LIQUOR_BOTTLES =
            BLOCKS.register("liquor_bottles", () -> new DecorBlock(
                    prop(MapColor.COLOR_GREEN, SoundType.GLASS).instabreak(),
                    Block.box(2, 0, 3, 14, 14, 13)));
    /**
     * The mugs fill a 10 × 8 × 10 sixteenths box centred on the block floor.
     */
    public static final DeferredBlock<DecorBlock> BEER_MUGS =
            BLOCKS.register("beer_mugs", () -> new DecorBlock(
                    prop(MapColor.WOOD, SoundType.WOOD).instabreak(),
                    Block.box(3, 0, 3, 13, 8, 13)));

    //  Windmill sail
    public static final DeferredBlock<WindmillSailBlock> WINDMILL_SAIL =
            BLOCKS.register("windmill_sail", () -> new WindmillSailBlock(
                    prop(MapColor.WOOL, SoundType.WOOL).noCollission()));

    //  Pirate flags
    public static final DeferredBlock<FlagBlock> ASL_FLAG =
            BLOCKS.register("asl_flag", () -> new FlagBlock(
                    prop(MapColor.COLOR_BLACK, SoundType.WOOL).noCollission(),
                    ResourceLocation.fromNamespaceAndPath("onepiece", "block/asl_flag")));
    public static final DeferredBlock<FlagBlock> ALVIDA_FLAG =
            BLOCKS.register("alvida_flag", () -> new FlagBlock(
                    prop(MapColor.COLOR_BLACK, SoundType.WOOL).noCollission(),
                    ResourceLocation.fromNamespaceAndPath("onepiece", "block/alvida_flag")));
    /**
     * A later strength call replaces the preset value, so the pole has hardness and resistance 1.0
     * instead of 0.8.
     */
    public static final DeferredBlock<FlagPoleBlock> FLAG_POLE =
            BLOCKS.register("flag_pole", () -> new FlagPoleBlock(
                    prop(MapColor.WOOD, SoundType.WOOD).strength(1.0f).noOcclusion()));
    /**
     * HAMMOCK is declared further down, so it is qualified with the class name; a forward
     * reference by simple name from this initializer would not compile. The supplier runs only at
     * registration time, after HAMMOCK has been assigned.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HammockBlockEntity>> HAMMOCK_ENTITY =
            BLOCK_ENTITIES.register("hammock", () ->
                    BlockEntityType.Builder.of(HammockBlockEntity::new, ModBlocks.HAMMOCK.get()).build(null));
    /**
     * One block entity type serves both flag blocks, so FlagBlockEntity is attached to whichever
     * of the two is placed.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FlagBlockEntity>> FLAG_ENTITY =
            BLOCK_ENTITIES.register("flag", () ->
                    BlockEntityType.Builder.of(FlagBlockEntity::new, ASL_FLAG.get(), ALVIDA_FLAG.get()).build(null));

    //  Vanity
    public static final DeferredBlock<DecorBlock> VANITY =
            BLOCKS.register("vanity", () -> new DecorBlock(
                    prop(MapColor.TERRACOTTA_WHITE, SoundType.CHERRY_WOOD).strength(2.0f).noOcclusion(),
                    Block.box(0, 0, 6, 16, 16, 16)));

    //  Hammock
    public static final DeferredBlock<HammockBlock> HAMMOCK =
            BLOCKS.register("hammock", () -> new HammockBlock(
                    prop(MapColor.WOOL, SoundType.WOOL).strength(0.8f).noOcclusion()));

    //  Money pouch
    public static final DeferredBlock<MoneyPouchBlock> MONEY_POUCH =
            BLOCKS.register("money_pouch", () -> new MoneyPouchBlock(
                    prop(MapColor.COLOR_BROWN, SoundType.WOOL).strength(0.05f).noOcclusion()));
    /**
     * The type is bound only to MONEY_POUCH, so the pouch's entity is valid on that block alone.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MoneyPouchBlockEntity>> MONEY_POUCH_ENTITY =
            BLOCK_ENTITIES.register("money_pouch", () ->
                    BlockEntityType.Builder.of(MoneyPouchBlockEntity::new, MONEY_POUCH.get()).build(null));

    //  Alvida's treasure chamber door — unbreakable, can't be blasted open or pushed.

    public static final DeferredBlock<BossLockedDoorBlock> ALVIDA_TREASURE_DOOR =
            BLOCKS.register("alvida_treasure_door", () -> new BossLockedDoorBlock(
                    BlockSetType.CHERRY,
                    prop(MapColor.TERRACOTTA_WHITE, SoundType.CHERRY_WOOD)
                            .strength(-1.0f, 3600000.0f)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK),
                    "alvida"));

    //  Mast crown and rope coil decor
    public static final DeferredBlock<DecorBlock> MAST_CROWN =
            BLOCKS.register("mast_crown", () -> new DecorBlock(
                    prop(MapColor.COLOR_PINK, SoundType.WOOD).strength(1.5f).noOcclusion(),
                    Block.box(0, 0, 0, 16, 16, 16)));
    /**
     * The coil is a low disc-like box, 12 × 5 × 12 sixteenths, and keeps the preset's 0.8
     * strength.
     */
    public static final DeferredBlock<DecorBlock> ROPE_COIL =
            BLOCKS.register("rope_coil", () -> new DecorBlock(
                    prop(MapColor.SAND, SoundType.WOOL),
                    Block.box(2, 0, 2, 14, 5, 14)));

    //  Packing crate
    public static final DeferredBlock<CrateBlock> CRATE =
            BLOCKS.registerBlock("crate", CrateBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f)
                            .sound(SoundType.WOOD)
                            .ignitedByLava());
    /**
     * Crate block entity, valid only on CRATE.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrateBlockEntity>> CRATE_ENTITY =
            BLOCK_ENTITIES.register("crate", () ->
                    BlockEntityType.Builder.of(CrateBlockEntity::new, CRATE.get()).build(null));

    //  Eternal log pose
    public static final DeferredBlock<EternalLogPoseBlock> ETERNAL_LOG_POSE =
            BLOCKS.registerBlock("eternal_log_pose", EternalLogPoseBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(0.5f)
                            .sound(SoundType.GLASS)
                            .noOcclusion()
                            .pushReaction(PushReaction.DESTROY));
    /**
     * Bound only to ETERNAL_LOG_POSE. Because that block is pushed with DESTROY, a piston breaks
     * it and its entity rather than moving them.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EternalLogPoseBlockEntity>> ETERNAL_LOG_POSE_ENTITY =
            BLOCK_ENTITIES.register("eternal_log_pose", () ->
                    BlockEntityType.Builder.of(EternalLogPoseBlockEntity::new, ETERNAL_LOG_POSE.get()).build(null));

    /** The Party's Bar sign board. */
    public static final DeferredBlock<SignBoardBlock> PARTYS_BAR_SIGN =
            BLOCKS.register("partys_bar_sign", () -> new SignBoardBlock(
                    prop(MapColor.WOOD, SoundType.WOOD).noCollission()));

    //  Windmill — arm, hub and sail-arm blocks
    public static final DeferredBlock<WindmillArmBlock> WINDMILL_ARM =
            BLOCKS.register("windmill_arm", () -> new WindmillArmBlock(
                    prop(MapColor.WOOD, SoundType.WOOD)));
    /**
     * The hub is the only windmill part here with a block entity type; the arm and sail arm have
     * none.
     */
    public static final DeferredBlock<WindmillHubBlock> WINDMILL_HUB =
            BLOCKS.register("windmill_hub", () -> new WindmillHubBlock(
                    prop(MapColor.WOOD, SoundType.WOOD).noOcclusion()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WindmillHubBlockEntity>> WINDMILL_HUB_ENTITY =
            BLOCK_ENTITIES.register("windmill_hub", () ->
                    BlockEntityType.Builder.of(WindmillHubBlockEntity::new, WINDMILL_HUB.get()).build(null));
    /**
     * noCollission lets entities pass through the sail arm, like the windmill sail above.
     */
    public static final DeferredBlock<WindmillSailArmBlock> WINDMILL_SAIL_ARM =
            BLOCKS.register("windmill_sail_arm", () -> new WindmillSailArmBlock(
                    prop(MapColor.WOOL, SoundType.WOOL).noCollission()));
    /**
     * The three windmill items are queued after all three blocks, so the holders they wrap are
     * already assigned.
     */
    public static final DeferredItem<BlockItem> WINDMILL_SAIL_ARM_ITEM = ITEMS.registerSimpleBlockItem(WINDMILL_SAIL_ARM);
    public static final DeferredItem<BlockItem> WINDMILL_ARM_ITEM = ITEMS.registerSimpleBlockItem(WINDMILL_ARM);
    public static final DeferredItem<BlockItem> WINDMILL_HUB_ITEM = ITEMS.registerSimpleBlockItem(WINDMILL_HUB);

    //  Kingdom gate — unbreakable and can't be pushed.
    public static final DeferredBlock<KingdomGateBlock> KINGDOM_GATE =
            BLOCKS.register("kingdom_gate", () -> new KingdomGateBlock(
                    prop(MapColor.WOOD, SoundType.WOOD)
                            .strength(-1.0f, 3600000.0f)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK)));

    //  GoA plaster — one plain block per colour
    public static final Map<String, DeferredBlock<Block>> GOA_PLASTER = new LinkedHashMap<>();
    /**
     * Both containers fill in array order: the LinkedHashMap keeps insertion order, so iterating
     * GOA_PLASTER yields pink first and slate last.
     */
    public static final List<DeferredItem<BlockItem>> GOA_PLASTER_ITEMS = new ArrayList<>();
    static {
        // Seven colours give seven plain blocks, goa_plaster_pink through goa_plaster_slate, all
        // with the same stone-like settings. Only the id differs; the map colour is
        // TERRACOTTA_WHITE for every one.
        for (String c : new String[]{"pink", "lavender", "lime", "lemon", "sky", "cream", "slate"}) {
            var b = BLOCKS.registerSimpleBlock("goa_plaster_" + c, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_WHITE)
                    .strength(1.25f, 4.2f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.CALCITE));
            // Keyed by the bare colour word, such as "sky", not by the full block id.
            GOA_PLASTER.put(c, b);
            GOA_PLASTER_ITEMS.add(ITEMS.registerSimpleBlockItem(b));
        }
    }
    /**
     * Looks the colour up in GOA_PLASTER and unwraps the holder. An unknown colour such as "red"
     * makes the map return null, and the following get() then throws NullPointerException. A known
     * colour only resolves once the block registry has been filled.
     */
    public static Block plaster(String colour) {
        return GOA_PLASTER.get(colour).get();
    }
    /** Unbreakable filler part of the kingdom gate; drops nothing. */
    public static final DeferredBlock<KingdomGatePartBlock> KINGDOM_GATE_PART =
            BLOCKS.register("kingdom_gate_part", () -> new KingdomGatePartBlock(
                    prop(MapColor.WOOD, SoundType.WOOD)
                            .strength(-1.0f, 3600000.0f)
                            .noOcclusion()
                            .noLootTable()
                            .pushReaction(PushReaction.BLOCK)));
    /**
     * Bound to KINGDOM_GATE only. The gate part is a separate block with no entity type in this
     * class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KingdomGateBlockEntity>> KINGDOM_GATE_ENTITY =
            BLOCK_ENTITIES.register("kingdom_gate", () ->
                    BlockEntityType.Builder.of(KingdomGateBlockEntity::new, KINGDOM_GATE.get()).build(null));
    public static final DeferredItem<BlockItem> KINGDOM_GATE_ITEM = ITEMS.registerSimpleBlockItem(KINGDOM_GATE);

    //  Royal throne

    /** Sturdier than furniture and can't be pushed. */
    public static final DeferredBlock<RoyalThroneBlock> ROYAL_THRONE =
            BLOCKS.register("royal_throne", () -> new RoyalThroneBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.GOLD)
                            .strength(2.5f, 6.0f)
                            .sound(SoundType.WOOD)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK)));
    /**
     * Only the throne's resistance of 6 is above the furniture preset's 3; the hardness of 2.5
     * also replaces the preset's 2.
     */
    public static final DeferredItem<BlockItem> ROYAL_THRONE_ITEM = ITEMS.registerSimpleBlockItem(ROYAL_THRONE);

    //  Royal pennant and standard

    public static final DeferredBlock<RoyalPennantBlock> ROYAL_PENNANT =
            BLOCKS.register("royal_pennant", () -> new RoyalPennantBlock(
                    prop(MapColor.COLOR_RED, SoundType.WOOL).noCollission(), false));
    /**
     * The pennant and the standard share RoyalPennantBlock and differ by the boolean argument.
     * Only the pennant drops collision; the standard keeps the preset's collision.
     */
    public static final DeferredItem<BlockItem> ROYAL_PENNANT_ITEM = ITEMS.registerSimpleBlockItem(ROYAL_PENNANT);
    public static final DeferredBlock<RoyalPennantBlock> ROYAL_STANDARD =
            BLOCKS.register("royal_standard", () -> new RoyalPennantBlock(
                    prop(MapColor.COLOR_RED, SoundType.WOOL), true));
    public static final DeferredItem<BlockItem> ROYAL_STANDARD_ITEM = ITEMS.registerSimpleBlockItem(ROYAL_STANDARD);

    //  Treasure chest
    public static final DeferredBlock<TreasureChestBlock> TREASURE_CHEST =
            BLOCKS.register("treasure_chest", () -> new TreasureChestBlock(
                    prop(MapColor.WOOD, SoundType.WOOD).strength(2.5f).noOcclusion()));
    /**
     * Treasure chest entity, bound to TREASURE_CHEST alone.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TreasureChestBlockEntity>> TREASURE_CHEST_ENTITY =
            BLOCK_ENTITIES.register("treasure_chest", () ->
                    BlockEntityType.Builder.of(TreasureChestBlockEntity::new, TREASURE_CHEST.get()).build(null));
    public static final DeferredItem<BlockItem> TREASURE_CHEST_ITEM = ITEMS.registerSimpleBlockItem(TREASURE_CHEST);

    //  Windmill base
    public static final DeferredBlock<WindmillBaseBlock> WINDMILL_BASE =
            BLOCKS.register("windmill_base", () -> new WindmillBaseBlock(
                    prop(MapColor.WOOD, SoundType.WOOD).strength(2.0f)));
    public static final DeferredItem<BlockItem> WINDMILL_BASE_ITEM = ITEMS.registerSimpleBlockItem(WINDMILL_BASE);

    /**
     * Must be declared before the BAR_STOOL_ITEMS static block, which reads it; moved below, the
     * list would start with null.
     */
    public static final DeferredItem<BlockItem> BAR_STOOL_ITEM = ITEMS.registerSimpleBlockItem(BAR_STOOL);

    /** The plain bar stool plus one bar stool per other dye colour. */
    public static final List<DeferredItem<BlockItem>> BAR_STOOL_ITEMS = new ArrayList<>();
    static {
        // The plain stool goes first, followed by one stool per remaining dye colour. DyeColor has
        // sixteen values and red is skipped, so the list holds 1 + 15 = 16 items.
        BAR_STOOL_ITEMS.add(BAR_STOOL_ITEM);
        for (DyeColor c : DyeColor.values()) {
            // Skipping red means no red_bar_stool id is ever registered; the plain bar_stool item
            // stands in its place in the list.
            if (c == DyeColor.RED) continue;  // covered by the plain bar stool
            // getName gives the dye's lowercase serialised name, so light blue yields
            // light_blue_bar_stool. Each stool gets a fresh furniture() builder and the same 8 ×
            // 13 × 8 sixteenths shape as the plain stool.
            var stool = BLOCKS.register(c.getName() + "_bar_stool", () -> new StoolBlock(furniture(),
                    Block.box(4, 0, 4, 12, 13, 12)));
            BAR_STOOL_ITEMS.add(ITEMS.registerSimpleBlockItem(stool));
        }
    }
    public static final DeferredItem<BlockItem> LIQUOR_BOTTLES_ITEM = ITEMS.registerSimpleBlockItem(LIQUOR_BOTTLES);
    public static final DeferredItem<BlockItem> BEER_MUGS_ITEM = ITEMS.registerSimpleBlockItem(BEER_MUGS);
    public static final DeferredItem<BlockItem> WINDMILL_SAIL_ITEM = ITEMS.registerSimpleBlockItem(WINDMILL_SAIL);
    public static final DeferredItem<BlockItem> ROPE_COIL_ITEM = ITEMS.registerSimpleBlockItem(ROPE_COIL);
    public static final DeferredItem<BlockItem> MAST_CROWN_ITEM = ITEMS.registerSimpleBlockItem(MAST_CROWN);
    /**
     * Registered by hand with a MoneyPouchItem instead of registerSimpleBlockItem, and stacks cap
     * at 16. The name repeats the block's id. MONEY_POUCH.get() is called only inside the
     * supplier, once the block exists.
     */
    public static final DeferredItem<MoneyPouchItem> MONEY_POUCH_ITEM =
            ITEMS.register("money_pouch",
                    () -> new MoneyPouchItem(MONEY_POUCH.get(), new Item.Properties().stacksTo(16)));
    public static final DeferredItem<BlockItem> VANITY_ITEM = ITEMS.registerSimpleBlockItem(VANITY);
    public static final DeferredItem<BlockItem> HAMMOCK_ITEM = ITEMS.registerSimpleBlockItem(HAMMOCK);
    public static final DeferredItem<BlockItem> ASL_FLAG_ITEM = ITEMS.registerSimpleBlockItem(ASL_FLAG);
    public static final DeferredItem<BlockItem> ALVIDA_FLAG_ITEM = ITEMS.registerSimpleBlockItem(ALVIDA_FLAG);
    public static final DeferredItem<BlockItem> FLAG_POLE_ITEM = ITEMS.registerSimpleBlockItem(FLAG_POLE);
    public static final DeferredItem<BlockItem> CRATE_ITEM = ITEMS.registerSimpleBlockItem(CRATE);
    public static final DeferredItem<BlockItem> PARTYS_BAR_SIGN_ITEM = ITEMS.registerSimpleBlockItem(PARTYS_BAR_SIGN);

    /**
     * Shared decor preset with 0.8 for both hardness and resistance and no occlusion. Callers may
     * chain strength again to override it, as HAMMOCK, VANITY and MONEY_POUCH do. A new builder is
     * made on every call.
     */
    private static BlockBehaviour.Properties prop(MapColor color, SoundType sound) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(0.8f)
                .sound(sound)
                .noOcclusion();
    }

    /**
     * Calling this static method first runs the class's static initialisation, so every entry
     * above is queued before any queue is attached. Each register call adds the queue's listener
     * to the mod bus, and the objects are built only when that bus fires its registration events.
     */
    public static void register(IEventBus modEventBus) {
        // Blocks are attached first. The item and block entity suppliers call block holders'
        // get(), which only succeeds once the block registry has been filled.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        RECIPE_TYPES.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);
        // This listener goes on the game event bus, not the mod bus, because it reacts to in-world
        // events rather than to registration.
        NeoForge.EVENT_BUS.addListener(ForgeBlockEntity::onPlaced);
    }

    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private ModBlocks() {}
}
