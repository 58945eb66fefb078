// Stand-in for net.minecraft.world.level.block.Blocks of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * The game's blocks that the mod names, registered as "minecraft:" blocks when this class loads. Hardness,
 * sound and shape are plain approximations by kind (stone, wood, plants, glass and so on).
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().noLootTable().replaceable()));
    public static final DoorBlock ACACIA_DOOR = register("acacia_door", new DoorBlock(BlockSetType.ACACIA, wood(2.0F, 3.0F).noOcclusion()));
    public static final SlabBlock ACACIA_SLAB = register("acacia_slab", new SlabBlock(wood(2.0F, 3.0F)));
    /**
     * Every stair here takes air's default state as its base. The game passes the matching full
     * block's state, such as planks or stone, and stairs take part of their behaviour from that
     * state.
     */
    public static final StairBlock ACACIA_STAIRS = register("acacia_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), wood(2.0F, 3.0F)));
    public static final Block ALLIUM = register("allium", plant(false));
    public static final Block ANDESITE = register("andesite", new Block(stone(1.5F)));
    public static final SlabBlock ANDESITE_SLAB = register("andesite_slab", new SlabBlock(stone(1.5F)));
    public static final Block AZALEA = register("azalea", new Block(Properties.of().mapColor(MapColor.PLANT).instabreak().sound(SoundType.GRASS).noOcclusion()));
    public static final LeavesBlock AZALEA_LEAVES = register("azalea_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava()));
    public static final Block AZURE_BLUET = register("azure_bluet", plant(false));
    public static final SlabBlock BAMBOO_MOSAIC_SLAB = register("bamboo_mosaic_slab", new SlabBlock(wood(2.0F, 3.0F)));
    public static final StairBlock BAMBOO_MOSAIC_STAIRS = register("bamboo_mosaic_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), wood(2.0F, 3.0F)));
    public static final SlabBlock BAMBOO_SLAB = register("bamboo_slab", new SlabBlock(wood(2.0F, 3.0F)));
    public static final StairBlock BAMBOO_STAIRS = register("bamboo_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), wood(2.0F, 3.0F)));
    public static final BarrelBlock BARREL = register("barrel", new BarrelBlock(wood(2.5F, 2.5F)));
    /**
     * Some game blocks with their own classes, such as beehive, brewing stand, composter, smoker
     * and carved pumpkin, are a plain Block here. Block adds no state properties, so these have no
     * facing, level or lit values.
     */
    public static final Block BEEHIVE = register("beehive", new Block(wood(1.0F, 1.0F).noOcclusion()));
    public static final DoorBlock BIRCH_DOOR = register("birch_door", new DoorBlock(BlockSetType.BIRCH, wood(2.0F, 3.0F).noOcclusion()));
    public static final Block BIRCH_PLANKS = register("birch_planks", new Block(wood(2.0F, 3.0F)));
    public static final StairBlock BIRCH_STAIRS = register("birch_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), wood(2.0F, 3.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    public static final BedBlock BLACK_BED = register("black_bed", new BedBlock(DyeColor.BLACK, Properties.of().mapColor(DyeColor.BLACK.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block BLACK_CONCRETE = register("black_concrete", new Block(stone(1.5F)));
    public static final Block BLACK_STAINED_GLASS = register("black_stained_glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block BLACK_WOOL = register("black_wool", new Block(Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final BedBlock BLUE_BED = register("blue_bed", new BedBlock(DyeColor.BLUE, Properties.of().mapColor(DyeColor.BLUE.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block BLUE_CARPET = register("blue_carpet", carpet());
    public static final Block BLUE_CONCRETE = register("blue_concrete", new Block(stone(1.5F)));
    public static final Block BLUE_WOOL = register("blue_wool", new Block(Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block BOOKSHELF = register("bookshelf", new Block(wood(2.0F, 3.0F)));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(wood(1.0F, 1.0F).noOcclusion()));
    public static final Block BRICKS = register("bricks", new Block(stone(1.5F)));
    public static final SlabBlock BRICK_SLAB = register("brick_slab", new SlabBlock(stone(1.5F)));
    public static final StairBlock BRICK_STAIRS = register("brick_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), stone(1.5F)));
    public static final BedBlock BROWN_BED = register("brown_bed", new BedBlock(DyeColor.BROWN, Properties.of().mapColor(DyeColor.BROWN.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block BROWN_CARPET = register("brown_carpet", carpet());
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", new Block(stone(1.5F)));
    public static final Block BROWN_WOOL = register("brown_wool", new Block(Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block BUBBLE_COLUMN = register("bubble_column", new Block(Properties.of().liquid().noCollission().noLootTable().replaceable()));
    public static final Block CALCITE = register("calcite", new Block(Properties.of().mapColor(MapColor.TERRACOTTA_WHITE).requiresCorrectToolForDrops().strength(0.75F).sound(SoundType.CALCITE)));
    public static final CampfireBlock CAMPFIRE = register("campfire", new CampfireBlock(wood(2.0F, 2.0F).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0).noOcclusion()));
    public static final CandleBlock CANDLE = register("candle", new CandleBlock(Properties.of().mapColor(MapColor.SAND).noOcclusion().strength(0.1F).lightLevel(s -> s.getValue(CandleBlock.LIT) ? 3 * s.getValue(CandleBlock.CANDLES) : 0)));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new Block(wood(2.0F, 3.0F)));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new Block(wood(1.0F, 1.0F).noOcclusion()));
    public static final Block CAULDRON = register("cauldron", new Block(stone(2.0F).noOcclusion()));
    public static final RotatedPillarBlock CHAIN = register("chain", new RotatedPillarBlock(Properties.of().requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion()));
    public static final DoorBlock CHERRY_DOOR = register("cherry_door", new DoorBlock(BlockSetType.CHERRY, wood(2.0F, 3.0F).noOcclusion()));
    public static final FenceBlock CHERRY_FENCE = register("cherry_fence", new FenceBlock(wood(2.0F, 3.0F)));
    public static final Block CHERRY_PLANKS = register("cherry_planks", new Block(wood(2.0F, 3.0F)));
    public static final SlabBlock CHERRY_SLAB = register("cherry_slab", new SlabBlock(wood(2.0F, 3.0F)));
    public static final StairBlock CHERRY_STAIRS = register("cherry_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), wood(2.0F, 3.0F)));
    public static final ChestBlock CHEST = register("chest", new ChestBlock(wood(2.5F, 2.5F), () -> BlockEntityType.CHEST));
    public static final AnvilBlock CHIPPED_ANVIL = register("chipped_anvil", new AnvilBlock(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 1200.0F).sound(SoundType.METAL).pushReaction(PushReaction.BLOCK)));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new Block(wood(1.0F, 1.0F).noOcclusion()));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(stone(1.5F)));
    public static final Block CLAY = register("clay", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COAL_BLOCK = register("coal_block", new Block(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(stone(1.5F)));
    public static final SlabBlock COBBLESTONE_SLAB = register("cobblestone_slab", new SlabBlock(stone(1.5F)));
    /**
     * Cobweb is a plain Block here, not the game's WebBlock, whose own code slows entities caught
     * in it; only the lack of collision is kept.
     */
    public static final Block COBWEB = register("cobweb", new Block(Properties.of().mapColor(MapColor.WOOL).noCollission().requiresCorrectToolForDrops().strength(4.0F)));
    public static final Block COMPOSTER = register("composter", new Block(wood(1.0F, 1.0F).noOcclusion()));
    public static final Block CORNFLOWER = register("cornflower", plant(false));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(stone(1.5F)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(wood(2.0F, 3.0F)));
    public static final SlabBlock CRIMSON_SLAB = register("crimson_slab", new SlabBlock(wood(2.0F, 3.0F)));
    public static final StairBlock CRIMSON_STAIRS = register("crimson_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), wood(2.0F, 3.0F)));
    /**
     * Cut copper is a plain Block here, not the game's weathering copper, so it does not age into
     * the exposed, weathered or oxidized forms. Each of those stages is a separate fixed block.
     */
    public static final Block CUT_COPPER = register("cut_copper", new Block(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final SlabBlock CUT_COPPER_SLAB = register("cut_copper_slab", new SlabBlock(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", new Block(stone(1.5F)));
    public static final BedBlock CYAN_BED = register("cyan_bed", new BedBlock(DyeColor.CYAN, Properties.of().mapColor(DyeColor.CYAN.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block CYAN_CARPET = register("cyan_carpet", carpet());
    public static final Block CYAN_CONCRETE = register("cyan_concrete", new Block(stone(1.5F)));
    public static final Block CYAN_WOOL = register("cyan_wool", new Block(Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block DANDELION = register("dandelion", plant(false));
    public static final DoorBlock DARK_OAK_DOOR = register("dark_oak_door", new DoorBlock(BlockSetType.DARK_OAK, wood(2.0F, 3.0F).noOcclusion()));
    public static final FenceBlock DARK_OAK_FENCE = register("dark_oak_fence", new FenceBlock(wood(2.0F, 3.0F)));
    public static final LeavesBlock DARK_OAK_LEAVES = register("dark_oak_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava()));
    public static final RotatedPillarBlock DARK_OAK_LOG = register("dark_oak_log", new RotatedPillarBlock(wood(2.0F, 2.0F)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(wood(2.0F, 3.0F)));
    public static final SlabBlock DARK_OAK_SLAB = register("dark_oak_slab", new SlabBlock(wood(2.0F, 3.0F)));
    public static final StairBlock DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), wood(2.0F, 3.0F)));
    public static final WallSignBlock DARK_OAK_WALL_SIGN = register("dark_oak_wall_sign", new WallSignBlock(wood(1.0F, 1.0F).noCollission()));
    public static final Block DEAD_BUSH = register("dead_bush", plant(true));
    public static final Block DECORATED_POT = register("decorated_pot", new Block(wood(1.0F, 1.0F).noOcclusion()));
    public static final RotatedPillarBlock DEEPSLATE = register("deepslate", new RotatedPillarBlock(Properties.of().mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops().strength(3.0F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(stone(3.0F)));
    public static final Block DIORITE = register("diorite", new Block(stone(1.5F)));
    public static final WallBlock DIORITE_WALL = register("diorite_wall", new WallBlock(stone(1.5F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    /**
     * Dirt path has no shape of its own here, unlike the game's DirtPathBlock, which stands
     * fifteen sixteenths high.
     */
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.65F).sound(SoundType.GRASS)));
    public static final Block DRIED_KELP_BLOCK = register("dried_kelp_block", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final EndRodBlock END_ROD = register("end_rod", new EndRodBlock(Properties.of().instabreak().lightLevel(s -> 14).sound(SoundType.WOOD).noOcclusion()));
    public static final Block EXPOSED_CUT_COPPER = register("exposed_cut_copper", new Block(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final SlabBlock EXPOSED_CUT_COPPER_SLAB = register("exposed_cut_copper_slab", new SlabBlock(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final FarmBlock FARMLAND = register("farmland", new FarmBlock(Properties.of().mapColor(MapColor.DIRT).randomTicks().strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block FERN = register("fern", plant(true));
    public static final FireBlock FIRE = register("fire", new FireBlock(Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().instabreak().lightLevel(s -> 15).sound(SoundType.WOOL)));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", new Block(Properties.of().mapColor(MapColor.PLANT).instabreak().sound(SoundType.GRASS).noOcclusion()));
    public static final LeavesBlock FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava()));
    public static final Block FLOWER_POT = register("flower_pot", new Block(Properties.of().instabreak().noOcclusion()));
    /**
     * Frosted ice asks for random ticks but is a plain Block with no states, so it lacks the age
     * values that the game's FrostedIceBlock melts through.
     */
    public static final Block FROSTED_ICE = register("frosted_ice", new Block(Properties.of().mapColor(MapColor.ICE).friction(0.98F).randomTicks().strength(0.5F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final IronBarsBlock GLASS_PANE = register("glass_pane", new IronBarsBlock(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final SlabBlock GRANITE_SLAB = register("granite_slab", new SlabBlock(stone(1.5F)));
    public static final StairBlock GRANITE_STAIRS = register("granite_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), stone(1.5F)));
    /**
     * Grass block is a plain Block without random ticks or a snowy property, so it neither spreads
     * onto dirt nor reverts to dirt as the game's grass block does.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    /**
     * Gravel, like sand below, is a plain Block here, so it does not fall when unsupported as the
     * game's falling blocks do.
     */
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final BedBlock GRAY_BED = register("gray_bed", new BedBlock(DyeColor.GRAY, Properties.of().mapColor(DyeColor.GRAY.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block GRAY_CARPET = register("gray_carpet", carpet());
    public static final Block GRAY_STAINED_GLASS = register("gray_stained_glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block GRAY_TERRACOTTA = register("gray_terracotta", new Block(stone(1.5F)));
    public static final Block GRAY_WOOL = register("gray_wool", new Block(Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final BedBlock GREEN_BED = register("green_bed", new BedBlock(DyeColor.GREEN, Properties.of().mapColor(DyeColor.GREEN.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block GREEN_CARPET = register("green_carpet", carpet());
    public static final Block GREEN_CONCRETE = register("green_concrete", new Block(stone(1.5F)));
    public static final GrindstoneBlock GRINDSTONE = register("grindstone", new GrindstoneBlock(wood(1.0F, 1.0F).noOcclusion()));
    public static final RotatedPillarBlock HAY_BLOCK = register("hay_block", new RotatedPillarBlock(Properties.of().mapColor(MapColor.COLOR_YELLOW).strength(0.5F).sound(SoundType.GRASS)));
    public static final Block ICE = register("ice", new Block(Properties.of().mapColor(MapColor.ICE).friction(0.98F).strength(0.5F).sound(SoundType.GLASS).noOcclusion()));
    public static final IronBarsBlock IRON_BARS = register("iron_bars", new IronBarsBlock(Properties.of().requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL).noOcclusion()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final LeavesBlock JUNGLE_LEAVES = register("jungle_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava()));
    public static final RotatedPillarBlock JUNGLE_LOG = register("jungle_log", new RotatedPillarBlock(wood(2.0F, 2.0F)));
    public static final Block JUNGLE_PLANKS = register("jungle_planks", new Block(wood(2.0F, 3.0F)));
    /**
     * Kelp, seagrass and tall seagrass use the shared plant block, so unlike the game's kinds they
     * hold no water and have no age or half properties.
     */
    public static final Block KELP = register("kelp", plant(true));
    public static final Block KELP_PLANT = register("kelp_plant", plant(true));
    public static final LadderBlock LADDER = register("ladder", new LadderBlock(Properties.of().strength(0.4F).sound(SoundType.WOOD).noOcclusion()));
    public static final LanternBlock LANTERN = register("lantern", new LanternBlock(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(3.5F).sound(SoundType.METAL).lightLevel(s -> 15).noOcclusion()));
    public static final Block LAVA = register("lava", new LiquidBlock(net.minecraft.world.level.material.Fluids.LAVA, Properties.of().liquid().noCollission().noLootTable().replaceable().strength(100.0F).lightLevel(s -> 15)));
    public static final LecternBlock LECTERN = register("lectern", new LecternBlock(wood(2.5F, 2.5F)));
    public static final LeverBlock LEVER = register("lever", new LeverBlock(Properties.of().noCollission().strength(0.5F).sound(SoundType.STONE)));
    public static final EndRodBlock LIGHTNING_ROD = register("lightning_rod", new EndRodBlock(Properties.of().mapColor(MapColor.COLOR_ORANGE).requiresCorrectToolForDrops().strength(3.0F, 6.0F).sound(SoundType.METAL).noOcclusion()));
    public static final BedBlock LIGHT_BLUE_BED = register("light_blue_bed", new BedBlock(DyeColor.LIGHT_BLUE, Properties.of().mapColor(DyeColor.LIGHT_BLUE.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block LIGHT_BLUE_CONCRETE = register("light_blue_concrete", new Block(stone(1.5F)));
    public static final BedBlock LIGHT_GRAY_BED = register("light_gray_bed", new BedBlock(DyeColor.LIGHT_GRAY, Properties.of().mapColor(DyeColor.LIGHT_GRAY.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block LIGHT_GRAY_CARPET = register("light_gray_carpet", carpet());
    public static final Block LIGHT_GRAY_TERRACOTTA = register("light_gray_terracotta", new Block(stone(1.5F)));
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", plant(false));
    public static final BedBlock LIME_BED = register("lime_bed", new BedBlock(DyeColor.LIME, Properties.of().mapColor(DyeColor.LIME.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block LIME_CONCRETE = register("lime_concrete", new Block(stone(1.5F)));
    /**
     * Magma is a plain Block here, and Block's stepOn does nothing, so standing on it does not
     * hurt as it does in the game.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(stone(0.5F).lightLevel(s -> 3)));
    public static final Block MANGROVE_PLANKS = register("mangrove_planks", new Block(wood(2.0F, 3.0F)));
    public static final SlabBlock MANGROVE_SLAB = register("mangrove_slab", new SlabBlock(wood(2.0F, 3.0F)));
    public static final StairBlock MANGROVE_STAIRS = register("mangrove_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), wood(2.0F, 3.0F)));
    public static final Block MELON = register("melon", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(stone(1.5F)));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(stone(1.5F)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block MOSS_CARPET = register("moss_carpet", carpet());
    public static final Block MUD = register("mud", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final RotatedPillarBlock MUSHROOM_STEM = register("mushroom_stem", new RotatedPillarBlock(wood(2.0F, 2.0F)));
    public static final DoorBlock OAK_DOOR = register("oak_door", new DoorBlock(BlockSetType.OAK, wood(2.0F, 3.0F).noOcclusion()));
    public static final FenceBlock OAK_FENCE = register("oak_fence", new FenceBlock(wood(2.0F, 3.0F)));
    public static final FenceGateBlock OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(wood(2.0F, 3.0F)));
    public static final LeavesBlock OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava()));
    public static final RotatedPillarBlock OAK_LOG = register("oak_log", new RotatedPillarBlock(wood(2.0F, 2.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(wood(2.0F, 3.0F)));
    public static final SlabBlock OAK_SLAB = register("oak_slab", new SlabBlock(wood(2.0F, 3.0F)));
    public static final StairBlock OAK_STAIRS = register("oak_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), wood(2.0F, 3.0F)));
    public static final TrapDoorBlock OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(BlockSetType.OAK, wood(3.0F, 3.0F).noOcclusion()));
    public static final WallSignBlock OAK_WALL_SIGN = register("oak_wall_sign", new WallSignBlock(wood(1.0F, 1.0F).noCollission()));
    public static final BedBlock ORANGE_BED = register("orange_bed", new BedBlock(DyeColor.ORANGE, Properties.of().mapColor(DyeColor.ORANGE.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block ORANGE_CARPET = register("orange_carpet", carpet());
    public static final Block ORANGE_CONCRETE = register("orange_concrete", new Block(stone(1.5F)));
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", new Block(stone(1.5F)));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", plant(false));
    public static final Block OXIDIZED_CUT_COPPER = register("oxidized_cut_copper", new Block(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final SlabBlock OXIDIZED_CUT_COPPER_SLAB = register("oxidized_cut_copper_slab", new SlabBlock(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().mapColor(MapColor.ICE).friction(0.98F).strength(0.5F).sound(SoundType.GLASS)));
    public static final Block PACKED_MUD = register("packed_mud", new Block(stone(1.5F)));
    public static final BedBlock PINK_BED = register("pink_bed", new BedBlock(DyeColor.PINK, Properties.of().mapColor(DyeColor.PINK.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block PINK_CARPET = register("pink_carpet", carpet());
    public static final Block PINK_CONCRETE = register("pink_concrete", new Block(stone(1.5F)));
    public static final Block PINK_TERRACOTTA = register("pink_terracotta", new Block(stone(1.5F)));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(stone(1.5F)));
    public static final SlabBlock POLISHED_ANDESITE_SLAB = register("polished_andesite_slab", new SlabBlock(stone(1.5F)));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(stone(1.5F)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(Properties.of().mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops().strength(3.5F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block(stone(1.5F)));
    public static final Block POPPY = register("poppy", plant(false));
    public static final Block POTTED_AZALEA = register("potted_azalea", new Block(Properties.of().instabreak().noOcclusion()));
    public static final Block POTTED_FERN = register("potted_fern", new Block(Properties.of().instabreak().noOcclusion()));
    public static final Block POTTED_PINK_TULIP = register("potted_pink_tulip", new Block(Properties.of().instabreak().noOcclusion()));
    public static final Block POTTED_RED_TULIP = register("potted_red_tulip", new Block(Properties.of().instabreak().noOcclusion()));
    /**
     * Powder snow is a plain non-colliding Block here, without the game's PowderSnowBlock handling
     * of who sinks into it and who can walk on it.
     */
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().mapColor(MapColor.SNOW).strength(0.25F).noCollission().dynamicShape()));
    public static final SlabBlock PRISMARINE_SLAB = register("prismarine_slab", new SlabBlock(stone(1.5F)));
    public static final StairBlock PRISMARINE_STAIRS = register("prismarine_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), stone(1.5F)));
    public static final Block PUMPKIN = register("pumpkin", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final BedBlock PURPLE_BED = register("purple_bed", new BedBlock(DyeColor.PURPLE, Properties.of().mapColor(DyeColor.PURPLE.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block PURPLE_CARPET = register("purple_carpet", carpet());
    public static final Block PURPLE_CONCRETE = register("purple_concrete", new Block(stone(1.5F)));
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block(stone(1.5F)));
    public static final SlabBlock PURPUR_SLAB = register("purpur_slab", new SlabBlock(stone(1.5F)));
    public static final StairBlock PURPUR_STAIRS = register("purpur_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), stone(1.5F)));
    public static final Block QUARTZ_BRICKS = register("quartz_bricks", new Block(stone(1.5F)));
    public static final RotatedPillarBlock QUARTZ_PILLAR = register("quartz_pillar", new RotatedPillarBlock(stone(0.8F)));
    public static final SlabBlock QUARTZ_SLAB = register("quartz_slab", new SlabBlock(stone(1.5F)));
    public static final StairBlock QUARTZ_STAIRS = register("quartz_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), stone(1.5F)));
    public static final RailBlock RAIL = register("rail", new RailBlock(Properties.of().noCollission().strength(0.7F).sound(SoundType.METAL)));
    public static final BedBlock RED_BED = register("red_bed", new BedBlock(DyeColor.RED, Properties.of().mapColor(DyeColor.RED.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block RED_CARPET = register("red_carpet", carpet());
    public static final Block RED_CONCRETE = register("red_concrete", new Block(stone(1.5F)));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block(stone(1.5F)));
    public static final StairBlock RED_NETHER_BRICK_STAIRS = register("red_nether_brick_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), stone(1.5F)));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(stone(1.5F)));
    public static final Block RED_WOOL = register("red_wool", new Block(Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final Block SANDSTONE = register("sandstone", new Block(stone(1.5F)));
    public static final Block SCAFFOLDING = register("scaffolding", new Block(wood(1.0F, 1.0F).noOcclusion()));
    public static final Block SEAGRASS = register("seagrass", plant(true));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of().mapColor(MapColor.QUARTZ).strength(0.3F).sound(SoundType.GLASS).lightLevel(s -> 15)));
    /**
     * In the game a sea pickle's light is 3 plus 3 per pickle while it is in water, and 0 when
     * dry. Here the light is a fixed 6, what one live pickle gives, and there is no pickle count.
     */
    public static final Block SEA_PICKLE = register("sea_pickle", new Block(Properties.of().mapColor(MapColor.COLOR_GREEN).lightLevel(s -> 6).sound(SoundType.WOOL).noOcclusion()));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(wood(2.0F, 3.0F)));
    public static final Block SMOKER = register("smoker", new Block(wood(1.0F, 1.0F).noOcclusion()));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(stone(1.5F)));
    public static final SlabBlock SMOOTH_QUARTZ_SLAB = register("smooth_quartz_slab", new SlabBlock(stone(1.5F)));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(stone(1.5F)));
    public static final SlabBlock SMOOTH_SANDSTONE_SLAB = register("smooth_sandstone_slab", new SlabBlock(stone(1.5F)));
    public static final StairBlock SMOOTH_SANDSTONE_STAIRS = register("smooth_sandstone_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), stone(1.5F)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(stone(1.5F)));
    public static final SlabBlock SMOOTH_STONE_SLAB = register("smooth_stone_slab", new SlabBlock(stone(1.5F)));
    /**
     * Snow here is one plain non-colliding block with no layers property, whereas the game's snow
     * layer stacks one to eight layers with heights to match.
     */
    public static final Block SNOW = register("snow", new Block(Properties.of().mapColor(MapColor.SNOW).replaceable().strength(0.1F).noCollission().sound(SoundType.GRASS)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    public static final DoorBlock SPRUCE_DOOR = register("spruce_door", new DoorBlock(BlockSetType.SPRUCE, wood(2.0F, 3.0F).noOcclusion()));
    public static final FenceBlock SPRUCE_FENCE = register("spruce_fence", new FenceBlock(wood(2.0F, 3.0F)));
    public static final RotatedPillarBlock SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(wood(2.0F, 2.0F)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(wood(2.0F, 3.0F)));
    public static final SlabBlock SPRUCE_SLAB = register("spruce_slab", new SlabBlock(wood(2.0F, 3.0F)));
    public static final StairBlock SPRUCE_STAIRS = register("spruce_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), wood(2.0F, 3.0F)));
    public static final TrapDoorBlock SPRUCE_TRAPDOOR = register("spruce_trapdoor", new TrapDoorBlock(BlockSetType.SPRUCE, wood(3.0F, 3.0F).noOcclusion()));
    public static final Block STONE = register("stone", new Block(stone(1.5F)));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(stone(1.5F)));
    public static final SlabBlock STONE_BRICK_SLAB = register("stone_brick_slab", new SlabBlock(stone(1.5F)));
    public static final StairBlock STONE_BRICK_STAIRS = register("stone_brick_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), stone(1.5F)));
    public static final WallBlock STONE_BRICK_WALL = register("stone_brick_wall", new WallBlock(stone(1.5F)));
    public static final RotatedPillarBlock STRIPPED_BIRCH_LOG = register("stripped_birch_log", new RotatedPillarBlock(wood(2.0F, 2.0F)));
    public static final RotatedPillarBlock STRIPPED_CHERRY_WOOD = register("stripped_cherry_wood", new RotatedPillarBlock(wood(2.0F, 2.0F)));
    public static final RotatedPillarBlock STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new RotatedPillarBlock(wood(2.0F, 2.0F)));
    public static final RotatedPillarBlock STRIPPED_OAK_LOG = register("stripped_oak_log", new RotatedPillarBlock(wood(2.0F, 2.0F)));
    public static final RotatedPillarBlock STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(wood(2.0F, 2.0F)));
    public static final Block TALL_SEAGRASS = register("tall_seagrass", plant(true));
    public static final TripWireHookBlock TRIPWIRE_HOOK = register("tripwire_hook", new TripWireHookBlock(Properties.of().noCollission()));
    public static final Block TUFF = register("tuff", new Block(stone(1.5F)));
    public static final VineBlock VINE = register("vine", new VineBlock(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollission().randomTicks().strength(0.2F).sound(SoundType.GRASS).ignitedByLava()));
    public static final SlabBlock WARPED_SLAB = register("warped_slab", new SlabBlock(wood(2.0F, 3.0F)));
    public static final StairBlock WARPED_STAIRS = register("warped_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), wood(2.0F, 3.0F)));
    public static final Block WATER = register("water", new LiquidBlock(net.minecraft.world.level.material.Fluids.WATER, Properties.of().liquid().noCollission().noLootTable().replaceable().strength(100.0F)));
    public static final LayeredCauldronBlock WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(stone(2.0F).noOcclusion()));
    public static final SlabBlock WAXED_EXPOSED_CUT_COPPER_SLAB = register("waxed_exposed_cut_copper_slab", new SlabBlock(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final StairBlock WAXED_EXPOSED_CUT_COPPER_STAIRS = register("waxed_exposed_cut_copper_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final Block WAXED_OXIDIZED_CUT_COPPER = register("waxed_oxidized_cut_copper", new Block(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final SlabBlock WAXED_OXIDIZED_CUT_COPPER_SLAB = register("waxed_oxidized_cut_copper_slab", new SlabBlock(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final StairBlock WAXED_OXIDIZED_CUT_COPPER_STAIRS = register("waxed_oxidized_cut_copper_stairs", new StairBlock(Blocks.AIR.defaultBlockState(), Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final Block WEATHERED_CUT_COPPER = register("weathered_cut_copper", new Block(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final SlabBlock WEATHERED_CUT_COPPER_SLAB = register("weathered_cut_copper_slab", new SlabBlock(Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL)));
    public static final CropBlock WHEAT = register("wheat", new CropBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.GRASS)));
    public static final Block WHITE_CARPET = register("white_carpet", carpet());
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(stone(1.5F)));
    public static final Block WHITE_TERRACOTTA = register("white_terracotta", new Block(stone(1.5F)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Properties.of().mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL).ignitedByLava()));
    public static final BedBlock YELLOW_BED = register("yellow_bed", new BedBlock(DyeColor.YELLOW, Properties.of().mapColor(DyeColor.YELLOW.getMapColor()).sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block YELLOW_CONCRETE = register("yellow_concrete", new Block(stone(1.5F)));
    public static final Block YELLOW_GLAZED_TERRACOTTA = register("yellow_glazed_terracotta", new Block(stone(1.5F)));
    public static final Block YELLOW_TERRACOTTA = register("yellow_terracotta", new Block(stone(1.5F)));

    static {
        // The game's own members of the block tags the mod reads (c:ores the loader's).
        for (Block b : BuiltInRegistries.BLOCK) {
            // Unlike the game, where tag members come from data-pack tag files bound when data
            // loads, membership here is fixed when this class loads. Except for the explicit lists
            // below, it is guessed from path endings, so it covers only the minecraft blocks
            // registered by then.
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
            if (!id.getNamespace().equals("minecraft")) continue;
            String n = id.getPath();
            if (n.endsWith("_log") || n.endsWith("_wood")) tag(b, BlockTags.LOGS);
            if (n.endsWith("_leaves")) tag(b, BlockTags.LEAVES);
            if (n.endsWith("_door") && b != Blocks.AIR && !n.startsWith("iron")) tag(b, BlockTags.WOODEN_DOORS);
            if (n.endsWith("_ore")) tag(b, net.neoforged.neoforge.common.Tags.Blocks.ORES);
        }
        for (Block b : new Block[] {DIRT, GRASS_BLOCK, PODZOL, COARSE_DIRT, ROOTED_DIRT, MUD, MOSS_BLOCK, MUDDY_MANGROVE_ROOTS}) {
            tag(b, BlockTags.DIRT);
        }
        tag(SAND, BlockTags.SAND);
        for (Block b : new Block[] {ICE, PACKED_ICE, FROSTED_ICE}) tag(b, BlockTags.ICE);
        tag(FIRE, BlockTags.FIRE);
        // The game's tag also holds granite and deepslate. Granite is not a block here, and
        // DEEPSLATE, although defined above, is not added.
        for (Block b : new Block[] {STONE, ANDESITE, DIORITE, TUFF}) tag(b, BlockTags.BASE_STONE_OVERWORLD);
    }

    private Blocks() {
    }

    private static void tag(Block block, net.minecraft.tags.TagKey<Block> tag) {
        block.builtInRegistryHolder().addTag(tag);
    }

    private static <B extends Block> B register(String name, B block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    private static Properties stone(float hardness) {
        return Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(hardness, 6.0F).sound(SoundType.STONE);
    }

    private static Properties wood(float hardness, float resistance) {
        return Properties.of().mapColor(MapColor.WOOD).strength(hardness, resistance).sound(SoundType.WOOD).ignitedByLava();
    }

    private static Block carpet() {
        // Carpets keep the game's one-sixteenth-high shape but not its rule that a carpet needs a
        // block below it, so nothing here removes a carpet when its support goes.
        return new Block(Properties.of().mapColor(MapColor.WOOL).strength(0.1F).sound(SoundType.WOOL).ignitedByLava()) {
            @Override
            protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state,
                    net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
                    net.minecraft.world.phys.shapes.CollisionContext context) {
                return Block.box(0, 0, 0, 16, 1, 16);
            }
        };
    }

    /** A small plant: no collision; grass-like ones can be built over. */
    private static Block plant(boolean replaceable) {
        Properties p = Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS);
        return new Block(replaceable ? p.replaceable() : p) {
            @Override
            protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state,
                    net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
                    net.minecraft.world.phys.shapes.CollisionContext context) {
                // Every plant shares this one shape, twelve sixteenths wide and thirteen high like
                // the game's grass. The game's flowers are smaller, six wide and ten high, and are
                // shifted by a random offset. No plant here checks the ground it stands on.
                return Block.box(2, 0, 2, 14, 13, 14);
            }
        };
    }
}
