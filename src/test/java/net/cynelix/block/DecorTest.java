package net.cynelix.block;

import static org.junit.jupiter.api.Assertions.*;

import example.OnePieceHost;
import net.cynelix.entity.SeatEntity;
import net.cynelix.profile.ProfileServer;
import net.cynelix.ship.ShipWood;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DecorTest {
    OnePieceHost host;
    ServerPlayer dev;
    ServerLevel level;
    BlockPos g;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        level = host.server().overworld();
        g = Kit.ground(host);
    }

    @Test
    void sittingOnABarStool() {
        BlockPos s = g.offset(1, 0, 1);
        Kit.place(dev, new ItemStack(ModBlocks.BAR_STOOL_ITEM.get()), s.below(), Direction.UP);
        Kit.place(dev, ItemStack.EMPTY, s, Direction.UP);
        SeatEntity seat = assertInstanceOf(SeatEntity.class, dev.getVehicle());
        assertEquals(s.getY() + 13 / 16.0, seat.getY(), 1e-6);

        ServerPlayer ann = host.addPlayer("Ann");
        Kit.place(ann, ItemStack.EMPTY, s, Direction.UP);
        assertNull(ann.getVehicle(), "the seat is taken");

        dev.stopRiding();
        host.tick(1);
        assertTrue(seat.isRemoved(), "an empty seat goes away");
        ann.setShiftKeyDown(true);
        Kit.place(ann, ItemStack.EMPTY, s, Direction.UP);
        assertNull(ann.getVehicle(), "sneaking players do not sit");
    }

    @Test
    void pennantStyleCyclesOnUse() {
        BlockPos wall = g.offset(2, 0, 0);
        Kit.set(level, wall, Blocks.STONE);
        Kit.place(dev, new ItemStack(ModBlocks.ROYAL_PENNANT_ITEM.get()), wall, Direction.EAST);
        BlockPos p = wall.east();
        assertEquals(Direction.EAST, level.getBlockState(p).getValue(RoyalPennantBlock.FACING), "faces the clicked side");
        for (int style : new int[] {1, 2, 0}) {
            Kit.place(dev, ItemStack.EMPTY, p, Direction.UP);
            assertEquals(style, level.getBlockState(p).getValue(RoyalPennantBlock.STYLE));
        }
    }

    @Test
    void flagWavesWhileItsPoleStands() {
        BlockPos pole = g.offset(2, 0, 0);
        Kit.place(dev, new ItemStack(ModBlocks.FLAG_POLE_ITEM.get()), pole.below(), Direction.UP);
        Kit.place(dev, new ItemStack(ModBlocks.FLAG_POLE_ITEM.get()), pole, Direction.UP);
        assertFalse(level.getBlockState(pole).getValue(FlagPoleBlock.TOP), "a piece on top takes the cap");
        assertTrue(level.getBlockState(pole.above()).getValue(FlagPoleBlock.TOP));

        Kit.place(dev, new ItemStack(ModBlocks.ASL_FLAG_ITEM.get()), pole, Direction.EAST);
        BlockState flag = level.getBlockState(pole.east());
        assertTrue(flag.getValue(FlagBlock.WAVING));
        assertEquals(Direction.WEST, FlagBlock.hoist(flag), "the hoist side holds the pole");

        assertTrue(dev.gameMode.destroyBlock(pole));
        assertFalse(level.getBlockState(pole.east()).getValue(FlagBlock.WAVING));
    }

    @Test
    void tallDoorOpensAndFallsAsOne() {
        BlockPos d = g.offset(2, 0, 0);
        Kit.place(dev, new ItemStack(ModBlocks.TALL_DOOR_ITEMS.get(0).get()), d.below(), Direction.UP);
        for (int part = 0; part < TallDoorBlock.HEIGHT; part++) {
            assertEquals(part, level.getBlockState(d.above(part)).getValue(TallDoorBlock.PART));
        }
        Kit.place(dev, ItemStack.EMPTY, d.above(3), Direction.UP);
        for (int part = 0; part < TallDoorBlock.HEIGHT; part++) {
            assertTrue(level.getBlockState(d.above(part)).getValue(TallDoorBlock.OPEN));
        }
        assertTrue(dev.gameMode.destroyBlock(d.above(2)));
        for (int part = 0; part < TallDoorBlock.HEIGHT; part++) assertTrue(level.getBlockState(d.above(part)).isAir());
    }

    @Test
    void bossDoorOpensOnlyForThoseWhoBeatTheBoss() {
        BlockPos d = g.offset(2, 0, 0);
        // As worldgen sets it: four parts by TallDoorBlock's own properties.
        BlockState door = ModBlocks.ALVIDA_TREASURE_DOOR.get().defaultBlockState().setValue(TallDoorBlock.FACING, Direction.SOUTH);
        for (int part = 0; part < TallDoorBlock.HEIGHT; part++) {
            level.setBlock(d.above(part), door.setValue(TallDoorBlock.PART, part), 2);
        }
        Kit.told(dev);
        Kit.place(dev, ItemStack.EMPTY, d, Direction.UP);
        assertEquals(java.util.List.of("block.onepiece.boss_door.locked"), Kit.told(dev));
        assertFalse(level.getBlockState(d).getValue(TallDoorBlock.OPEN));

        ProfileServer.bossDefeated(dev, "alvida", 0, 0);
        Kit.place(dev, ItemStack.EMPTY, d, Direction.UP);
        assertTrue(level.getBlockState(d.above(3)).getValue(TallDoorBlock.OPEN));
    }

    @Test
    void signBoardHalvesStandAndFallTogether() {
        BlockPos left = g.offset(2, 0, 2);
        Kit.place(dev, new ItemStack(ModBlocks.PARTYS_BAR_SIGN_ITEM.get()), left.below(), Direction.UP);
        BlockState l = level.getBlockState(left);
        BlockPos right = left.relative(l.getValue(SignBoardBlock.FACING).getCounterClockWise());
        assertEquals(SignBoardBlock.Part.RIGHT, level.getBlockState(right).getValue(SignBoardBlock.PART));
        assertTrue(dev.gameMode.destroyBlock(right));
        assertTrue(level.getBlockState(left).isAir());
    }

    @Test
    void kingdomGateFillsItsRoomWithPartsNobodyCanBreak() {
        BlockPos a = g.offset(4, 0, 0);
        Kit.place(dev, new ItemStack(ModBlocks.KINGDOM_GATE_ITEM.get()), a.below(), Direction.UP);
        BlockState anchor = level.getBlockState(a);
        assertTrue(anchor.is(ModBlocks.KINGDOM_GATE.get()));
        var parts = KingdomGateBlock.parts(a, anchor);
        assertFalse(parts.isEmpty());
        parts.forEach((p, s) -> assertSame(s, level.getBlockState(p)));
        BlockPos part = parts.keySet().iterator().next();
        dev.gameMode.destroyBlock(part);
        dev.gameMode.destroyBlock(a);
        assertTrue(level.getBlockState(part).is(ModBlocks.KINGDOM_GATE_PART.get()));
        assertTrue(level.getBlockState(a).is(ModBlocks.KINGDOM_GATE.get()));
    }

    @Test
    void crateOpensTwoRowsAndSpillsWhenBroken() {
        BlockPos c = g.offset(2, 0, 0);
        Kit.place(dev, new ItemStack(ModBlocks.CRATE_ITEM.get()), c.below(), Direction.UP);
        Kit.place(dev, ItemStack.EMPTY, c, Direction.UP);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, dev.containerMenu);
        assertEquals(CrateBlockEntity.SIZE + 36, menu.slots.size());
        menu.getSlot(5).set(new ItemStack(Items.DIAMOND, 4));
        dev.closeContainer();
        assertTrue(dev.gameMode.destroyBlock(c));
        var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(c).inflate(1));
        assertTrue(drops.stream().anyMatch(e -> e.getItem().is(Items.DIAMOND) && e.getItem().getCount() == 4));
    }

    @Test
    void placementRules() {
        // A treasure chest never joins its neighbour.
        BlockPos t = g.offset(2, 0, 0);
        Kit.place(dev, new ItemStack(ModBlocks.TREASURE_CHEST_ITEM.get()), t.below(), Direction.UP);
        Kit.place(dev, new ItemStack(ModBlocks.TREASURE_CHEST_ITEM.get()), t.east().below(), Direction.UP);
        assertEquals(ChestType.SINGLE, level.getBlockState(t).getValue(TreasureChestBlock.TYPE));
        assertEquals(ChestType.SINGLE, level.getBlockState(t.east()).getValue(TreasureChestBlock.TYPE));
        // Current rock runs the way the placer looks, never rising.
        BlockPos r = g.offset(-2, 0, 0);
        Kit.place(dev, new ItemStack(ModBlocks.CURRENT_ROCK_ITEM.get()), r.below(), Direction.UP);
        assertEquals(dev.getDirection(), level.getBlockState(r).getValue(CurrentRockBlock.FACING));
        assertFalse(level.getBlockState(r).getValue(CurrentRockBlock.RISING));
        // A tall door needs room for all four parts.
        BlockPos d = g.offset(0, 0, 3);
        Kit.set(level, d.above(3), Blocks.STONE);
        Kit.place(dev, new ItemStack(ModBlocks.TALL_DOORS.get(ShipWood.OAK).get()), d.below(), Direction.UP);
        assertTrue(level.getBlockState(d).isAir());
    }
}
