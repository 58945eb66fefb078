/*
 * Tests block behaviour on Kit's fresh server: player actions are simulated with place, touch and
 * destroyBlock near the ground point g, and then block-state properties, chat messages, dropped
 * items or menu contents are checked. The cases cover the pennant, the flag on its pole, four-part
 * doors, the kingdom gate, loot-table drops and treasure chests whose loot is rolled per player.
 * The last two tests share tagged(), which loads a loot tag into a new chest at g plus (2,0,0),
 * and open(), which closes any open menu before right-clicking so that a fresh ChestMenu is read
 * each time.
 */
package net.cynelix.block;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.IntStream;

import net.cynelix.cannon.Cannons;
import net.cynelix.item.ModItems;
import net.cynelix.material.Materials;
import net.cynelix.profile.ProfileServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class BlocksTest extends Kit {
    private BlockState at(BlockPos p) {
        return level.getBlockState(p);
    }

    @Test
    void pennantFacesTheWallAndCyclesItsStyle() {
        // A pennant placed on the stone's east face lands in the block east of it.
        BlockPos wall = g.offset(2, 0, 0), p = wall.east();
        set(wall, Blocks.STONE);
        place(dev, stack(ModBlocks.ROYAL_PENNANT_ITEM.get()), wall, Direction.EAST);
        assertEquals(Direction.EAST, at(p).getValue(RoyalPennantBlock.FACING));
        // Each right-click advances the style 0→1→2→0, so three touches bring it back to where it
        // started.
        for (int style : new int[] {1, 2, 0}) {
            touch(dev, p);
            assertEquals(style, at(p).getValue(RoyalPennantBlock.STYLE));
        }
    }

    @Test
    void flagWavesWhileItsPoleStands() {
        BlockPos pole = g.offset(2, 0, 0);
        place(dev, stack(ModBlocks.FLAG_POLE_ITEM.get()), pole.below(), Direction.UP);
        // The first piece goes on top of the block below, at pole; the second goes on top of that,
        // at pole.above(), and takes the TOP cap.
        place(dev, stack(ModBlocks.FLAG_POLE_ITEM.get()), pole, Direction.UP);
        assertFalse(at(pole).getValue(FlagPoleBlock.TOP), "a piece on top takes the cap");
        assertTrue(at(pole.above()).getValue(FlagPoleBlock.TOP));
        // A flag placed on the pole's east face sits at pole.east(), and its hoist side points
        // back west to the pole.
        place(dev, stack(ModBlocks.ASL_FLAG_ITEM.get()), pole, Direction.EAST);
        assertTrue(at(pole.east()).getValue(FlagBlock.WAVING));
        assertEquals(Direction.WEST, FlagBlock.hoist(at(pole.east())), "the hoist side holds the pole");
        dev.gameMode.destroyBlock(pole);
        assertFalse(at(pole.east()).getValue(FlagBlock.WAVING));
    }

    @Test
    void tallDoorOpensAndFallsAsOne() {
        BlockPos d = g.offset(2, 0, 0);
        // Clicking the top of d.below() puts part 0 at d, with parts 1 to 3 stacked above it.
        place(dev, stack(ModBlocks.TALL_DOOR_ITEMS.get(0).get()), d.below(), Direction.UP);
        for (int part = 0; part < 4; part++) assertEquals(part, at(d.above(part)).getValue(TallDoorBlock.PART));
        // Touching the top part opens all four; breaking part 2 below removes all four.
        touch(dev, d.above(3));
        for (int part = 0; part < 4; part++) assertTrue(at(d.above(part)).getValue(TallDoorBlock.OPEN));
        dev.gameMode.destroyBlock(d.above(2));
        for (int part = 0; part < 4; part++) assertTrue(at(d.above(part)).isAir());
        // Two blocks under the top of the world a whole door does not fit, so none is placed.
        BlockPos top = new BlockPos(d.getX(), level.getMaxBuildHeight() - 2, d.getZ());
        set(top.below(), Blocks.STONE);
        place(dev, stack(ModBlocks.TALL_DOOR_ITEMS.get(0).get()), top.below(), Direction.UP);
        assertTrue(at(top).isAir() && at(top.above()).isAir());
    }

    @Test
    void bossDoorOpensOnlyForThoseWhoBeatTheBoss() {
        BlockPos d = g.offset(2, 0, 0);
        // As worldgen sets it: four parts, by TallDoorBlock's own properties.
        BlockState door = ModBlocks.ALVIDA_TREASURE_DOOR.get().defaultBlockState();
        // Flag 2 only sends the change to clients, without the neighbour updates that UPDATE_ALL
        // would cause.
        for (int part = 0; part < 4; part++) level.setBlock(d.above(part), door.setValue(TallDoorBlock.PART, part), 2);
        touch(dev, d);
        // told() also clears the sent packets, so the later checks see only newer messages.
        assertEquals(List.of("Locked until the boss is beaten"), told(dev));
        assertFalse(at(d).getValue(TallDoorBlock.OPEN));
        ProfileServer.bossDefeated(dev, "alvida", 0, 0);
        touch(dev, d);
        // Once the profile records Alvida as beaten, the same touch opens the door, and the top
        // part shows that the whole door opened.
        assertTrue(at(d.above(3)).getValue(TallDoorBlock.OPEN));
    }

    @Test
    void kingdomGateFillsItsRoomWithPartsNobodyCanBreak() {
        BlockPos a = g.offset(4, 0, 0);
        place(dev, stack(ModBlocks.KINGDOM_GATE_ITEM.get()), a.below(), Direction.UP);
        // Maps each part position to its expected state; assertSame works because block states are
        // shared instances.
        var parts = KingdomGateBlock.parts(a, at(a));
        assertFalse(parts.isEmpty());
        parts.forEach((p, s) -> assertSame(s, at(p)));
        BlockPos part = parts.keySet().iterator().next();
        // Breaking either a part or the gate itself leaves both in place.
        dev.gameMode.destroyBlock(part);
        dev.gameMode.destroyBlock(a);
        assertTrue(at(part).is(ModBlocks.KINGDOM_GATE_PART.get()) && at(a).is(ModBlocks.KINGDOM_GATE.get()));
    }

    /** The items lying within a block of pos. */
    private List<ItemStack> dropsAt(BlockPos pos) {
        // inflate(1) grows the box by one block on every side, giving a 3×3×3 region around pos.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream().map(ItemEntity::getItem).toList();
    }

    @Test
    void brokenBlocksDropWhatTheirLootTablesGive() {
        BlockPos pouch = g.offset(3, 0, 0), cannon = g.offset(-3, 0, 0), ore = g.offset(0, 0, 3);
        set(pouch, ModBlocks.MONEY_POUCH.get());
        set(cannon, Cannons.CANNON.get());
        set(ore, Materials.SEASTONE_ORE.get());
        dev.gameMode.destroyBlock(pouch);
        // A level break with drops enabled, not a player break, still drops the cannon item.
        level.destroyBlock(cannon, true);
        dev.gameMode.destroyBlock(ore);
        assertTrue(dropsAt(pouch).stream().anyMatch(s -> s.is(ModBlocks.MONEY_POUCH_ITEM.get())), "broken by a player");
        assertTrue(dropsAt(cannon).stream().anyMatch(s -> s.is(Cannons.CANNON_ITEM.get())), "destroyed with drops");
        assertTrue(at(ore).isAir() && dropsAt(ore).isEmpty(), "an ore broken by hand drops nothing");
    }

    /** The treasure chest as Miss Love Duck's hold sets it, tagged with the shipped pirate table. */
    private BlockPos tagged() {
        BlockPos c = g.offset(2, 0, 0);
        var tag = LootChests.tag("pirate");
        tag.putString("id", "onepiece:treasure_chest");
        set(c, ModBlocks.TREASURE_CHEST.get());
        // Loading the tag gives the new chest's block entity the loot-table reference; the id is
        // added to match the saved form.
        level.getBlockEntity(c).loadWithComponents(tag, level.registryAccess());
        return c;
    }

    /** Opens the chest as the player; the menu's 27 chest slots. */
    private List<ItemStack> open(ServerPlayer p, BlockPos c) {
        // Closing first makes the touch open a new menu instead of reading a stale one.
        p.closeContainer();
        touch(p, c);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, p.containerMenu);
        // Copies, so moving items out later does not change the captured list.
        return IntStream.range(0, 27).mapToObj(i -> menu.getSlot(i).getItem().copy()).toList();
    }

    /** The stacks the pirate table gives (four to eight rolls of coins, gold, iron and diamonds). */
    private static long pirateLoot(List<ItemStack> slots) {
        // Counts stacks, not items.
        return slots.stream().filter(s -> s.is(ModItems.BERRY_COIN.get()) || s.is(ModItems.BERRY_DOLLAR.get())
                || s.is(Items.GOLD_INGOT) || s.is(Items.IRON_INGOT) || s.is(Items.DIAMOND)).count();
    }

    @Test
    void eachPlayerLootsTheirOwnRollOfATaggedChest() {
        BlockPos c = tagged();
        List<ItemStack> first = open(dev, c);
        assertTrue(pirateLoot(first) >= 4, "rolled from the pirate table on the first open");
        // The first slot holding a pirate-table stack; quickMoveStack moves it into the player's
        // inventory.
        int slot = IntStream.range(0, 27).filter(i -> pirateLoot(List.of(first.get(i))) == 1).findFirst().orElseThrow();
        dev.containerMenu.quickMoveStack(dev, slot);
        List<ItemStack> again = open(dev, c);
        assertTrue(again.get(slot).isEmpty(), "what was taken stays taken");
        // Exactly one stack fewer shows that the player's copy persisted and was not rolled again.
        assertEquals(pirateLoot(first) - 1, pirateLoot(again), "and nothing is rolled anew");
        // The block entity's own inventory stays empty, because the loot lives in per-player
        // copies.
        assertTrue(((ChestBlockEntity) level.getBlockEntity(c)).isEmpty(), "the chest's own slots are untouched");
        ServerPlayer ann = host.addPlayer("Ann");
        assertTrue(pirateLoot(open(ann, c)) >= 4, "another player gets a roll of their own");
    }

    @Test
    void breakingForgetsTheCopiesAndSneakingOrABlockedLidSkipsThem() {
        BlockPos c = tagged();
        open(dev, c);
        // Empties all 27 slots before the chest is broken; tagged() then places a new chest in the
        // same spot.
        for (int i = 0; i < 27; i++) dev.containerMenu.quickMoveStack(dev, i);
        dev.closeContainer();
        dev.gameMode.destroyBlock(c);
        tagged();
        assertTrue(pirateLoot(open(dev, c)) >= 4, "a new chest in the same spot rolls afresh");
        dev.closeContainer();
        dev.setShiftKeyDown(true);
        // A sneaking right-click with paper opens no menu, so the player's menu stays the
        // inventory menu.
        place(dev, stack(Items.PAPER), c, Direction.UP);
        assertSame(dev.inventoryMenu, dev.containerMenu);
        dev.setShiftKeyDown(false);
        set(c.above(), Blocks.STONE);
        // Stone on top of the lid also keeps the chest from opening.
        touch(dev, c);
        assertSame(dev.inventoryMenu, dev.containerMenu);
    }
}
