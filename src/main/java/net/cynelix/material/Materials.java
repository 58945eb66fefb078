/*
 * Creates every block, item, the thrown vial entity type and the chest_pick loot modifier codec of
 * the "onepiece" namespace through NeoForge deferred registers. Static fields initialise in
 * declaration order when the class first loads, and each block(...) or item(...) helper both
 * queues a registration and appends the item holder to TAB, so TAB follows source order.
 * weapon(...) feeds WEAPONS instead. The static block then adds the dial items, every metal and
 * shape weapon, the jitte and the vial entity, and finally runs Seastone.init(). Nothing reaches
 * the game until register(IEventBus) attaches the registers to the mod bus.
 */
package net.cynelix.material;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The Material System: ores, ingots, blocks, and the object/genre blocks that
 *  scatter across the world like little breadcrumbs of the Great Pirate Era. */
public final class Materials {
    /**
     * Blocks and items share one namespace, so a block and its block item get the same
     * "onepiece:<id>" key.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("onepiece");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("onepiece");
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "onepiece");
    /**
     * Left package-visible rather than private, so other classes in this package can reach this
     * register; it is attached to the bus with the rest in register().
     */
    static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "onepiece");
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
        DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "onepiece");

    /**
     * Must stay declared above the first block(...) or item(...) field; those initialisers run in
     * textual order and call TAB.add, so moving this list lower would hit a null list during class
     * loading.
     */
    public static final List<DeferredItem<? extends Item>> TAB = new ArrayList<>();
    /**
     * Kept apart from TAB: weapon(...) and the jitte add here, and nothing here is added to TAB.
     */
    public static final List<DeferredItem<? extends Item>> WEAPONS = new ArrayList<>();

    /**
     * Static holder only; never instantiated.
     */
    private Materials() {}

    /**
     * Explosion resistance is fixed at 3.0 whatever the hardness, and drops require the correct
     * tool. Callers needing more, such as the seastone block, chain explosionResistance afterwards
     * to override it.
     */
    private static BlockBehaviour.Properties stone(MapColor color, float hardness) {
        return BlockBehaviour.Properties.of().mapColor(color)
            .instrument(NoteBlockInstrument.BASEDRUM)
            .strength(hardness, 3.0F).requiresCorrectToolForDrops().sound(SoundType.STONE);
    }

    /**
     * Deepslate variants are 1.5 harder than the hardness passed in. For example, deepslate(4.0F)
     * gives 5.5 while resistance stays 3.0.
     */
    private static BlockBehaviour.Properties deepslate(float hardness) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE)
            .instrument(NoteBlockInstrument.BASEDRUM)
            .strength(hardness + 1.5F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE);
    }

    /**
     * Unlike stone(...), resistance is a separate argument. For example, metal(TERRACOTTA_RED,
     * 6.0F, 8.0F) gives hardness 6 and resistance 8.
     */
    private static BlockBehaviour.Properties metal(MapColor color, float hardness, float resistance) {
        return BlockBehaviour.Properties.of().mapColor(color)
            .strength(hardness, resistance).requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    /** Every block worth keeping also has an item form, cataloged in the Onepiece tab. */
    private static <B extends Block> DeferredBlock<B> block(String id, java.util.function.Supplier<B> block) {
        // The block is queued first and then a plain BlockItem under the same id is queued from
        // its holder. Only that item holder goes into TAB; the block holder is what callers keep.
        DeferredBlock<B> b = BLOCKS.register(id, block);
        TAB.add(ITEMS.registerSimpleBlockItem(b));
        return b;
    }

    /**
     * For items without a custom class; NeoForge builds a plain Item from these properties at
     * registration time.
     */
    private static DeferredItem<Item> item(String id, Item.Properties props) {
        DeferredItem<Item> i = ITEMS.registerSimpleItem(id, props);
        TAB.add(i);
        return i;
    }

    private static <I extends Item> DeferredItem<I> item(String id, java.util.function.Supplier<I> item) {
        DeferredItem<I> i = ITEMS.register(id, item);
        TAB.add(i);
        return i;
    }

    /**
     * The id joins metal and shape ids, so LIQUOR_IRON with KATANA becomes "liquor_iron_katana".
     * The lambda captures both enums, and the item is only constructed when the registry fires.
     */
    private static DeferredItem<MetalWeaponItem> weapon(MetalWeaponItem.Metal metal, MetalWeaponItem.Kind kind) {
        DeferredItem<MetalWeaponItem> i = ITEMS.register(metal.id + "_" + kind.id, () -> new MetalWeaponItem(metal, kind));
        WEAPONS.add(i);
        return i;
    }

    // ---- Ores ----

    public static final DeferredBlock<DropExperienceBlock> LIQUOR_IRON_ORE = block("liquor_iron_ore",
        () -> new DropExperienceBlock(UniformInt.of(2, 5), stone(MapColor.STONE, 4.0F)));
    /**
     * The experience drop is drawn uniformly from 2 to 5 inclusive, as for the stone variant, but
     * deepslate(4.0F) makes it 5.5 hard.
     */
    public static final DeferredBlock<DropExperienceBlock> DEEPSLATE_LIQUOR_IRON_ORE = block("deepslate_liquor_iron_ore",
        () -> new DropExperienceBlock(UniformInt.of(2, 5), deepslate(4.0F)));
    public static final DeferredBlock<DropExperienceBlock> AMBER_LEAD_ORE = block("amber_lead_ore",
        () -> new DropExperienceBlock(UniformInt.of(0, 2), stone(MapColor.STONE, 3.0F)));
    public static final DeferredBlock<DropExperienceBlock> DEEPSLATE_AMBER_LEAD_ORE = block("deepslate_amber_lead_ore",
        () -> new DropExperienceBlock(UniformInt.of(0, 2), deepslate(3.0F)));
    public static final DeferredBlock<DropExperienceBlock> SEASTONE_ORE = block("seastone_ore",
        () -> new DropExperienceBlock(UniformInt.of(3, 6), stone(MapColor.STONE, 5.0F)));
    public static final DeferredBlock<DropExperienceBlock> DEEPSLATE_SEASTONE_ORE = block("deepslate_seastone_ore",
        () -> new DropExperienceBlock(UniformInt.of(3, 6), deepslate(5.0F)));
    public static final DeferredBlock<PainterOreBlock> PAINTER_ORE = block("painter_ore",
        () -> new PainterOreBlock(stone(MapColor.STONE, 3.0F)));
    public static final DeferredBlock<PainterOreBlock> DEEPSLATE_PAINTER_ORE = block("deepslate_painter_ore",
        () -> new PainterOreBlock(deepslate(3.0F)));
    /**
     * Exists only as a deepslate-based ore with no stone twin; every state emits light level 4.
     */
    public static final DeferredBlock<DynaStone.OreBlock> DYNA_STONE_ORE = block("dyna_stone_ore",
        () -> new DynaStone.OreBlock(deepslate(3.0F).lightLevel(s -> 4)));

    // ---- Metal & object blocks ----

    public static final DeferredBlock<Block> LIQUOR_IRON_BLOCK = block("liquor_iron_block",
        () -> new Block(metal(MapColor.TERRACOTTA_RED, 6.0F, 8.0F)));
    public static final DeferredBlock<Block> AMBER_LEAD_BLOCK = block("amber_lead_block",
        () -> new Block(metal(MapColor.SNOW, 5.0F, 6.0F)));
    public static final DeferredBlock<Block> SEASTONE_BLOCK = block("seastone_block",
        () -> new Block(stone(MapColor.COLOR_GRAY, 25.0F).explosionResistance(1200.0F)));
    /**
     * Same properties as the seastone block plus noOcclusion, so neighbouring faces still render
     * through the bars.
     */
    public static final DeferredBlock<IronBarsBlock> SEASTONE_BARS = block("seastone_bars",
        () -> new IronBarsBlock(stone(MapColor.COLOR_GRAY, 25.0F).explosionResistance(1200.0F).noOcclusion()));
    public static final DeferredBlock<PainterOreBlock> PAINTER_BLOCK = block("painter_block",
        () -> new PainterOreBlock(stone(MapColor.GOLD, 4.0F).lightLevel(s -> 6)));

    // The Wapometal family: the block and its reforming phase (no item form).
    public static final DeferredBlock<MaterialBlocks.Wapometal> WAPOMETAL_BLOCK = block("wapometal_block",
        () -> new MaterialBlocks.Wapometal(metal(MapColor.METAL, 5.0F, 6.0F)));
    /**
     * Registered straight on BLOCKS, bypassing block(...), so it has no item and is absent from
     * TAB. Hardness -1 makes it unbreakable by mining, noLootTable means it drops nothing, and
     * PushReaction.BLOCK stops pistons from moving it.
     */
    public static final DeferredBlock<MaterialBlocks.Reforming> REFORMING_WAPOMETAL = BLOCKS.register("reforming_wapometal",
        () -> new MaterialBlocks.Reforming(BlockBehaviour.Properties.of()
            .strength(-1.0F, 3_600_000.0F).noCollission().noOcclusion().noLootTable()
            .pushReaction(PushReaction.BLOCK)));
    // ---- Pirate Genre objects ----

    public static final DeferredBlock<Block> SHANDORA_GOLD_BLOCK = block("shandora_gold_block",
        () -> new Block(metal(MapColor.GOLD, 3.0F, 6.0F)));
    /**
     * noOcclusion keeps adjacent faces drawn, since the sack does not hide the blocks behind it.
     */
    public static final DeferredBlock<MaterialBlocks.Sack> VEARTH_SACK = block("vearth_sack",
        () -> new MaterialBlocks.Sack(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT)
            .strength(0.6F).sound(SoundType.WOOL).noOcclusion()));
    public static final DeferredBlock<MaterialBlocks.IslandCloud> ISLAND_CLOUD = block("island_cloud",
        () -> new MaterialBlocks.IslandCloud(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
            .strength(0.5F).sound(SoundType.WOOL)));
    /**
     * With noCollission and replaceable, entities pass through it and placing another block in its
     * space overwrites it.
     */
    public static final DeferredBlock<MaterialBlocks.SeaCloud> SEA_CLOUD = block("sea_cloud",
        () -> new MaterialBlocks.SeaCloud(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
            .strength(0.3F).sound(SoundType.WOOL).noCollission().noOcclusion().replaceable()));
    /**
     * Has no item and no loot table, so it is only obtained by being placed from code and breaking
     * it yields nothing. The second constructor argument is 20 * 60 = 1200, whose use lies in
     * FadingCloud.
     */
    public static final DeferredBlock<MaterialBlocks.FadingCloud> MILKY_ROAD = BLOCKS.register("milky_road",
        () -> new MaterialBlocks.FadingCloud(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
            .strength(0.5F).sound(SoundType.WOOL).noLootTable().noOcclusion(), 20 * 60));
    /**
     * Same pattern as the milky road, but hardness 50 and resistance 1200, with 30 * 20 = 600 as
     * the FadingCloud argument.
     */
    public static final DeferredBlock<MaterialBlocks.FadingCloud> EISEN_CLOUD = BLOCKS.register("eisen_cloud",
        () -> new MaterialBlocks.FadingCloud(BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
            .strength(50.0F, 1200.0F).sound(SoundType.WOOL).noLootTable().noOcclusion(), 30 * 20));

    // ---- Adam and Kuuigosu wood ----
    public static final DeferredBlock<RotatedPillarBlock> ADAM_LOG = block("adam_log",
        () -> new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
            .strength(5.0F, 1200.0F).sound(SoundType.WOOD)));
    /**
     * Hardness 4 with resistance 1200, matching the log's blast resistance with a lower hardness.
     */
    public static final DeferredBlock<Block> ADAM_PLANKS = block("adam_planks",
        () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD)
            .strength(4.0F, 1200.0F).sound(SoundType.WOOD)));
    /**
     * ignitedByLava lets nearby lava set it alight; hardness and resistance are both 1.5 from the
     * single-argument strength.
     */
    public static final DeferredBlock<MaterialBlocks.KuuigosuLog> KUUIGOSU_LOG = block("kuuigosu_log",
        () -> new MaterialBlocks.KuuigosuLog(BlockBehaviour.Properties.of().mapColor(MapColor.SAND)
            .strength(1.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final DeferredBlock<MaterialBlocks.Kuuigosu> KUUIGOSU_PLANKS = block("kuuigosu_planks",
        () -> new MaterialBlocks.Kuuigosu(BlockBehaviour.Properties.of().mapColor(MapColor.SAND)
            .strength(1.5F).sound(SoundType.WOOD).ignitedByLava()));

    // ---- Eve tree wood: faintly lit ----
    public static final DeferredBlock<net.minecraft.world.level.block.RotatedPillarBlock> EVE_LOG = block("eve_log",
        () -> new net.minecraft.world.level.block.RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN)
            .strength(2.5F).sound(SoundType.WOOD).lightLevel(s -> 10)));
    /**
     * Light 8 regardless of state, two below the log's 10.
     */
    public static final DeferredBlock<Block> EVE_PLANKS = block("eve_planks",
        () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE)
            .strength(2.0F, 3.0F).sound(SoundType.WOOD).lightLevel(s -> 8)));

    // ---- Items ----

    public static final DeferredItem<Item> RAW_LIQUOR_IRON = item("raw_liquor_iron",
        new Item.Properties().rarity(Rarity.UNCOMMON));
    /**
     * Rarity only changes the colour of the item name; the behaviour is that of a plain Item.
     */
    public static final DeferredItem<Item> LIQUOR_IRON_INGOT = item("liquor_iron_ingot",
        new Item.Properties().rarity(Rarity.UNCOMMON));
    /**
     * Default properties, so common rarity and the default stack size.
     */
    public static final DeferredItem<Item> RAW_AMBER_LEAD = item("raw_amber_lead", new Item.Properties());
    public static final DeferredItem<Item> AMBER_LEAD_INGOT = item("amber_lead_ingot", new Item.Properties());
    public static final DeferredItem<Item> RAW_SEASTONE = item("raw_seastone",
        new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> SEASTONE = item("seastone",
        new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> PAINTER = item("painter",
        new Item.Properties().rarity(Rarity.RARE));
    public static final DeferredItem<Item> PYROBLOIN = item("pyrobloin", new Item.Properties());
    public static final DeferredItem<Item> WAPOMETAL_INGOT = item("wapometal_ingot",
        new Item.Properties());
    public static final DeferredItem<Item> SHANDORA_GOLD_INGOT = item("shandora_gold_ingot",
        new Item.Properties().rarity(Rarity.RARE));

    // ---- Dyna-Stone: the raw stone and the throwable vial ----

    public static final DeferredItem<DynaStone.RawItem> RAW_DYNA_STONE = item("raw_dyna_stone",
        (java.util.function.Supplier<DynaStone.RawItem>) () ->
            new DynaStone.RawItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));
    /**
     * Stack size is capped at 16, as for the raw dyna stone.
     */
    public static final DeferredItem<DynaStone.VialItem> DYNA_STONE_VIAL = item("dyna_stone_vial",
        (java.util.function.Supplier<DynaStone.VialItem>) () ->
            new DynaStone.VialItem(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    // ---- Seastone Cuffs ----

    public static final DeferredItem<Seastone.CuffsItem> SEASTONE_CUFFS = item("seastone_cuffs",
        (java.util.function.Supplier<Seastone.CuffsItem>) () ->
            new Seastone.CuffsItem(new Item.Properties().stacksTo(16)));

    // ---- Dials + Seastone Jitte ----

    /** One dial item per DialItem.Type. */
    public static final java.util.List<DeferredItem<DialItem>> DIALS = new java.util.ArrayList<>();

    /**
     * A blank final assigned once in the static block below, after the dial and metal weapon
     * registrations.
     */
    public static final DeferredItem<Seastone.JitteItem> SEASTONE_JITTE;

    /** The thrown dyna-stone vial entity. */
    public static final DeferredHolder<EntityType<?>, EntityType<DynaStone.VialEntity>> DYNA_VIAL_ENTITY;

    /** Codec of the chest_pick global loot modifier. */
    public static final Supplier<MapCodec<ChestPickLootModifier>> CHEST_PICK = LOOT_MODIFIERS.register(
        "chest_pick", () -> ChestPickLootModifier.CODEC);

    static {
        // One dial per enum constant, with the id built as "<type id>_dial". Each dial goes
        // through item(...), so it lands in both TAB and DIALS.
        for (DialItem.Type t : DialItem.Type.values()) {
            DIALS.add(item(t.id + "_dial", (java.util.function.Supplier<DialItem>) () -> new DialItem(t)));
        }
        // Registers the full cross product of metals and shapes; with the 2 metals and 4 kinds
        // declared in MetalWeaponItem that is 8 items, all in WEAPONS.
        for (MetalWeaponItem.Metal m : MetalWeaponItem.Metal.values()) {
            for (MetalWeaponItem.Kind k : MetalWeaponItem.Kind.values()) weapon(m, k);
        }
        // Uses ITEMS.register directly rather than item(...), so the jitte is added to WEAPONS on
        // the next line but never to TAB.
        SEASTONE_JITTE = ITEMS.register("seastone_jitte", Seastone.JitteItem::new);
        WEAPONS.add(SEASTONE_JITTE);


        // A 0.25 by 0.25 hitbox, tracked by clients within 8 chunks, with position updates sent
        // every 5 ticks.
        DYNA_VIAL_ENTITY = ENTITIES.register("dyna_stone_vial",
            () -> EntityType.Builder.<DynaStone.VialEntity>of(DynaStone.VialEntity::new, MobCategory.MISC)
                .sized(0.25F, 0.25F).clientTrackingRange(8).updateInterval(5).build("dyna_stone_vial"));
        // Runs last in class initialisation, after every holder above has been created.
        Seastone.init();
    }

    /**
     * Call once with the mod event bus during mod construction. Touching any field first forces
     * the class to load, so every entry above is already queued when the five registers attach.
     * The Seastone, DynaStone and DialItem hooks run after the attachment.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        ENTITIES.register(modEventBus);
        EFFECTS.register(modEventBus);
        LOOT_MODIFIERS.register(modEventBus);
        Seastone.register();
        DynaStone.register();
        DialItem.register();
    }
}
