/*
 * Runs the /onepiece commands through OnePieceHost.run, which returns the reply lines, and checks
 * the replies, the player's level, position and yaw, and the blocks and entities left behind. The
 * game-bus listeners are tested by posting NeoForge events directly: CreateSpawnPosition through
 * createSpawn, which returns whether a listener cancelled the event, and
 * MobSpawnEvent.PositionCheck through check. The flood and top helpers prepare and read column
 * heights for the spawn search test. Most tests build a fresh BluesWorld; those expecting refusals
 * start a plain host, whose overworld has no Blues layout.
 */
package net.cynelix.worldgen;

import static net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck.Result.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import example.OnePieceHost;
import net.cynelix.RedLineEvents;
import net.cynelix.entity.CharacterEntity;
import net.cynelix.entity.LaboonEntity;
import net.cynelix.entity.ModEntities;
import net.cynelix.quest.StoryCharacter;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import org.junit.jupiter.api.Test;

/** The /onepiece commands and the game-bus listeners that rest on the world layout. */
class WorldgenServerTest {

    private static void set(ServerLevel level, BlockPos pos, Block block) {
        // Flag 3 is block update plus client update, the game's usual setBlock flags.
        level.setBlock(pos, block.defaultBlockState(), 3);
    }

    private static void assertAt(ServerPlayer p, ServerLevel level, double x, double y, double z) {
        assertEquals(level, p.serverLevel());
        // Exact equality, so teleports must land on the precise offsets the tests compute, such as
        // +0.5 and +0.1.
        assertEquals(new Vec3(x, y, z), p.position());
    }

    @Test
    void aOnePieceWorldStartsDevOnTheCentreIslandOfTheBlues() {
        BluesWorld w = new BluesWorld();
        ServerPlayer dev = w.host.player();
        // Five server ticks run before the player's level and position are read.
        w.host.tick(5);
        assertSame(w.level, dev.serverLevel());
        assertTrue(w.level.getBlockState(dev.blockPosition().below()).is(Blocks.GRASS_BLOCK), dev.position().toString());
        String survey = w.host.run("/onepiece survey 128").get(0);
        // 289 samples is 17 squared for the radius of 128. Group 1 captures the land percentage,
        // and the biome at the player must be onepiece:center_island.
        var m = java.util.regex.Pattern.compile("Survey 128 blocks around you \\(289 samples\\): ([\\d.]+)% land, [\\d.]+% ocean\\."
                + " Biome here: onepiece:center_island").matcher(survey);
        assertTrue(m.matches(), survey);
        double land = Double.parseDouble(m.group(1));
        // Land must be present but below half, so the centre island sits in open sea.
        assertTrue(land > 0 && land < 50, survey);
        // An unknown word after dawn fails in the command parser, which replies with its standard
        // message instead of running the command.
        assertEquals("Incorrect argument for command", w.host.run("/onepiece dawn fosha").get(0));
    }

    @Test
    void dawnTeleportsToFooshaVillageOnTheGround() {
        BluesWorld w = new BluesWorld();
        DawnIsland d = w.dawn();
        assertEquals(List.of("Welcome to Foosha Village, Dawn Island (island centre " + d.cx + ", " + d.cz + ")"),
                w.host.run("/onepiece dawn"));
        // Foosha's landing is island-local (-227, 41), one block above the ground there. The
        // player must end at the block's centre in x and z and 0.1 above its floor, facing yaw
        // -90.
        BlockPos foosha = d.at(-227, d.groundY(-227, 41) + 1, 41);
        assertAt(w.host.player(), w.level, foosha.getX() + 0.5, foosha.getY() + 0.1, foosha.getZ() + 0.5);
        assertEquals(-90f, w.host.player().getYRot());
    }

    @Test
    void layoutCommandsRefuseWorldsWithoutTheBlues() {
        OnePieceHost host = OnePieceHost.start();
        // The refused commands must leave the player where they were.
        Vec3 before = host.player().position();
        assertEquals(List.of("Dawn Island only exists in the overworld of a One Piece world."), host.run("/onepiece dawn"));
        assertEquals(List.of("The Miss Love Duck only exists in the overworld of a One Piece world."),
                host.run("/onepiece alvidaship"));
        assertEquals(List.of("Shells Town only exists in the overworld of a One Piece world."), host.run("/onepiece shellstown"));
        assertEquals(List.of("Red Lines only exist in the overworld of a One Piece world."), host.run("/onepiece redline"));
        assertEquals(before, host.player().position());
    }

