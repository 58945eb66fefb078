package net.cynelix.block;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.cynelix.entity.SeatEntity;
import net.cynelix.profile.ProfileServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class DecorTest extends Kit {
    private BlockState at(BlockPos p) {
        return level.getBlockState(p);
    }

    @Test
    void sittingOnABarStool() {
        BlockPos s = g.offset(1, 0, 1);
        place(dev, stack(ModBlocks.BAR_STOOL_ITEM.get()), s.below(), Direction.UP);
        touch(dev, s);
        SeatEntity seat = assertInstanceOf(SeatEntity.class, dev.getVehicle());
        assertEquals(s.getY() + 13 / 16.0, seat.getY(), 1e-6);
        ServerPlayer ann = host.addPlayer("Ann");
        touch(ann, s);
        assertNull(ann.getVehicle(), "the seat is taken");
        dev.stopRiding();
        host.tick(1);
        assertTrue(seat.isRemoved(), "an empty seat goes away");
        ann.setShiftKeyDown(true);
        touch(ann, s);
        assertNull(ann.getVehicle(), "sneaking players do not sit");
    }

    @Test
    void pennantFacesTheWallAndCyclesItsStyle() {
        BlockPos wall = g.offset(2, 0, 0), p = wall.east();
        set(wall, Blocks.STONE);
        place(dev, stack(ModBlocks.ROYAL_PENNANT_ITEM.get()), wall, Direction.EAST);
        assertEquals(Direction.EAST, at(p).getValue(RoyalPennantBlock.FACING));
        for (int style : new int[] {1, 2, 0}) {
            touch(dev, p);
            assertEquals(style, at(p).getValue(RoyalPennantBlock.STYLE));
        }
    }

    @Test
    void flagWavesWhileItsPoleStands() {
        BlockPos pole = g.offset(2, 0, 0);
        place(dev, stack(ModBlocks.FLAG_POLE_ITEM.get()), pole.below(), Direction.UP);
        place(dev, stack(ModBlocks.FLAG_POLE_ITEM.get()), pole, Direction.UP);
        assertFalse(at(pole).getValue(FlagPoleBlock.TOP), "a piece on top takes the cap");
        assertTrue(at(pole.above()).getValue(FlagPoleBlock.TOP));
        place(dev, stack(ModBlocks.ASL_FLAG_ITEM.get()), pole, Direction.EAST);
        assertTrue(at(pole.east()).getValue(FlagBlock.WAVING));
        assertEquals(Direction.WEST, FlagBlock.hoist(at(pole.east())), "the hoist side holds the pole");
        dev.gameMode.destroyBlock(pole);
        assertFalse(at(pole.east()).getValue(FlagBlock.WAVING));
    }

    @Test
    void tallDoorNeedsRoomOpensAndFallsAsOne() {
        BlockPos d = g.offset(2, 0, 0);
        set(d.above(3), Blocks.STONE);
        place(dev, stack(ModBlocks.TALL_DOOR_ITEMS.get(0).get()), d.below(), Direction.UP);
        assertTrue(at(d).isAir(), "no room for four parts");
        level.removeBlock(d.above(3), false);
        place(dev, stack(ModBlocks.TALL_DOOR_ITEMS.get(0).get()), d.below(), Direction.UP);
        for (int part = 0; part < 4; part++) assertEquals(part, at(d.above(part)).getValue(TallDoorBlock.PART));
        touch(dev, d.above(3));
        for (int part = 0; part < 4; part++) assertTrue(at(d.above(part)).getValue(TallDoorBlock.OPEN));
        dev.gameMode.destroyBlock(d.above(2));
        for (int part = 0; part < 4; part++) assertTrue(at(d.above(part)).isAir());
    }

    @Test
    void bossDoorOpensOnlyForThoseWhoBeatTheBoss() {
        BlockPos d = g.offset(2, 0, 0);
        // As worldgen sets it: four parts, by TallDoorBlock's own properties.
        BlockState door = ModBlocks.ALVIDA_TREASURE_DOOR.get().defaultBlockState();
        for (int part = 0; part < 4; part++) level.setBlock(d.above(part), door.setValue(TallDoorBlock.PART, part), 2);
        touch(dev, d);
        assertEquals(List.of("block.onepiece.boss_door.locked"), told(dev));
        assertFalse(at(d).getValue(TallDoorBlock.OPEN));
        ProfileServer.bossDefeated(dev, "alvida", 0, 0);
        touch(dev, d);
        assertTrue(at(d.above(3)).getValue(TallDoorBlock.OPEN));
    }

    @Test
    void kingdomGateFillsItsRoomWithPartsNobodyCanBreak() {
        BlockPos a = g.offset(4, 0, 0);
        place(dev, stack(ModBlocks.KINGDOM_GATE_ITEM.get()), a.below(), Direction.UP);
        var parts = KingdomGateBlock.parts(a, at(a));
        assertFalse(parts.isEmpty());
        parts.forEach((p, s) -> assertSame(s, at(p)));
        BlockPos part = parts.keySet().iterator().next();
        dev.gameMode.destroyBlock(part);
        dev.gameMode.destroyBlock(a);
        assertTrue(at(part).is(ModBlocks.KINGDOM_GATE_PART.get()) && at(a).is(ModBlocks.KINGDOM_GATE.get()));
    }
}
