/*
 * Registers every ship block, block item, block entity type and the ship entity under the
 * "onepiece" namespace through four deferred registers, then wires them to the mod event bus. The
 * static blocks fill the colour and wood maps at class load, while each registry supplier runs
 * later, when that registry is populated, so suppliers may read those maps and other holders.
 * Crow's-nest parts get no item of their own and no loot table. register must be called with the
 * mod bus before any holder here is resolved.
 */
package net.cynelix.ship;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Central registry for the ship blocks, their items, block entities and the ship entity.
 */
public final class ModShips {
    /**
     * All four registers share one namespace, and nothing in them exists until register attaches
     * them to the mod bus.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("onepiece");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("onepiece");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "onepiece");
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "onepiece");

    public static final DeferredBlock<ShipWheelBlock> SHIP_WHEEL = BLOCKS.register(
            "ship_wheel",
            () -> new ShipWheelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2f, 3f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()));
    /**
     * The simple block item takes the same id as its block.
     */
    public static final DeferredItem<BlockItem> SHIP_WHEEL_ITEM = ITEMS.registerSimpleBlockItem(SHIP_WHEEL);

    public static final DeferredBlock<SailBlock> SAIL = BLOCKS.register(
            "sail",
            () -> new SailBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOL)
                    .strength(0.8f)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .ignitedByLava()));
    /**
     * SAIL.get() sits inside the supplier, so it resolves only when items are built, after blocks
     * exist.
     */
    public static final DeferredItem<SailItem> SAIL_ITEM = ITEMS.register(
            "sail",
            () -> new SailItem(SAIL.get(), new Item.Properties()));

    /** Plain cloth has a clean item id; dyed cloth gets an explicit suffix. */
    public static final Map<DyeColor, DeferredBlock<SailBlock>> SAILS = new EnumMap<>(DyeColor.class);
    /**
     * Order is white first, then every other colour in DyeColor order, matching the SAILS
     * insertion order.
     */
    public static final List<DeferredItem<SailItem>> SAIL_ITEMS = new ArrayList<>();
    static {
        SAILS.put(DyeColor.WHITE, SAIL);
        SAIL_ITEMS.add(SAIL_ITEM);
        // White is skipped because SAIL already fills that slot under the plain id; every other
        // colour gets "<colour>_sail", e.g. "red_sail".
        for (DyeColor color : DyeColor.values()) {
            if (color == DyeColor.WHITE) continue;
            DeferredBlock<SailBlock> block = BLOCKS.register(
                    color.getName() + "_sail",
                    () -> new SailBlock(color, BlockBehaviour.Properties.of()
                            .mapColor(color.getMapColor())
                            .strength(0.8f)
                            .sound(SoundType.WOOL)
                            .noOcclusion()
                            .ignitedByLava()));
            SAILS.put(color, block);
            SAIL_ITEMS.add(ITEMS.register(
                    color.getName() + "_sail",
                    () -> new SailItem(block.get(), new Item.Properties())));
        }
    }

    /**
     * The valid blocks are read from SAILS inside the supplier, so every coloured sail added by
     * the static block above is included, white too.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SailBlockEntity>> SAIL_ENTITY =
            BLOCK_ENTITIES.register("sail",
                    () -> BlockEntityType.Builder.of(SailBlockEntity::new,
                            SAILS.values().stream().map(DeferredHolder::get).toArray(Block[]::new)).build(null));
    /**
     * Only the single wheel block may carry this block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShipWheelBlockEntity>> WHEEL_ENTITY =
            BLOCK_ENTITIES.register("ship_wheel",
                    () -> BlockEntityType.Builder.of(ShipWheelBlockEntity::new,
                            SHIP_WHEEL.get()).build(null));

    public static final DeferredBlock<FlagBenchBlock> FLAG_BENCH = BLOCKS.register(
            "flag_bench",
            () -> new FlagBenchBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .ignitedByLava()));
    public static final DeferredItem<BlockItem> FLAG_BENCH_ITEM = ITEMS.registerSimpleBlockItem(FLAG_BENCH);

    /** One sail post per wood, and the same woods as crow's-nest parts. */
    public static final Map<ShipWood, DeferredBlock<SailPostBlock>> SAIL_POSTS = new EnumMap<>(ShipWood.class);
    public static final Map<ShipWood, DeferredBlock<CrowsNestPartBlock>> CROWS_NEST_PARTS = new EnumMap<>(ShipWood.class);
    /** Index = radius-1: small, large, grand. */
    public static final Map<ShipWood, List<DeferredBlock<CrowsNestBlock>>> CROWS_NESTS = new EnumMap<>(ShipWood.class);
    public static final List<DeferredItem<BlockItem>> RIGGING_ITEMS = new ArrayList<>();
    static {
        // One post per wood, with its item appended to RIGGING_ITEMS before any nest item.
        for (ShipWood wood : ShipWood.values()) {
            DeferredBlock<SailPostBlock> post = BLOCKS.register(wood.postId(),
                    () -> new SailPostBlock(woodProps(wood).noOcclusion()));
            SAIL_POSTS.put(wood, post);
            RIGGING_ITEMS.add(ITEMS.registerSimpleBlockItem(post));
        }
        for (ShipWood wood : ShipWood.values()) {
            // noLootTable means a part drops nothing itself; drops come from the nest middle that
            // CrowsNestPartBlock destroys when a part is broken.
            DeferredBlock<CrowsNestPartBlock> part = BLOCKS.register(wood.partId(),
                    () -> new CrowsNestPartBlock(woodProps(wood).noOcclusion().noLootTable()));
            CROWS_NEST_PARTS.put(wood, part);
            List<DeferredBlock<CrowsNestBlock>> sizes = new ArrayList<>();
            // sizeId[radius - 1] gives the id prefix: radius 1 has none, 2 is "large_", 3 is
            // "grand_".
            String[] sizeId = {"", "large_", "grand_"};
            for (int radius = 1; radius <= 3; radius++) {
                // The lambda needs an effectively final copy of the loop counter.
                int r = radius;
                // Every size of one wood receives the same part holder, not a resolved block, so
                // the nest resolves it only when needed.
                DeferredBlock<CrowsNestBlock> nest = BLOCKS.register(wood.nestId(sizeId[radius - 1]),
                        () -> new CrowsNestBlock(r, part, woodProps(wood).noOcclusion()));
                sizes.add(nest);
                RIGGING_ITEMS.add(ITEMS.registerSimpleBlockItem(nest));
            }
            // The list holds radius 1, 2, 3 in that order, so index radius-1 finds a size.
            CROWS_NESTS.put(wood, sizes);
        }
    }

    /**
     * A 0.8 by 0.8 box, tracked by clients within 16 chunks and resent every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShipEntity>> SHIP = ENTITY_TYPES.register(
            "ship",
            () -> EntityType.Builder.of(ShipEntity::new, MobCategory.MISC)
                    .sized(0.8f, 0.8f)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build("ship"));

    /** Bamboo sounds like bamboo; woods that don't burn sound like nether wood and aren't ignited by lava. */
    private static BlockBehaviour.Properties woodProps(ShipWood wood) {
        // Each call builds fresh properties, so what a caller chains on, such as noLootTable, does
        // not leak into other blocks. Bamboo is checked first, so it keeps the bamboo sound
        // whatever burns() returns.
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                .mapColor(wood.color)
                .strength(2f, 3f)
                .sound(wood == ShipWood.BAMBOO ? SoundType.BAMBOO_WOOD
                        : wood.burns() ? SoundType.WOOD : SoundType.NETHER_WOOD);
        // Only woods that burn are flagged as ignited by lava.
        return wood.burns() ? props.ignitedByLava() : props;
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ModShips() {
    }

    /**
     * The registers go on the mod bus, while the tick listener below goes on the game bus, where
     * server tick events are posted.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        // The other ship systems are set up from here as well, so this one call is the mod's whole
        // ship setup.
        ShipNetwork.register(modEventBus);
        ShipPhysics.register();
        SailPosts.register();
        ShipProtection.register();
        StoryShipProtection.register();
        // Refresh the assembly previews on every server tick.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) ->
                ShipAssembler.refreshPreviews(event.getServer()));
    }
}