    @Test
    void alvidaShipBuildPlacesTheShipWithOneKoby() {
        BluesWorld w = new BluesWorld();
        DawnIsland d = w.dawn();
        BlockPos o = MissLoveDuck.origin(d);
        List<String> told = w.host.run("/onepiece alvidaship build");
        assertTrue(told.get(0).startsWith("Built the Miss Love Duck ("), told.toString());
        assertTrue(told.get(1).startsWith("Aboard the Miss Love Duck, Alvida's ship (" + o.getX() + ", " + o.getZ() + ")"));
        assertEquals(w.level, w.host.player().serverLevel());
        // multiply(1, 0, 1) zeroes y, so only the horizontal spot is compared: x at o + 0.5 and z
        // at o + 4.5.
        assertEquals(new Vec3(o.getX() + 0.5, 0, o.getZ() + 4.5), w.host.player().position().multiply(1, 0, 1));
        assertTrue(MissLoveDuck.onTopDeck(d, w.host.player().position()), "standing on the deck");
        // The player's own block must be air, so the player is not stuck inside the deck.
        assertTrue(w.level.getBlockState(w.host.player().blockPosition()).isAir());
        // a second build replaces the unowned Koby instead of adding another
        AABB around = MissLoveDuck.bounds(d).inflate(20);
        CharacterEntity first = w.level.getEntitiesOfClass(CharacterEntity.class, around).get(0);
        w.host.run("/onepiece alvidaship build");
        List<CharacterEntity> kobys = w.level.getEntitiesOfClass(CharacterEntity.class, around);
        assertEquals(1, kobys.size());
        assertNotSame(first, kobys.get(0));
        assertEquals(StoryCharacter.KOBY.id(), kobys.get(0).character());
        assertEquals(Vec3.atBottomCenterOf(MissLoveDuck.kobySpot(d)), kobys.get(0).position());
        // the planned ship is protected, save the loose treasure below decks
        assertTrue(MissLoveDuck.protects(w.level, o.offset(0, MissLoveDuck.DECK, 4)));
        assertFalse(MissLoveDuck.protects(w.level, o.offset(0, MissLoveDuck.DECK + 30, 30)));
        int treasure = 0;
        // The box from (-11, -9, 23) to (11, -1, 39) relative to the origin lies below the deck.
        // Each gold block in it is loose treasure and must stay unprotected, and treasure > 0
        // keeps the loop from passing on an empty box.
        for (BlockPos p : BlockPos.betweenClosed(o.offset(-11, -9, 23), o.offset(11, -1, 39))) {
            if (!w.level.getBlockState(p).is(Blocks.GOLD_BLOCK)) continue;
            treasure++;
            assertFalse(MissLoveDuck.protects(w.level, p), p.toString());
        }
        assertTrue(treasure > 0);
    }

    @Test
    void alvidaShipClearOldResetsTheOldCopyToSea() {
        BluesWorld w = new BluesWorld();
        // Three blocks at the old copy's site, island-local (-430, 40): planks at water level,
        // planks 3 above it, and sand 2 below. The reply counts 2, only the planks. The
        // water-level plank becomes water, the upper one becomes air, and the sand is left alone.
        BlockPos old = w.dawn().at(-430, MissLoveDuck.WATER_Y, 40);
        set(w.level, old, Blocks.CHERRY_PLANKS);
        set(w.level, old.above(3), Blocks.CHERRY_PLANKS);
        set(w.level, old.below(2), Blocks.SAND);
        assertEquals(List.of("Cleared the old test copy of the Miss Love Duck off Foosha (2 blocks)"),
                w.host.run("/onepiece alvidaship clearold"));
        assertTrue(w.level.getBlockState(old).is(Blocks.WATER));
        assertTrue(w.level.getBlockState(old.above(3)).isAir());
        assertTrue(w.level.getBlockState(old.below(2)).is(Blocks.SAND));
    }

