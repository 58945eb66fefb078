/*
 * Exercises sail blocks, sail posts, crow's nests and the flag bench in the Dock rig's plain
 * world, where Dev stands but no raft is built. Sheet tests lay cloth in the z = 0 plane with
 * posts beside its corners, tick a few times so each cloth's FORMED state and flag are set, then
 * change the layout and tick again. Placement tests go through Dock.use so items act as on a
 * right-click. The mast test checks fall distance and the flight counter after one tick beside a
 * pole.
 */
package net.cynelix.ship;

import static org.junit.jupiter.api.Assertions.*;

import net.cynelix.PlayRig;
import java.util.List;

import net.cynelix.profile.CrewServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sails, posts, crow's nests and the flag bench. */
class RiggingTest {
    Dock d;

    @BeforeEach
    void dock() {
        d = new Dock();
    }

    BlockState post() {
        // The default oak post serves as every corner post.
        return ModShips.SAIL_POSTS.get(ShipWood.OAK).get().defaultBlockState();
    }

    /** A sheet of north-facing sail, x 1..w, y 81..80+h at z 0. */
    void sheet(int w, int h) {
        // For example, sheet(3, 3) fills x 1 to 3 and y 81 to 83, nine cloth blocks.
        for (int x = 1; x <= w; x++)
            for (int y = 81; y <= 80 + h; y++)
                d.level.setBlock(new BlockPos(x, y, 0), ModShips.SAIL.get().defaultBlockState(), 3);
    }

    boolean formed(int x, int y) {
        return d.level.getBlockState(new BlockPos(x, y, 0)).getValue(SailBlock.FORMED);
    }

    String flag(int x, int y) {
        // Empty until a wheel's flag reaches the sheet, then "p:" followed by the wheel owner's
        // UUID.
        return ((SailBlockEntity) d.level.getBlockEntity(new BlockPos(x, y, 0))).flag;
    }

