package net.cynelix.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.RedLineEvents;
import net.cynelix.block.CurrentRockBlock;
import net.cynelix.block.ModBlocks;
import net.cynelix.block.TreasureChestBlockEntity;
import net.cynelix.entity.CharacterEntity;
import net.cynelix.entity.LaboonEntity;
import net.cynelix.entity.TownsfolkEntity;
import net.cynelix.quest.StoryCharacter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The registered worldgen types, and each feature placing its share of a generating chunk. */
class WorldgenFeaturesTest {

    @Test
    void worldgenTypesAreRegisteredUnderTheModsIds() {
        OnePieceHost.start();
        assertEquals(ModWorldgen.DAWN_ISLAND.get(), BuiltInRegistries.FEATURE.get(ResourceLocation.parse("onepiece:dawn_island")));
        for (String id : List.of("red_line_water", "laboon", "dawn_island", "dawn_trees", "twin_capes_lighthouse"))
            assertNotNull(BuiltInRegistries.FEATURE.get(ResourceLocation.fromNamespaceAndPath("onepiece", id)), id);
        assertInstanceOf(LaboonFeature.class, BuiltInRegistries.FEATURE.get(ResourceLocation.parse("onepiece:laboon")));
        var biomeSources = BuiltInRegistries.REGISTRY.get(Registries.BIOME_SOURCE.location());
        assertEquals(BluesBiomeSource.CODEC, biomeSources.get(ResourceLocation.parse("onepiece:blues")));
        var densities = BuiltInRegistries.REGISTRY.get(Registries.DENSITY_FUNCTION_TYPE.location());
        assertEquals(RedLineDensity.DATA_CODEC, densities.get(ResourceLocation.parse("onepiece:red_line")));
        for (String id : List.of("spawn_island", "center_island", "twin_capes", "island_field"))
            assertNotNull(densities.get(ResourceLocation.fromNamespaceAndPath("onepiece", id)), id);
    }

    @Test
    void dawnIslandPlacesPartysBarWithShanksChestAndMakino() {
        BluesWorld w = new BluesWorld();
        BlockPos chest = DawnIslandFeature.shanksChest(w.dawn());
        boolean placed = false;
        for (int dx = -16; dx <= 16; dx += 16)
            for (int dz = -16; dz <= 16; dz += 16)
                placed |= BluesWorld.place(ModWorldgen.DAWN_ISLAND.get(), w.level, chest.getX() + dx, chest.getZ() + dz);
        assertTrue(placed);
        assertTrue(w.level.getBlockState(chest).is(ModBlocks.TREASURE_CHEST.get()));
        assertInstanceOf(TreasureChestBlockEntity.class, w.level.getBlockEntity(chest));
        List<TownsfolkEntity> folk = w.level.getEntitiesOfClass(TownsfolkEntity.class, new AABB(chest).inflate(12));
        assertFalse(folk.isEmpty());
        for (TownsfolkEntity f : folk) assertTrue(w.level.getBlockState(f.blockPosition().below()).blocksMotion());
    }

    @Test
    void dawnIslandFeatureBuildsTheShipAndShellsTownInTheirChunks() {
        BluesWorld w = new BluesWorld();
        DawnIsland d = w.dawn();
        BlockPos koby = MissLoveDuck.kobySpot(d);
        assertTrue(BluesWorld.place(ModWorldgen.DAWN_ISLAND.get(), w.level, koby.getX(), koby.getZ()));
        assertTrue(w.level.getBlockState(koby.below()).blocksMotion());
        List<CharacterEntity> kobys = w.level.getEntitiesOfClass(CharacterEntity.class, new AABB(koby).inflate(2));
        assertEquals(1, kobys.size());
        assertEquals(StoryCharacter.KOBY.id(), kobys.get(0).character());

        ShellsTown s = ShellsTown.forLevel(w.level);
        BlockPos street = s.at(40, 71, 176);
        ChunkPos chunk = new ChunkPos(street);
        assertTrue(BluesWorld.place(ModWorldgen.DAWN_ISLAND.get(), w.level, street.getX(), street.getZ()));
        int[] inChunk = {0};
        ShellsTownBuilds.plan(s).forEach((pos, state) -> {
            boolean mine = new ChunkPos(pos).equals(chunk);
            assertEquals(mine ? state : Blocks.AIR.defaultBlockState(), w.level.getBlockState(pos), pos.toString());
            if (mine) inChunk[0]++;
        });
        assertTrue(inChunk[0] > 0);
    }

    @Test
    void featuresPlaceNothingWhereTheirWorldHasNoPart() {
        OnePieceHost host = OnePieceHost.start();
        ServerLevel flat = host.server().overworld();
        ServerLevel grandLine = host.server().getLevel(RedLineEvents.GRAND_LINE);
        assertFalse(BluesWorld.place(ModWorldgen.DAWN_ISLAND.get(), flat, 3000, -3000));
        assertFalse(BluesWorld.place(ModWorldgen.DAWN_TREES.get(), grandLine, 0, 0));
        assertFalse(BluesWorld.place(ModWorldgen.RED_LINE_WATER.get(), flat, 0, -160));
        BluesWorld w = new BluesWorld();
        assertFalse(BluesWorld.place(ModWorldgen.DAWN_ISLAND.get(), w.level, 0, 0));
        assertFalse(BluesWorld.place(ModWorldgen.LABOON.get(), grandLine, 0, 0));
        assertFalse(BluesWorld.place(ModWorldgen.TWIN_CAPES_LIGHTHOUSE.get(), grandLine, 300, 300));
        assertTrue(grandLine.getEntitiesOfClass(LaboonEntity.class, new AABB(-500, -64, -500, 500, 320, 500)).isEmpty());
    }