    @Test
    void shellsTownTeleportsToTheMainStreetAboveTheSea() {
        BluesWorld w = new BluesWorld();
        // Shells Town's local (40, 65, 176); the reply names its world x and z.
        BlockPos at = ShellsTown.forLevel(w.level).at(40, 65, 176);
        assertEquals(List.of("Shells Town (" + at.getX() + ", " + at.getZ() + "): the Marine 153rd Branch is up the main street."),
                w.host.run("/onepiece shellstown"));
        // The street height comes from the MOTION_BLOCKING_NO_LEAVES heightmap. It must be more
        // than one block above sea level, and the player lands 0.1 above it.
        int street = w.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ());
        assertTrue(street > w.level.getSeaLevel() + 1, "the town's island: " + street);
        assertAt(w.host.player(), w.level, at.getX() + 0.5, street + 0.1, at.getZ() + 0.5);
    }

    @Test
    void redlineTeleportsToTheNearestWallsCanalMouth() {
        BluesWorld w = new BluesWorld();
        RedLineLayout layout = RedLineLayout.forLevel(w.level);
        // i from 0 to 80 maps to cells (i % 9 - 4, i / 9 - 4), covering -4..4 on each axis; i = 0
        // gives (-4, -4) and i = 80 gives (4, 4). Cells without a wall give null and are dropped.
        // The wall whose centre lies nearest the origin is the one the command should pick.
        RedLineLayout.Wall best = IntStream.range(0, 81).mapToObj(i -> layout.wallInCell(i % 9 - 4, i / 9 - 4))
                .filter(Objects::nonNull).min(Comparator.comparingDouble(wl -> Math.hypot(wl.cx(), wl.cz()))).orElseThrow();
        assertTrue(w.host.run("/onepiece redline").get(0).startsWith("Red Line centred at " + best.cx() + ", " + best.cz() + " ("));
        // The landing is 25 past the entry leg's starting u, on v = 0, at y 63, and must face the
        // entry's flow.
        int u = RedLineLayout.ENTRY.u0() + 25;
        assertAt(w.host.player(), w.level, best.worldX(0, u) + 0.5, 63, best.worldZ(0, u) + 0.5);
        assertEquals(best.flow(RedLineLayout.ENTRY).toYRot(), w.host.player().getYRot());
        // Margin 0: the landing column must lie outside the wall's footprint itself.
        assertFalse(best.inFootprint(w.host.player().getBlockX(), w.host.player().getBlockZ(), 0));
    }

    @Test
    void laboonAndTwinCapesUseTheGrandLine() {
        OnePieceHost host = OnePieceHost.start();
        ServerLevel grandLine = host.server().getLevel(RedLineEvents.GRAND_LINE);
        // %.0f prints HOME_Y without decimals. The command is run a second time below, and the bay
        // must still hold exactly one whale, at its home.
        assertEquals(List.of(String.format("Laboon is at Twin Capes (-25, %.0f, 130), facing the Red Line.", LaboonEntity.HOME_Y)),
                host.run("/onepiece laboon"));
        host.run("/onepiece laboon");
        List<LaboonEntity> whales = grandLine.getEntitiesOfClass(LaboonEntity.class, WorldgenFeaturesTest.BAY);
        assertEquals(1, whales.size());
        assertEquals(new Vec3(-25, LaboonEntity.HOME_Y, 130), whales.get(0).position());
        set(grandLine, new BlockPos(-97, 108, 3), Blocks.STONE);
        assertEquals(List.of("Welcome to Twin Capes. Crocus's lighthouse is in front of you."), host.run("/onepiece twincapes"));
        assertAt(host.player(), grandLine, -96.5, 109.1, 3.5);
    }

    private static boolean createSpawn(ServerLevel level) {
        // The returned boolean is whether a listener cancelled the event, that is, chose the spawn
        // itself instead of leaving the search to the game.
        return NeoForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(level,
                (PrimaryLevelData) level.getServer().getWorldData())).isCanceled();
    }

    /** Water over every column of the chunk, where no one may spawn. */
    private static void flood(ServerLevel level, int chunkX, int chunkZ) {
        // y = 0 only enumerates the chunk's 16 by 16 columns; chunkX * 16 is the chunk's lowest
        // block x. Water is placed on top of each column; being a fluid, it counts in
        // MOTION_BLOCKING, so top() afterwards is one block higher.
        for (BlockPos p : BlockPos.betweenClosed(chunkX * 16, 0, chunkZ * 16, chunkX * 16 + 15, 0, chunkZ * 16 + 15)) {
            set(level, top(level, p.getX(), p.getZ()), Blocks.WATER);
        }
    }

    private static BlockPos top(ServerLevel level, int x, int z) {
        // The MOTION_BLOCKING height is the first y above the column's highest motion-blocking
        // block or fluid, so this is the free space on top.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
    }

    @Test
    void starterSpawnTakesTheNearestChunkRingWithGround() {
        BluesWorld w = new BluesWorld();
        PrimaryLevelData data = (PrimaryLevelData) w.host.server().getWorldData();
        // the new world's spawn: the first dry ground of the origin's chunk, on the centre island
        assertEquals(top(w.level, 0, 0), data.getSpawnPos());
        assertTrue(w.level.getBlockState(data.getSpawnPos().below()).is(Blocks.GRASS_BLOCK));
        assertEquals(data.getSpawnPos(), w.level.getSharedSpawnPos());
        // A marker spawn and angle, so the posts below show whether a listener rewrote them.
        data.setSpawn(new BlockPos(5, 5, 5), 45f);
        // other worlds keep the game's own search
        assertFalse(createSpawn(w.host.server().getLevel(RedLineEvents.GRAND_LINE)));
        assertEquals(new BlockPos(5, 5, 5), data.getSpawnPos());
        // water over the origin's chunk: the first chunk of the next ring
        flood(w.level, 0, 0);
        assertTrue(createSpawn(w.level));
        assertEquals(top(w.level, -16, -16), data.getSpawnPos());
        assertEquals(0f, data.getSpawnAngle());
        // no ground in rings 0 to 2: the heightmap column at (0, 0)
        for (int c = 0; c < 25; c++) flood(w.level, c % 5 - 2, c / 5 - 2);
        createSpawn(w.level);
        assertEquals(top(w.level, 0, 0), data.getSpawnPos());
    }

    private static MobSpawnEvent.PositionCheck.Result check(ServerLevel level, EntityType<? extends Mob> type, BlockPos at) {
        // The mob is created and centred on the block, with its feet at the block's y. It is never
        // added to the level; only the event's result is read. DEFAULT means no listener decided,
        // and FAIL means the spot was refused.
        Mob mob = type.create(level);
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        return NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, level, MobSpawnType.NATURAL)).getResult();
    }

    @Test
    void monstersMayNotSpawnUnderRoofsOnDawnIsland() {
        BluesWorld w = new BluesWorld();
        DawnIsland d = w.dawn();
        // The block just above the ground at island-local (-190, 30).
        BlockPos floor = d.at(-190, d.groundY(-190, 30) + 1, 30);
        EntityType<? extends Mob> monster = ModEntities.MONSTROUS_BIRD.get();
        assertEquals(DEFAULT, check(w.level, monster, floor));
        set(w.level, floor.above(30), Blocks.OAK_LEAVES);
        assertEquals(DEFAULT, check(w.level, monster, floor));
        set(w.level, floor.above(4), Blocks.OAK_PLANKS);
        assertEquals(FAIL, check(w.level, monster, floor));
        // a creature under the same roof, a monster in a cave below the ground, and one off the island
        assertEquals(DEFAULT, check(w.level, ModEntities.NEWS_COO.get(), floor));
        assertEquals(DEFAULT, check(w.level, monster, floor.below(3)));
        BlockPos far = new BlockPos(d.cx + DawnIsland.REACH + 10, floor.getY(), d.cz);
        set(w.level, far.above(4), Blocks.OAK_PLANKS);
        assertEquals(DEFAULT, check(w.level, monster, far));
        // a roof more than 40 blocks up is open sky
        set(w.level, floor.above(4), Blocks.AIR);
        set(w.level, floor.above(41), Blocks.STONE);
        assertEquals(DEFAULT, check(w.level, monster, floor));
    }
}