    @Test
    void aSheetLashedBetweenPostsIsRiggedAndFliesTheWheelsFlag() {
        d.level.setBlock(new BlockPos(4, 79, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // The wheel sits on a plank two blocks under the post at (4, 81, 0).
        Dock.use(d.dev, new ItemStack(ModShips.SHIP_WHEEL_ITEM.get()), new BlockPos(4, 79, 0), Direction.UP);
        // Posts beside the top-left and bottom-right corners, diagonally opposite.
        d.level.setBlock(new BlockPos(0, 83, 0), post(), 3);
        d.level.setBlock(new BlockPos(4, 81, 0), post(), 3);
        sheet(3, 3);
        // Three ticks let the sail logic update every cloth block of the sheet.
        d.host.tick(3);
        assertTrue(formed(1, 81) && formed(3, 83));
        assertEquals("p:" + d.dev.getUUID(), flag(2, 82));
        // A hole in the cloth: the sheet loses its rigging.
        d.level.removeBlock(new BlockPos(2, 82, 0), false);
        d.host.tick(3);
        assertFalse(formed(1, 81) || formed(3, 83));
    }

    @Test
    void aSheetIsRiggedOnlyWholeAndHeldAtOppositeCorners() {
        // Both posts are beside the bottom row, so the sheet must stay unrigged.
        d.level.setBlock(new BlockPos(0, 81, 0), post(), 3);
        d.level.setBlock(new BlockPos(4, 81, 0), post(), 3);
        sheet(3, 3);
        d.host.tick(3);
        assertFalse(formed(2, 82), "both posts on the bottom edge");
        d.level.removeBlock(new BlockPos(4, 81, 0), false);
        // Raising the east post to y 83 puts the two posts diagonally opposite.
        d.level.setBlock(new BlockPos(4, 83, 0), post(), 3);
        d.host.tick(3);
        assertTrue(formed(2, 82));
        // Stone at z 1 rests against the middle cloth from the south.
        d.level.setBlock(new BlockPos(2, 82, 1), Blocks.STONE.defaultBlockState(), 3);
        d.host.tick(3);
        assertFalse(formed(2, 82), "something solid touching the cloth");
        // A second sheet formed beside it later would crowd it: a formed sheet stays, the new one waits.
        d.level.removeBlock(new BlockPos(2, 82, 1), false);
        d.host.tick(3);
        // A second 3 x 3 sheet at x 6 to 8, held at diagonal corners by its own posts.
        d.level.setBlock(new BlockPos(5, 81, 0), post(), 3);
        d.level.setBlock(new BlockPos(9, 83, 0), post(), 3);
        for (int x = 6; x <= 8; x++)
            for (int y = 81; y <= 83; y++)
                d.level.setBlock(new BlockPos(x, y, 0), ModShips.SAIL.get().defaultBlockState(), 3);
        d.host.tick(3);
        assertTrue(formed(2, 82));
        assertFalse(formed(7, 82));
    }

    @Test
    void placingAWheelFliesItsFlagOnTheSailsAlreadyRigged() {
        d.level.setBlock(new BlockPos(0, 83, 0), post(), 3);
        d.level.setBlock(new BlockPos(4, 81, 0), post(), 3);
        sheet(3, 3);
        d.host.tick(3);
        // With no wheel placed yet, the flag stays empty even though the sheet is rigged.
        assertEquals("", flag(2, 82));
        d.level.setBlock(new BlockPos(4, 79, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        Dock.use(d.dev, new ItemStack(ModShips.SHIP_WHEEL_ITEM.get()), new BlockPos(4, 79, 0), Direction.UP);
        // The flag reaches the corner cloth at (1, 83, 0) without any further tick.
        assertEquals("p:" + d.dev.getUUID(), flag(1, 83));
    }

    @Test
    void clickingASailsFaceExtendsTheSheetTowardTheNearerEdge() {
        d.level.setBlock(new BlockPos(2, 81, 0), ModShips.SAIL.get().defaultBlockState(), 3);
        // The north face, hit near its east edge: the new cloth goes east, in the same plane.
        ItemStack cloth = new ItemStack(ModShips.SAIL_ITEM.get());
        // x 2.9 lies 0.4 east of the block's centre, so the east edge is nearer; z 0.0 is the
        // block's north face.
        d.dev.gameMode.useItemOn(d.dev, d.level, cloth, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(2.9, 81.5, 0.0), Direction.NORTH, new BlockPos(2, 81, 0), false));
        assertTrue(d.level.getBlockState(new BlockPos(3, 81, 0)).getBlock() instanceof SailBlock);
        // Nothing is put in front of the clicked face.
        assertTrue(d.level.getBlockState(new BlockPos(2, 81, -1)).isAir());
    }

    @Test
    void postsOpenArmsTowardJoiningPosts() {
        d.level.setBlock(new BlockPos(10, 80, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        ItemStack posts = new ItemStack(ModShips.SAIL_POSTS.get(ShipWood.OAK).get(), 2);
        // The first post, placed on top of a plank, stands upright at (10, 81, 0).
        Dock.use(d.dev, posts, new BlockPos(10, 80, 0), Direction.UP);
        // The second, placed on the mast's east face, lands at (11, 81, 0) lying along x.
        Dock.use(d.dev, posts, new BlockPos(10, 81, 0), Direction.EAST);
        BlockState mast = d.level.getBlockState(new BlockPos(10, 81, 0));
        BlockState yard = d.level.getBlockState(new BlockPos(11, 81, 0));
        assertEquals(Direction.Axis.Y, mast.getValue(RotatedPillarBlock.AXIS));
        assertEquals(Direction.Axis.X, yard.getValue(RotatedPillarBlock.AXIS));
        assertTrue(mast.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(Direction.EAST)));
        // No arm along a post's own axis.
        assertFalse(yard.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(Direction.WEST)));
    }

    @Test
    void aPlayerAgainstAMastClimbsWithoutFalling() {
        d.level.setBlock(new BlockPos(30, 81, 0), post(), 3);
        // x 29.995 is just west of block 30.
        d.dev.moveTo(29.995, 81, 0.5); // just outside the mast's block, a hand on the pole
        d.dev.fallDistance = 5;
        // Nonzero fall distance and flight counter, which one tick next to the mast must reset.
        d.dev.connection.aboveGroundTickCount = 50;
        d.host.tick(1);
        assertEquals(0, d.dev.fallDistance);
        assertEquals(0, d.dev.connection.aboveGroundTickCount);
    }

    @Test
    void aCrowsNestIsLaidAsAPlatformAndFallsAsOne() {
        d.level.setBlock(new BlockPos(20, 80, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // The first oak crow's nest, placed on a plank at (20, 80, 0), lays a 3 x 3 platform at y
        // 81, x 19 to 21 and z -1 to 1.
        Dock.use(d.dev, new ItemStack(ModShips.CROWS_NESTS.get(ShipWood.OAK).get(0).get()), new BlockPos(20, 80, 0), Direction.UP);
        BlockState hatch = d.level.getBlockState(new BlockPos(19, 81, 0));
        BlockState corner = d.level.getBlockState(new BlockPos(21, 81, 1));
        assertTrue(hatch.getValue(CrowsNestPartBlock.HOLE));
        // The hatch sits on the west edge and faces west.
        assertEquals(Direction.WEST, hatch.getValue(CrowsNestPartBlock.FACING));
        assertTrue(corner.getValue(CrowsNestPartBlock.EAST) && corner.getValue(CrowsNestPartBlock.SOUTH));
        assertFalse(corner.getValue(CrowsNestPartBlock.WEST) || corner.getValue(CrowsNestPartBlock.HOLE));
        // Breaking one corner must clear all nine platform blocks.
        d.dev.gameMode.destroyBlock(new BlockPos(21, 81, 1));
        for (BlockPos p : BlockPos.betweenClosed(19, 81, -1, 21, 81, 1)) assertTrue(d.level.getBlockState(p).isAir(), p.toString());
    }

    @Test
    void theFlagBenchOpensTheFlagEditor() {
        d.level.setBlock(new BlockPos(5, 81, 5), ModShips.FLAG_BENCH.get().defaultBlockState(), 3);
        Dock.use(d.dev, ItemStack.EMPTY, new BlockPos(5, 81, 5), Direction.UP);
        List<CrewServer.OpenFlag> open = PlayRig.sent(d.dev, CrewServer.OpenFlag.class);
        assertEquals(1, open.size());
        // The editor opens in paint mode, with an empty owner string.
        assertTrue(open.get(0).paint());
        assertEquals("", open.get(0).owner());
    }
}
