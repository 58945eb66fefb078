/*
 * Checks the mod's worldgen from the outside: the registries hold its feature, density function
 * and biome source types, and chunks generated in a BluesWorld or in the Grand Line level carry
 * the blocks and entities each feature places. Each test either starts OnePieceHost directly or
 * builds a BluesWorld. Layout classes (DawnIsland, ShellsTown, RedLineLayout, MissLoveDuck) give
 * the expected positions, and the level is then read with getBlockState and getEntitiesOfClass.
 * BluesWorld.place is expected to return false where a feature finds nothing of its own to put,
 * which the negative tests rely on. BAY is shared with WorldgenServerTest.
 */
package net.cynelix.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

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
    /**
     * Box around Twin Capes in the Grand Line, x -200..200, y -64..320, z -200..300, so Laboon's
     * home at x -25, z 130 lies well inside. Counting whales over this wide box, rather than at
     * the home spot, also catches a second whale spawned nearby.
     */
    static final AABB BAY = new AABB(-200, -64, -200, 200, 320, 300);

    @Test
    void worldgenTypesAreRegisteredUnderTheModsIds() {
        // Called only for its effect: the registry lookups below rely on the host having been
        // started.
        OnePieceHost.start();
        // Each id is passed as the assertion message, so a failure names the feature that is
        // missing.
        for (String id : List.of("red_line_water", "laboon", "dawn_island", "dawn_trees", "twin_capes_lighthouse"))
            assertNotNull(BuiltInRegistries.FEATURE.get(ResourceLocation.fromNamespaceAndPath("onepiece", id)), id);
        // The density function type registry is fetched through the root registry by its key's
        // location; the five ids below must each resolve in it.
        var densities = BuiltInRegistries.REGISTRY.get(Registries.DENSITY_FUNCTION_TYPE.location());
        for (String id : List.of("spawn_island", "center_island", "twin_capes", "island_field", "red_line"))
            assertNotNull(densities.get(ResourceLocation.fromNamespaceAndPath("onepiece", id)), id);
        // assertSame demands the codec instance itself under onepiece:blues, not merely an equal
        // one.
        assertSame(BluesBiomeSource.CODEC, BuiltInRegistries.REGISTRY.get(Registries.BIOME_SOURCE.location())
                .get(ResourceLocation.parse("onepiece:blues")));
    }

    @Test
    void dawnIslandIsGeneratedWithPartysBarShanksChestAndMakino() {
        BluesWorld w = new BluesWorld();
        BlockPos chest = DawnIslandFeature.shanksChest(w.dawn());
        // The +0.5 on x and z centres the player in the chest's column, and the +1 stands the
        // player on top of the chest.
        w.host.player().teleportTo(w.level, chest.getX() + 0.5, chest.getY() + 1, chest.getZ() + 0.5, Set.of(), 0, 0);
        assertTrue(w.level.getBlockState(chest).is(ModBlocks.TREASURE_CHEST.get()));
        assertInstanceOf(TreasureChestBlockEntity.class, w.level.getBlockEntity(chest));
        // new AABB(chest) is the chest's single block; inflate(12) grows it to 25 blocks on each
        // side, centred on the chest.
        List<TownsfolkEntity> folk = w.level.getEntitiesOfClass(TownsfolkEntity.class, new AABB(chest).inflate(12));
        assertFalse(folk.isEmpty());
        // Every townsperson found must stand on a block that blocksMotion, so none is floating in
        // air or standing in water.
        for (TownsfolkEntity f : folk) assertTrue(w.level.getBlockState(f.blockPosition().below()).blocksMotion());
    }

    @Test
    void theShipAndShellsTownAreBuiltAsTheirChunksAreGenerated() {
        BluesWorld w = new BluesWorld();
        BlockPos koby = MissLoveDuck.kobySpot(w.dawn());
        assertTrue(w.level.getBlockState(koby.below()).blocksMotion());
        // inflate(2) makes a 5 by 5 by 5 box around Koby's spot. Exactly one CharacterEntity may
        // be in it, and its character id must be KOBY's.
        List<CharacterEntity> kobys = w.level.getEntitiesOfClass(CharacterEntity.class, new AABB(koby).inflate(2));
        assertEquals(1, kobys.size());
        assertEquals(StoryCharacter.KOBY.id(), kobys.get(0).character());

        ShellsTown s = ShellsTown.forLevel(w.level);
        // The chunk holding Shells Town's local point (40, 71, 176); only planned blocks inside
        // this chunk are compared below.
        ChunkPos chunk = new ChunkPos(s.at(40, 71, 176));
        // One-element array because the lambda below cannot assign a local int; it counts the
        // planned positions that were checked.
        int[] inChunk = {0};
        ShellsTownBuilds.plan(s).forEach((pos, state) -> {
            if (!new ChunkPos(pos).equals(chunk)) return;
            assertEquals(state, w.level.getBlockState(pos), pos.toString());
            inChunk[0]++;
        });
        // Without this, a chunk holding none of the plan would pass vacuously.
        assertTrue(inChunk[0] > 0);
    }

    @Test
    void featuresPlaceNothingWhereTheirWorldHasNoPart() {
        OnePieceHost host = OnePieceHost.start();
        ServerLevel flat = host.server().overworld();
        ServerLevel grandLine = host.server().getLevel(RedLineEvents.GRAND_LINE);
        // Each call picks a place where the feature has no part: the host's own flat overworld,
        // the Blues level at its origin, away from Dawn Island, and Grand Line spots away from
        // Twin Capes.
        assertFalse(BluesWorld.place(ModWorldgen.DAWN_ISLAND.get(), flat, 3000, -3000));
        assertFalse(BluesWorld.place(ModWorldgen.RED_LINE_WATER.get(), flat, 0, -160));
        assertFalse(BluesWorld.place(ModWorldgen.DAWN_ISLAND.get(), new BluesWorld().level, 0, 0));
        assertFalse(BluesWorld.place(ModWorldgen.LABOON.get(), grandLine, 0, 0));
        assertFalse(BluesWorld.place(ModWorldgen.TWIN_CAPES_LIGHTHOUSE.get(), grandLine, 300, 300));
    }

    @Test
    void dawnTreesGrowOnlyOnSoilInTheForest() {
        BluesWorld w = new BluesWorld();
        DawnIsland d = w.dawn();
        ChunkPos c = new ChunkPos(d.at(-60, 0, -60)); // under Mt. Colubo
        // The chunk is chosen under the local point (-60, -60), and its middle column must count
        // as forest for the negative check at the end to mean anything.
        assertTrue(d.inForest(c.getMiddleBlockX(), c.getMiddleBlockZ()));
        // the generated ground has grass on top, as the surface rule lays it, and trees grown on it
        Iterable<BlockPos> columns = BlockPos.betweenClosed(c.getMinBlockX(), 0, c.getMinBlockZ(), c.getMaxBlockX(), 0, c.getMaxBlockZ());
        int grass = 0, logs = 0;
        for (BlockPos p : columns) {
            if (w.level.getBlockState(ground(d, p, 0)).is(Blocks.GRASS_BLOCK)) grass++;
            if (w.level.getBlockState(ground(d, p, 1)).is(BlockTags.LOGS)) logs++;
        }
        assertTrue(grass > 0);
        assertTrue(logs > 0);
        // Turning the top block of every column to stone removes the soil. Placing dawn_trees
        // again in the same chunk must then add nothing. Flag 2 sends the change to clients
        // without updating neighbours.
        for (BlockPos p : columns) w.level.setBlock(ground(d, p, 0), Blocks.STONE.defaultBlockState(), 2);
        assertFalse(BluesWorld.place(ModWorldgen.DAWN_TREES.get(), w.level, c.getMinBlockX(), c.getMinBlockZ()));
    }

    private static BlockPos ground(DawnIsland d, BlockPos p, int up) {
        // groundY takes island-local coordinates, so the world x and z are converted with localX
        // and localZ first. up 0 gives the top ground block, and up 1 gives the block above it,
        // where a trunk would stand.
        return new BlockPos(p.getX(), d.groundY(d.localX(p.getX()), d.localZ(p.getZ())) + up, p.getZ());
    }

    /**
     * Checks one canal column at wall-local (v, u) against leg number leg of CANAL. The block just
     * under the canal floor must be current rock facing the wall's flow for that leg, with RISING
     * as the leg says. Above it come depth blocks of water, then air. Example: a floor of 70.2
     * gives surface 71, rock at 70, water at 71 and 72 for depth 2, and air at 73.
     */
    private static void assertCanal(ServerLevel level, RedLineLayout.Wall wall, int v, int u, int leg, int depth) {
        RedLineLayout.Segment seg = RedLineLayout.CANAL.get(leg);
        int x = wall.worldX(v, u), z = wall.worldZ(v, u);
        int surface = (int) Math.ceil(RedLineLayout.canalAt(v, u).floor());
        BlockState rock = level.getBlockState(new BlockPos(x, surface - 1, z));
        assertTrue(rock.is(ModBlocks.CURRENT_ROCK.get()), rock.toString());
        assertEquals(wall.flow(seg), rock.getValue(CurrentRockBlock.FACING));
        assertEquals(seg.rising(), rock.getValue(CurrentRockBlock.RISING));
        for (int k = 0; k < depth; k++) assertTrue(level.getBlockState(new BlockPos(x, surface + k, z)).is(Blocks.WATER));
        assertTrue(level.getBlockState(new BlockPos(x, surface + depth, z)).isAir());
    }

    @Test
    void redLineCanalsAreGeneratedWithTheirCurrents() {
        BluesWorld w = new BluesWorld();
        RedLineLayout layout = RedLineLayout.forLevel(w.level);
        RedLineLayout.Wall wall = BluesWorld.wall(layout);
        // Arguments after the wall are v, u, the leg index into CANAL, and the expected water
        // depth.
        assertCanal(w.level, wall, 0, 61, 0, 2);   // entry
        assertCanal(w.level, wall, 100, 52, 1, 2); // lower leg, rising
        assertCanal(w.level, wall, 0, -4, 5, 1);   // crest
        assertCanal(w.level, wall, 0, -30, 6, 1);  // gorge
        // the rock between the two legs holds no canal
        int x = wall.worldX(100, 36), z = wall.worldZ(100, 36);
        // The whole column from y 60 to 299 at wall-local (100, 36) must be free of canal water
        // and current rock.
        for (int y = 60; y < 300; y++) {
            BlockState state = w.level.getBlockState(new BlockPos(x, y, z));
            assertFalse(state.is(Blocks.WATER) || state.is(ModBlocks.CURRENT_ROCK.get()), String.valueOf(y));
        }
        // the Grand Line's one fixed wall gets its canal too
        assertCanal(w.host.server().getLevel(RedLineEvents.GRAND_LINE), RedLineLayout.TWIN_CAPES_WALL, 0, 61, 0, 2);
    }

    @Test
    void laboonAndTheLighthouseAreGeneratedAtTwinCapes() {
        ServerLevel grandLine = OnePieceHost.start().server().getLevel(RedLineEvents.GRAND_LINE);
        // Generates the chunk holding Laboon's home: -25 >> 4 is -2 because the arithmetic shift
        // rounds down, and 130 >> 4 is 8.
        grandLine.getChunk(-25 >> 4, 130 >> 4);
        List<LaboonEntity> whales = grandLine.getEntitiesOfClass(LaboonEntity.class, BAY);
        assertEquals(1, whales.size());
        assertEquals(new Vec3(-25, LaboonEntity.HOME_Y, 130), whales.get(0).position());

        // the lighthouse's blocks (not the terrain's) on the capes' disc
        int built = 0;
        // A 16 by 60 by 16 box, 15360 positions. Anything other than air, stone or water is taken
        // as built, and more than 100 such blocks shows the lighthouse stands on the disc.
        for (BlockPos p : BlockPos.betweenClosed(-96, 100, 0, -81, 159, 15)) {
            BlockState state = grandLine.getBlockState(p);
            if (!state.isAir() && !state.is(Blocks.STONE) && !state.is(Blocks.WATER)) built++;
        }
        assertTrue(built > 100, "blocks of the lighthouse: " + built);
    }
}
