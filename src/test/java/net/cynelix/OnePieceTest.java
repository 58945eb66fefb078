package net.cynelix;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import example.OnePieceHost;
import net.cynelix.block.CurrentRockBlock;
import net.cynelix.block.ModBlocks;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.Test;

class OnePieceTest {

    @Test
    void commandsRegisterOnEveryNewDispatcher() {
        OnePieceHost.start();
        CommandDispatcher<CommandSourceStack> fresh = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(fresh, Commands.CommandSelection.DEDICATED));
        for (String root : new String[]{"onepiece", "deck", "haki", "fruit", "profile"}) {
            assertNotNull(fresh.getRoot().getChild(root), root);
        }
    }

    @Test
    void currentRocksCarryPlayersAlongAndUpTheirSteps() {
        OnePieceHost host = OnePieceHost.start();
        ServerPlayer dev = host.player();
        ServerLevel level = dev.serverLevel();
        var rock = ModBlocks.CURRENT_ROCK.get().defaultBlockState().setValue(CurrentRockBlock.FACING, Direction.EAST);
        level.setBlock(new BlockPos(0, -61, 0), rock, 3);
        dev.teleportTo(0.5, -60, 0.5);
        dev.fallDistance = 5;
        host.tick(1);
        assertTrue(dev.getX() > 0.5 || dev.getDeltaMovement().x > 0, "pushed east");
        assertEquals(0, dev.fallDistance);

        level.setBlock(new BlockPos(0, -61, 0), rock.setValue(CurrentRockBlock.RISING, true), 3);
        level.setBlock(new BlockPos(1, -58, 0), rock, 3);
        dev.teleportTo(0.5, -60, 0.5);
        host.tick(1);
        assertTrue(dev.getY() > -59.5, "lifted toward the next step's surface");
        dev.getAbilities().flying = true;
        dev.teleportTo(0.5, -60, 0.5);
        dev.setDeltaMovement(0, 0, 0);
        host.tick(1);
        assertEquals(0.5, dev.getX(), 1e-6, "flying players are left alone");
        host.server().getPlayerList().removeAll();
    }
}
