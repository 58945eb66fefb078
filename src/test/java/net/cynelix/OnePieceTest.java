/*
 * Drives a running server through OnePieceHost to check several behaviours: command registration
 * on a new dispatcher, the console example run from piped input, current rocks moving players, and
 * the Red Line's clear zone. Each test starts its own host. The example test swaps System.in and
 * System.out and puts them back in a finally block. The rock and clear-zone tests set blocks
 * directly, tick the host and then read the player's position, fall distance or whether a mob was
 * removed.
 */
package net.cynelix;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import example.OnePieceHost;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.cynelix.block.CurrentRockBlock;
import net.cynelix.block.ModBlocks;
import net.cynelix.entity.ModEntities;
import net.cynelix.worldgen.RedLineLayout;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.levelgen.*;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import org.junit.jupiter.api.Test;

class OnePieceTest {

    @Test
    void commandsRegisterOnEveryNewDispatcher() {
        OnePieceHost.start();
        CommandDispatcher<CommandSourceStack> fresh = new CommandDispatcher<>();
        // Posting the event on a brand-new dispatcher shows that registration runs on each event
        // rather than once per process, since all five roots must appear on this fresh tree.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(fresh, Commands.CommandSelection.DEDICATED));
        for (String root : new String[]{"onepiece", "deck", "haki", "fruit", "profile"}) {
            assertNotNull(fresh.getRoot().getChild(root), root);
        }
    }

    @Test
    void theExampleLetsASecondOfGameTimePassAfterEachLine() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Two console lines: the quest is started first, so the teleport in the second line
            // can advance its objective.
            System.setIn(new ByteArrayInputStream("/quest start @s koby\n/onepiece alvidaship\n".getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            OnePieceHost.main(new String[0]);
        } finally {
            // Restoring both streams in finally means that if main throws, later tests do not keep
            // reading from the byte array.
            System.setIn(in);
            System.setOut(out);
        }
        // Decoded with the same charset the PrintStream wrote in.
        String text = printed.toString(StandardCharsets.UTF_8);
        // reaching the deck is checked on a tick: the quest's next objective follows the teleport
        assertTrue(text.substring(text.indexOf("> /onepiece alvidaship")).contains("Objective: Defeat Alvida"), text);
    }

    @Test
    void currentRocksCarryPlayersAlongAndUpTheirSteps() {
        OnePieceHost host = OnePieceHost.start();
        ServerPlayer dev = host.player();
        ServerLevel level = dev.serverLevel();
        // The rock sits at y -61, so a player placed at y -60 stands on its top face; EAST is the
        // push direction the first assertion checks.
        var rock = ModBlocks.CURRENT_ROCK.get().defaultBlockState().setValue(CurrentRockBlock.FACING, Direction.EAST);
        level.setBlock(new BlockPos(0, -61, 0), rock, 3);
        dev.teleportTo(0.5, -60, 0.5);
        // A non-zero fall distance lets the test see the rock reset it to 0.
        dev.fallDistance = 5;
        host.tick(1);
        // After one tick the push may show up only as eastward velocity that has not been applied
        // yet, so either sign passes.
        assertTrue(dev.getX() > 0.5 || dev.getDeltaMovement().x > 0, "pushed east");
        assertEquals(0, dev.fallDistance);

        level.setBlock(new BlockPos(0, -61, 0), rock.setValue(CurrentRockBlock.RISING, true), 3);
        // A rising rock under the player and a plain rock one block east and three blocks up:
        // rising more than half a block from -60 counts as being lifted toward that step.
        level.setBlock(new BlockPos(1, -58, 0), rock, 3);
        dev.teleportTo(0.5, -60, 0.5);
        host.tick(1);
        assertTrue(dev.getY() > -59.5, "lifted toward the next step's surface");
        dev.getAbilities().flying = true;
        dev.teleportTo(0.5, -60, 0.5);
        // Velocity is zeroed so that any change in X could only come from the rock; X must stay at
        // 0.5 within 1e-6.
        dev.setDeltaMovement(0, 0, 0);
        host.tick(1);
        assertEquals(0.5, dev.getX(), 1e-6, "flying players are left alone");
    }

    @Test
    void theRedLinesClearZoneKeepsNaturalSpawnsAndFreeMobsOff() {
        OnePieceHost host = OnePieceHost.startOnePieceWorld();
        ServerLevel level = host.server().overworld();
        RedLineLayout.Wall wall = RedLineLayout.forLevel(level).wallInCell(1, 1);
        // The heightmap's top at the centre of the wall in cell (1,1), so the spawn check happens
        // on the wall's surface.
        BlockPos on = new BlockPos(wall.cx(), level.getHeight(Heightmap.Types.MOTION_BLOCKING, wall.cx(), wall.cz()), wall.cz());
        for (MobSpawnType type : new MobSpawnType[]{MobSpawnType.NATURAL, MobSpawnType.SPAWNER}) {
            var check = NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(ModEntities.BIG_TIGER.get(), level,
                    type, on, RandomSource.create(), true));
            // NATURAL must fail and SPAWNER must not, so the zone blocks only natural spawns;
            // type.name() labels whichever case breaks.
            assertEquals(type == MobSpawnType.NATURAL, check.getResult() == MobSpawnEvent.SpawnPlacementCheck.Result.FAIL, type.name());
        }
        // Four blocks east of the first spot, at that column's own surface height.
        BlockPos besides = new BlockPos(on.getX() + 4, level.getHeight(Heightmap.Types.MOTION_BLOCKING, on.getX() + 4, on.getZ()), on.getZ());
        level.setBlock(on.below(), ModBlocks.CURRENT_ROCK.get().defaultBlockState(), 3);
        level.setBlock(besides.below(), ModBlocks.CURRENT_ROCK.get().defaultBlockState(), 3);
        Mob free = PlayRig.spawn(ModEntities.BIG_TIGER.get(), level, on.getX() + 0.5, on.getY(), on.getZ() + 0.5);
        Mob named = PlayRig.spawn(ModEntities.BIG_TIGER.get(), level, besides.getX() + 0.5, besides.getY(), besides.getZ() + 0.5);
        named.setCustomName(Component.literal("Kept"));
        // Both stand still on a rock of their own: only the name tells them apart.
        free.setNoAi(true);
        named.setNoAi(true);
        // After ten ticks the unnamed tiger must be removed while the named one remains.
        host.tick(10);
        assertTrue(free.isRemoved() && !named.isRemoved());
    }
}
