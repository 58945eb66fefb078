/*
 * Checks ships in a world built with the mod's preset: a ship that reaches the Red Line's lip is
 * carried into the Grand Line dimension, and Miss Love Duck's deck holds against a player outside
 * its crew. Each test builds the Dock raft in the overworld and reads the Red Line layout for that
 * level.
 */
package net.cynelix.ship;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.RedLineEvents;
import net.cynelix.worldgen.DawnIsland;
import net.cynelix.worldgen.MissLoveDuck;
import net.cynelix.worldgen.RedLineLayout;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ships in a world made with the mod's preset: the Red Line and Miss Love Duck. */
class RedLineTest {
    Dock d;
    RedLineLayout layout;

    @BeforeEach
    void blues() {
        OnePieceHost host = OnePieceHost.startOnePieceWorld();
        ServerLevel level = host.server().overworld();
        d = new Dock(host, level).raft();
        layout = RedLineLayout.forLevel(level);
    }

    @Test
    void aShipOverTheLipOfTheRedLineFallsIntoTheGrandLine() {
        // The first wheel use sets sail and seats Dev on the ship entity.
        assertEquals(List.of("Set sail!"), d.useWheel(d.dev, false));
        ShipEntity ship = (ShipEntity) d.dev.getVehicle();
        RedLineLayout.Wall wall = layout.wallInCell(1, 1);
        // She has sailed up the canal to the lip: 80 blocks in from the wall's centre line, 100 up.
        ship.moveTo(wall.worldX(0, -80) + 0.5, 101, wall.worldZ(0, -80) + 0.5, 0, 0);
        // One tick is enough for the crossing; the vehicle is read again because the ship in the
        // other level can be a different entity object.
        d.host.tick(1);
        ShipEntity arrived = (ShipEntity) d.dev.getVehicle();
        assertSame(d.host.server().getLevel(RedLineEvents.GRAND_LINE), arrived.level());
        assertEquals(RedLineEvents.ARRIVAL.x, arrived.getX(), 1e-6);
        assertEquals(90, arrived.getYRot(), 1e-4); // bow to +z
    }

    @Test
    void missLoveDuckIsKeptIntact() {
        DawnIsland dawn = DawnIsland.forLevel(d.level);
        BlockPos deck = BlockPos.containing(MissLoveDuck.alvidaSpot(dawn)).below();
        // Planks are placed first so the check does not depend on what generation put at that
        // block.
        d.level.setBlock(deck, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // Dev is not part of Alvida's crew, so the break must be refused and explained.
        d.dev.gameMode.destroyBlock(deck);
        assertTrue(d.level.getBlockState(deck).is(Blocks.OAK_PLANKS));
        assertEquals(List.of("Only its crew may touch this ship"), Dock.told(d.dev));
    }
}
