package net.cynelix.command;

import static net.cynelix.PlayRig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.RedLineEvents;
import net.cynelix.entity.ChopperEntity;
import net.cynelix.entity.ChopperForm;
import net.cynelix.entity.ModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OnePieceCommandsTest {
    OnePieceHost host;
    ServerPlayer dev;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
    }

    @AfterEach
    void stop() {
        host.server().getPlayerList().removeAll();
    }

    @Test
    void deckIsLaidUnderAPlayerInTheAirButNotOverSolidGround() {
        dev.teleportTo(0.5, -50.5, 0.5);
        assertEquals(List.of("Laid a 5 x 9 deck (45 planks)."), host.run("/deck"));
        ServerLevel level = dev.serverLevel();
        for (BlockPos p : List.of(new BlockPos(0, -51, 0), new BlockPos(2, -51, 4), new BlockPos(-2, -51, -4))) {
            assertTrue(level.getBlockState(p).is(Blocks.OAK_PLANKS), p.toString());
        }
        assertTrue(level.getBlockState(new BlockPos(0, -51, 5)).isAir());
        assertEquals(-50, dev.getY(), 1e-6, "lifted onto the planks");
        dev.teleportTo(5.5, -60, 5.5);
        assertEquals(List.of("Laid a 5 x 9 deck (0 planks)."), host.run("/onepiece deck"));
    }

    @Test
    void laboonIsPutBackAtTwinCapesOnce() {
        ServerLevel grandLine = host.server().getLevel(RedLineEvents.GRAND_LINE);
        assertTrue(host.run("/onepiece laboon").get(0).startsWith("Laboon is at Twin Capes (-25, "));
        host.run("/onepiece laboon");
        var laboons = grandLine.getEntities(ModEntities.LABOON.get(), e -> e.isAlive());
        assertEquals(1, laboons.size());
        assertEquals(130, laboons.get(0).getZ(), 1);
    }

    @Test
    void twinCapesTakesThePlayerIntoTheGrandLine() {
        assertEquals(List.of("Welcome to Twin Capes. Crocus's lighthouse is in front of you."), host.run("/onepiece twincapes"));
        assertSame(RedLineEvents.GRAND_LINE, dev.level().dimension());
        assertEquals(-96.5, dev.getX(), 1e-6);
        assertEquals(3.5, dev.getZ(), 1e-6);
    }

    @Test
    void surveyCountsLandAboveTheSea() {
        assertEquals(List.of("Survey 128 blocks around you (289 samples): 100.0% land, 0.0% ocean. Biome here: minecraft:plains"),
                host.run("/onepiece survey 128"));
    }

    @Test
    void chopperFormIsForcedReleasedOrRefused() {
        ChopperEntity chopper = spawn(ModEntities.CHOPPER.get(), dev.serverLevel(), dev.getX() + 3, dev.getY(), dev.getZ());
        host.run("/onepiece chopper form " + ChopperForm.HORN.id);
        assertEquals(ChopperForm.HORN, chopper.form());
        assertEquals(List.of("Chopper changes forms on his own again."), host.run("/onepiece chopper form random"));
        assertEquals(List.of("Unknown form: reindeer"), host.run("/onepiece chopper form reindeer"));
        chopper.discard();
        assertEquals(List.of("No Chopper within 32 blocks."), host.run("/onepiece chopper form random"));
    }

    @Test
    void islandCommandsNeedAOnePieceWorld() {
        assertEquals(List.of("Red Lines only exist in the overworld of a One Piece world."), host.run("/onepiece redline"));
        assertEquals(List.of("Dawn Island only exists in the overworld of a One Piece world."), host.run("/onepiece dawn gate"));
        assertEquals(List.of("The Miss Love Duck only exists in the overworld of a One Piece world."), host.run("/onepiece alvidaship build"));
        assertEquals(List.of("Shells Town only exists in the overworld of a One Piece world."), host.run("/onepiece shellstown"));
        assertEquals(List.of(), host.run("/onepiece alvidaship clearold"));
    }
}