    @Test
    void dawnTreesGrowOnlyOnSoilInTheForest() {
        BluesWorld w = new BluesWorld();
        DawnIsland d = w.dawn();
        int grown = 0;
        for (int lx = -140; lx <= 100 && grown < 2; lx += 16)
            for (int lz = -140; lz <= 100 && grown < 2; lz += 16) {
                ChunkPos c = new ChunkPos(d.at(lx, 0, lz));
                if (!d.inForest(c.getMiddleBlockX(), c.getMiddleBlockZ())) continue;
                assertFalse(BluesWorld.place(ModWorldgen.DAWN_TREES.get(), w.level, c.getMinBlockX(), c.getMinBlockZ()));
                for (int x = c.getMinBlockX(); x <= c.getMaxBlockX(); x++)
                    for (int z = c.getMinBlockZ(); z <= c.getMaxBlockZ(); z++)
                        w.level.setBlock(new BlockPos(x, d.groundY(d.localX(x), d.localZ(z)), z), Blocks.GRASS_BLOCK.defaultBlockState(), 2);
                if (!BluesWorld.place(ModWorldgen.DAWN_TREES.get(), w.level, c.getMinBlockX(), c.getMinBlockZ())) continue;
                grown++;
                boolean log = false;
                for (int x = c.getMinBlockX(); x <= c.getMaxBlockX(); x++)
                    for (int z = c.getMinBlockZ(); z <= c.getMaxBlockZ(); z++) {
                        BlockPos above = new BlockPos(x, d.groundY(d.localX(x), d.localZ(z)) + 1, z);
                        log |= w.level.getBlockState(above).is(BlockTags.LOGS);
                    }
                assertTrue(log, c.toString());
            }
        assertEquals(2, grown);
    }

    private static void assertCanal(ServerLevel level, RedLineLayout.Wall wall, int v, int u, RedLineLayout.Segment seg, int depth) {
        int x = wall.worldX(v, u), z = wall.worldZ(v, u);
        assertTrue(BluesWorld.place(ModWorldgen.RED_LINE_WATER.get(), level, x, z));
        int surface = (int) Math.ceil(RedLineLayout.canalAt(v, u).floor());
        BlockState rock = level.getBlockState(new BlockPos(x, surface - 1, z));
        assertTrue(rock.is(ModBlocks.CURRENT_ROCK.get()), rock.toString());
        assertEquals(wall.flow(seg), rock.getValue(CurrentRockBlock.FACING));
        assertEquals(seg.rising(), rock.getValue(CurrentRockBlock.RISING));
        for (int k = 0; k < depth; k++) assertTrue(level.getBlockState(new BlockPos(x, surface + k, z)).is(Blocks.WATER));
        assertTrue(level.getBlockState(new BlockPos(x, surface + depth, z)).isAir());
    }

    @Test
    void redLineWaterLaysCurrentsAlongTheCanal() {
        BluesWorld w = new BluesWorld();
        RedLineLayout layout = RedLineLayout.forLevel(w.level);
        RedLineLayout.Wall wall = null;
        for (int c = 0; wall == null; c++) wall = layout.wallInCell(c % 5 - 2, c / 5 - 2);
        List<RedLineLayout.Segment> canal = RedLineLayout.CANAL;
        assertCanal(w.level, wall, 0, 61, RedLineLayout.ENTRY, 2);
        assertCanal(w.level, wall, 100, 52, canal.get(1), 2);
        assertCanal(w.level, wall, 0, -4, canal.get(5), 1);
        assertCanal(w.level, wall, 0, -30, canal.get(6), 1);
        // ground between the two legs stays dry
        int x = wall.worldX(100, 36), z = wall.worldZ(100, 36);
        BluesWorld.place(ModWorldgen.RED_LINE_WATER.get(), w.level, x, z);
        for (int y = 60; y < 300; y++) assertTrue(w.level.getBlockState(new BlockPos(x, y, z)).isAir());
        // the Grand Line's one fixed wall gets its canal too
        ServerLevel grandLine = w.host.server().getLevel(RedLineEvents.GRAND_LINE);
        assertCanal(grandLine, RedLineLayout.TWIN_CAPES_WALL, 0, 61, RedLineLayout.ENTRY, 2);
        assertEquals(Direction.SOUTH, RedLineLayout.TWIN_CAPES_WALL.flow(RedLineLayout.ENTRY));
    }

    @Test
    void laboonAndTheLighthouseArePlacedInTheirOwnChunks() {
        OnePieceHost host = OnePieceHost.start();
        ServerLevel grandLine = host.server().getLevel(RedLineEvents.GRAND_LINE);
        assertTrue(BluesWorld.place(ModWorldgen.LABOON.get(), grandLine, -25, 130));
        List<LaboonEntity> whales = grandLine.getEntitiesOfClass(LaboonEntity.class, new AABB(-200, -64, -200, 200, 320, 300));
        assertEquals(1, whales.size());
        assertEquals(new Vec3(-25, LaboonEntity.HOME_Y, 130), whales.get(0).position());

        assertTrue(BluesWorld.place(ModWorldgen.TWIN_CAPES_LIGHTHOUSE.get(), grandLine, -84, 3));
        int in = 0, beside = 0;
        for (int x = -96; x < -64; x++)
            for (int z = 0; z < 16; z++)
                for (int y = 100; y < 160; y++) {
                    if (grandLine.getBlockState(new BlockPos(x, y, z)).isAir()) continue;
                    if (x >> 4 == -6) in++; else beside++;
                }
        assertTrue(in > 100, "blocks in the lighthouse's chunk: " + in);
        assertEquals(0, beside);
        assertTrue(BluesWorld.place(ModWorldgen.TWIN_CAPES_LIGHTHOUSE.get(), grandLine, -75, 3));
    }
}
