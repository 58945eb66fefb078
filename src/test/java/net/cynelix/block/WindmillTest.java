/*
 * Builds a windmill in the test level before each test and checks how the hub's block entity spins
 * up, coasts and stops. The windmill is a north-facing hub, a base block south of it, a lever
 * beside the base, four arms and four sail wings. Tests toggle the lever and advance ticks, then
 * read the entity's `spinning` and `speed` fields and whether parts are in their hidden state.
 * Every part placement and check goes through `at`, which maps wheel-plane coordinates to world
 * positions.
 */
package net.cynelix.block;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WindmillTest extends Kit {
    BlockPos hub, lever;
    WindmillHubBlockEntity wheel;

    @BeforeEach
    void build() {
        hub = g.offset(0, 8, 4);
        // Flag 3 updates neighbours and sends the change to clients. Facing north puts the wheel
        // in the plane that `at` walks, west and up.
        level.setBlock(hub, ModBlocks.WINDMILL_HUB.get().defaultBlockState().setValue(WindmillHubBlock.FACING, Direction.NORTH), 3);
        // The cast fails setup at once if placing the hub does not create its block entity.
        wheel = (WindmillHubBlockEntity) level.getBlockEntity(hub);
        // As on Dawn Island: the base behind the hub, a lever beside it.
        set(hub.south(), ModBlocks.WINDMILL_BASE.get());
        lever = hub.south().east();
        set(lever, Blocks.LEVER);
        // Four arms of four, each with a 2x3 wing of sails, a quarter turn apart.
        for (int k = 1; k <= 4; k++) {
            // For each k this places one cell on each of the four arms: up, west, down and east of
            // the hub. That is 16 arm blocks in all.
            for (int[] a : new int[][] {{0, k}, {k, 0}, {0, -k}, {-k, 0}}) set(at(a[0], a[1]), ModBlocks.WINDMILL_ARM.get());
        }
        // The first wing is six cells beside the upper arm, with u in -2..-1 and w in 2..4.
        for (int u = -2; u <= -1; u++) for (int w = 2; w <= 4; w++) {
            // The update step maps (x, y) to (y, -x), a quarter turn. For example, (-2, 4) becomes
            // (4, 2), then (2, -4), then (-4, -2). Each wing cell is copied to all four arms,
            // giving 24 sails.
            for (int r = 0, x = u, y = w, t; r < 4; r++, t = x, x = y, y = -t) set(at(x, y), ModBlocks.WINDMILL_SAIL.get());
        }
    }

    /** In the wheel's plane: u toward the hub's counter-clockwise side, w up. */
    private BlockPos at(int u, int w) {
        // Positive u steps west and positive w steps up. So at(-2, 4) is two blocks east of the
        // hub and four above it.
        return hub.relative(Direction.WEST, u).above(w);
    }

    private boolean hidden(int u, int w) {
        return WindmillHubBlock.hidden(level.getBlockState(at(u, w)));
    }

    @Test
    void poweredWindmillTurnsThenCoastsToRest() {
        touch(dev, lever);
        assertTrue(level.getBlockState(hub.south()).getValue(WindmillBaseBlock.POWERED));
        host.tick(1);
        assertTrue(wheel.spinning);
        // The sail at (-2, 4) and its quarter-turn copy at (4, 2) are both checked, so every
        // rotated wing is covered.
        assertTrue(hidden(0, 0) && hidden(0, 4) && hidden(-2, 4) && hidden(4, 2), "hub, arms and sails are hidden");
        // A hidden sail has an empty shape, so it neither collides nor shows an outline while the
        // wheel turns.
        assertTrue(level.getBlockState(at(-2, 4)).getShape(level, at(-2, 4)).isEmpty());
        host.tick(100);
        // After 100 ticks of power, the speed must have settled at 2.0, within 1e-4.
        assertEquals(2.0F, wheel.speed, 1e-4F, "up to top speed");
        touch(dev, lever);
        host.tick(5);
        assertTrue(wheel.spinning, "it coasts after the power goes");
        host.tick(300);
        assertFalse(wheel.spinning || hidden(0, 0) || hidden(0, 4) || hidden(-2, 4) || hidden(4, 2));
    }

    @Test
    void wheelWaitsForAClearSweepAndStopsWhenBroken() {
        set(at(3, 3), Blocks.STONE);
        touch(dev, lever);
        host.tick(25);
        assertFalse(wheel.spinning, "something solid in the sweep");
        level.removeBlock(at(3, 3), false);
        host.tick(20);
        assertTrue(wheel.spinning);
        // (-1, 3) is a sail in the upper wing.
        level.removeBlock(at(-1, 3), false);
        host.tick(10);
        assertFalse(wheel.spinning || hidden(-2, 4), "a part gone stops it at once, power or not");
        host.tick(20);
        assertTrue(wheel.spinning, "the wing that is left still makes a wheel");
        level.removeBlock(hub, false);
        assertFalse(hidden(0, 4) || hidden(-2, 4), "taking the hub away shows the parts again");

        // A hidden part with no hub shows itself on a random tick.
        BlockPos stray = at(8, 8);
        // A sail with SPINNING set is in the hidden state, yet here no hub is around it.
        BlockState hiddenSail = ModBlocks.WINDMILL_SAIL.get().defaultBlockState().setValue(WindmillHubBlock.SPINNING, true);
        level.setBlock(stray, hiddenSail, 3);
        // The random tick is called directly so the test does not wait for one.
        level.getBlockState(stray).randomTick(level, stray, level.random);
        assertFalse(WindmillHubBlock.hidden(level.getBlockState(stray)));
    }
}
