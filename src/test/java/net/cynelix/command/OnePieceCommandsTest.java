/*
 * Runs the deck and survey commands on a started host and checks the exact chat lines they return
 * and the blocks the deck places.
 */
package net.cynelix.command;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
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

    @Test
    void deckIsLaidUnderAPlayerInTheAirButNotOverSolidGround() {
        // From y -50.5 the deck is laid one block lower, spanning x -2..2 and z -4..4, which gives
        // 5 x 9 = 45 planks; z 5 stays air.
        dev.teleportTo(0.5, -50.5, 0.5);
        assertEquals(List.of("Laid a 5 x 9 deck (45 planks)."), host.run("/deck"));
        ServerLevel level = dev.serverLevel();
        for (BlockPos p : List.of(new BlockPos(0, -51, 0), new BlockPos(2, -51, 4), new BlockPos(-2, -51, -4))) {
            assertTrue(level.getBlockState(p).is(Blocks.OAK_PLANKS), p.toString());
        }
        assertTrue(level.getBlockState(new BlockPos(0, -51, 5)).isAir());
        assertEquals(-50, dev.getY(), 1e-6, "lifted onto the planks");
        // Over solid ground at -60, the same command in its /onepiece form lays 0 planks.
        dev.teleportTo(5.5, -60, 5.5);
        assertEquals(List.of("Laid a 5 x 9 deck (0 planks)."), host.run("/onepiece deck"));
    }

    @Test
    void surveyCountsLandAboveTheSea() {
        // The 289 samples are 17 by 17 points over the 128-block range.
        assertEquals(List.of("Survey 128 blocks around you (289 samples): 100.0% land, 0.0% ocean. Biome here: minecraft:plains"),
                host.run("/onepiece survey 128"));
    }
}
