package net.cynelix.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.RedLineEvents;
import net.cynelix.entity.CharacterEntity;
import net.cynelix.entity.LaboonEntity;
import net.cynelix.quest.StoryCharacter;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The /onepiece teleports and builds that rest on the world layout. */
class WorldgenCommandsTest {

    private static void assertAt(ServerPlayer p, ServerLevel level, double x, double y, double z) {
        assertEquals(level, p.serverLevel());
        assertEquals(x, p.getX(), 1e-6);
        assertEquals(y, p.getY(), 1e-6);
        assertEquals(z, p.getZ(), 1e-6);
    }

    @Test
    void dawnTeleportsToEachLandmarkOnTheGround() {
        BluesWorld w = new BluesWorld();
        DawnIsland d = w.dawn();
        List<String> told = w.host.run("/onepiece dawn");
        assertEquals(List.of("Welcome to Foosha Village, Dawn Island (island centre " + d.cx + ", " + d.cz + ")"), told);
        BlockPos foosha = d.at(-227, d.groundY(-227, 41) + 1, 41);
        assertAt(w.host.player(), w.level, foosha.getX() + 0.5, foosha.getY() + 0.1, foosha.getZ() + 0.5);

        w.host.run("/onepiece dawn gate");
        BlockPos gate = d.at(DawnIsland.GATE_X - 18, d.groundY(DawnIsland.GATE_X - 18, 28) + 1, 28);
        assertAt(w.host.player(), w.level, gate.getX() + 0.5, gate.getY() + 0.1, gate.getZ() + 0.5);
        assertEquals(90f, w.host.player().getYRot(), 1e-6);

        assertTrue(w.host.run("/onepiece dawn palace").get(0).startsWith("Welcome to the Royal Palace"));
        BlockPos palace = d.at(470, d.groundY(470, -67) + 1, -67);
        assertAt(w.host.player(), w.level, palace.getX() + 0.5, palace.getY() + 0.1, palace.getZ() + 0.5);
    }

    @Test
    void layoutCommandsRefuseWorldsWithoutTheBlues() {
        OnePieceHost host = OnePieceHost.start();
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
        assertEquals(new Vec3(o.getX() + 0.5, 0, o.getZ() + 4.5), w.host.player().position().multiply(1, 0, 1));
        assertTrue(MissLoveDuck.bounds(d).contains(w.host.player().position()));
        assertTrue(w.level.getBlockState(o.offset(0, MissLoveDuck.DECK, 4)).is(Blocks.OAK_PLANKS));
        // a second build replaces the unowned Koby instead of adding another
        w.host.run("/onepiece alvidaship build");
        AABB around = MissLoveDuck.bounds(d).inflate(20);
        List<CharacterEntity> kobys = w.level.getEntitiesOfClass(CharacterEntity.class, around,
                c -> c.character().equals(StoryCharacter.KOBY.id()));
        assertEquals(1, kobys.size());
        BlockPos k = MissLoveDuck.kobySpot(d);
        assertEquals(new Vec3(k.getX() + 0.5, k.getY(), k.getZ() + 0.5), kobys.get(0).position());
    }

    @Test
    void alvidaShipClearOldResetsTheOldCopyToSea() {
        BluesWorld w = new BluesWorld();
        BlockPos old = w.dawn().at(-430, MissLoveDuck.WATER_Y, 40);
        w.level.setBlock(old, Blocks.CHERRY_PLANKS.defaultBlockState(), 3);
        w.level.setBlock(old.above(3), Blocks.CHERRY_PLANKS.defaultBlockState(), 3);
        w.level.setBlock(old.below(2), Blocks.SAND.defaultBlockState(), 3);
        assertEquals(List.of("Cleared the old test copy of the Miss Love Duck off Foosha (2 blocks)"),
                w.host.run("/onepiece alvidaship clearold"));
        assertTrue(w.level.getBlockState(old).is(Blocks.WATER));
        assertTrue(w.level.getBlockState(old.above(3)).isAir());
        assertTrue(w.level.getBlockState(old.below(2)).is(Blocks.SAND));
    }

    @Test
    void shellsTownTeleportsToTheMainStreetAboveTheSea() {
        BluesWorld w = new BluesWorld();
        ShellsTown s = ShellsTown.forLevel(w.level);
        List<String> told = w.host.run("/onepiece shellstown");
        BlockPos at = s.at(40, 65, 176);
        assertEquals(List.of("Shells Town (" + at.getX() + ", " + at.getZ() + "): the Marine 153rd Branch is up the main street."), told);
        // nothing stands there yet, so the player is kept one above the sea
        assertAt(w.host.player(), w.level, at.getX() + 0.5, 64.1, at.getZ() + 0.5);
    }

    @Test
    void redlineTeleportsToTheNearestWallsCanalMouth() {
        BluesWorld w = new BluesWorld();
        RedLineLayout layout = RedLineLayout.forLevel(w.level);
        RedLineLayout.Wall best = null;
        for (int cx = -4; cx <= 4; cx++)
            for (int cz = -4; cz <= 4; cz++) {
                RedLineLayout.Wall wall = layout.wallInCell(cx, cz);
                if (wall != null && (best == null || Math.hypot(wall.cx(), wall.cz()) < Math.hypot(best.cx(), best.cz()))) best = wall;
            }
        assertNotNull(best);
        List<String> told = w.host.run("/onepiece redline");
        assertTrue(told.get(0).startsWith("Red Line centred at " + best.cx() + ", " + best.cz() + " ("), told.toString());
        int u = RedLineLayout.ENTRY.u0() + 25;
        assertAt(w.host.player(), w.level, best.worldX(0, u) + 0.5, 63, best.worldZ(0, u) + 0.5);
        // the mouth is outside the footprint, facing up the entry into the wall
        assertEquals(best.flow(RedLineLayout.ENTRY).toYRot(), w.host.player().getYRot(), 1e-6);
        assertTrue(!best.inFootprint(w.host.player().getBlockX(), w.host.player().getBlockZ(), 0));
    }

    @Test
    void laboonAndTwinCapesUseTheGrandLine() {
        OnePieceHost host = OnePieceHost.start();
        ServerLevel grandLine = host.server().getLevel(RedLineEvents.GRAND_LINE);
        assertEquals(List.of("Laboon is at Twin Capes (-25, " + String.format("%.0f", LaboonEntity.HOME_Y) + ", 130), facing the Red Line."),
                host.run("/onepiece laboon"));
        host.run("/onepiece laboon");
        List<LaboonEntity> whales = grandLine.getEntitiesOfClass(LaboonEntity.class, new AABB(-200, -64, -200, 200, 320, 300));
        assertEquals(1, whales.size());
        assertEquals(new Vec3(-25, LaboonEntity.HOME_Y, 130), whales.get(0).position());

        grandLine.setBlock(new BlockPos(-97, 108, 3), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(List.of("Welcome to Twin Capes. Crocus's lighthouse is in front of you."), host.run("/onepiece twincapes"));
        assertAt(host.player(), grandLine, -96.5, 109.1, 3.5);
    }
}
