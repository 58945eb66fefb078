/*
 * Covers build protection for claimed ship hulls and wheels, and the alert sent when an enemy
 * boards. Each test starts from the Dock raft with Dev's wheel, adds a second player Bob standing
 * over the water just south of the raft, and records Dev's name in CrewData so refusal messages
 * can show it. breaks() reports whether a destroy left the block neither planks nor a wheel. Tests
 * then change crews, alliances and enmities and the shipProtection game rule to see who may break,
 * build or use blocks.
 */
package net.cynelix.ship;

import static org.junit.jupiter.api.Assertions.*;

import net.cynelix.PlayRig;
import java.util.List;

import net.cynelix.profile.CrewData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Build protection of claimed hulls and wheels, and the enemy-aboard alert. */
class ShipProtectionTest {
    /**
     * The westernmost plank of the raft's middle row.
     */
    static final BlockPos HULL = new BlockPos(0, 80, 0);
    Dock d;
    ServerPlayer bob;
    CrewData crews;

    @BeforeEach
    void dock() {
        d = new Dock().raft();
        bob = d.host.addPlayer("Bob");
        bob.moveTo(0.5, 81, 2.5);
        crews = CrewData.get(d.host.server());
        crews.remember(d.dev.getUUID(), "Dev");
    }

    boolean breaks(ServerPlayer p, BlockPos pos) {
        p.gameMode.destroyBlock(pos);
        // A wheel is checked too, so the same helper serves for the wheel at Dock.WHEEL.
        return !d.level.getBlockState(pos).is(Blocks.OAK_PLANKS) && !(d.level.getBlockState(pos).getBlock() instanceof ShipWheelBlock);
    }

    @Test
    void aStrangerCannotBreakAClaimedHull() {
        assertFalse(breaks(bob, HULL));
        assertEquals(List.of("This ship belongs to Dev"), Dock.told(bob));
        // The owner can break his own hull.
        assertTrue(breaks(d.dev, HULL));
    }

    @Test
    void theCrewAndItsAlliesMayBuildOnTheHull() {
        CrewData.Crew straw = crews.create(d.dev.getUUID(), "Straw Hats");
        CrewData.Crew heart = crews.create(bob.getUUID(), "Heart");
        assertFalse(breaks(bob, HULL));
        // When the owner has a crew, the refusal names the crew instead of the player.
        assertEquals(List.of("This ship belongs to the crew Straw Hats"), Dock.told(bob));
        crews.ally(straw, heart);
        // Members of an allied crew may build.
        assertTrue(breaks(bob, HULL));
        crews.breakAlliance(straw, heart);
        crews.leave(bob.getUUID());
        crews.join(straw, bob.getUUID());
        // A different plank, because HULL was broken above.
        assertTrue(breaks(bob, new BlockPos(1, 80, 0)));
        // The rule off, the hull is anyone's.
        crews.leave(bob.getUUID());
        d.host.run("/gamerule shipProtection false");
        // With the rule off, Bob breaks a plank while in no crew.
        assertTrue(breaks(bob, new BlockPos(2, 80, 0)));
    }

    @Test
    void onlyTheCaptainTakesTheWheelApart() {
        CrewData.Crew crew = crews.create(bob.getUUID(), "Heart");
        crews.join(crew, d.dev.getUUID());
        // Dev placed it, but sails under Bob.
        assertFalse(breaks(d.dev, Dock.WHEEL));
        assertEquals(List.of("Only the captain can do that"), Dock.told(d.dev));
        assertTrue(breaks(bob, Dock.WHEEL));
    }

    @Test
    void buildingAgainstAClaimedHullIsRefused() {
        ItemStack planks = new ItemStack(Blocks.OAK_PLANKS.asItem(), 9);
        d.level.setBlock(new BlockPos(8, 80, 0), Blocks.STONE.defaultBlockState(), 3);
        // Clicking the stone's west face places the planks at x 7, touching the raft's east end.
        Dock.use(bob, planks, new BlockPos(8, 80, 0), Direction.WEST); // lands at x 7, against the hull
        assertTrue(d.level.getBlockState(new BlockPos(7, 80, 0)).is(Blocks.WATER));
        assertEquals(List.of("This ship belongs to Dev"), Dock.told(bob));
        // Using the hull itself, or lighting a fire beside it, is refused too.
        assertEquals(InteractionResult.FAIL, Dock.use(bob, ItemStack.EMPTY, new BlockPos(6, 80, 0), Direction.UP));
        d.level.setBlock(new BlockPos(1, 80, 3), Blocks.STONE.defaultBlockState(), 3);
        // The fire would land at (1, 80, 2), touching the raft's south edge.
        assertEquals(InteractionResult.FAIL,
                Dock.use(bob, new ItemStack(Items.FLINT_AND_STEEL), new BlockPos(1, 80, 3), Direction.NORTH));
    }

    @Test
    void aStoppedServerForgetsItsHulls() {
        assertFalse(breaks(bob, HULL));
        d.host.server().stopServer();
        // A fresh server and raft, with an extra plank at x 7 joined to its east end.
        d = new Dock().raft();
        d.fill(7, 80, 0, 7, 80, 0, Blocks.OAK_PLANKS);
        bob = d.host.addPlayer("Bob");
        assertFalse(breaks(bob, new BlockPos(7, 80, 0)), "the new world's hull is scanned anew");
    }

    @Test
    void explosionsSpareClaimedHullsAndAlwaysWheels() {
        // A power-3 blast just above the plank at (3, 80, 0).
        d.level.explode(null, 3.5, 80.5, 0.5, 3, Level.ExplosionInteraction.BLOCK);
        assertTrue(d.level.getBlockState(new BlockPos(3, 80, 0)).is(Blocks.OAK_PLANKS));
        d.host.run("/gamerule shipProtection false");
        d.level.explode(null, 3.5, 80.5, 0.5, 3, Level.ExplosionInteraction.BLOCK);
        assertFalse(d.level.getBlockState(new BlockPos(3, 80, 0)).is(Blocks.OAK_PLANKS));
        // The wheel survives the second blast even with the rule off.
        assertTrue(d.level.getBlockState(Dock.WHEEL).getBlock() instanceof ShipWheelBlock);
    }

    @Test
    void theCrewIsWarnedWhenAnEnemyBoards() {
        CrewData.Crew straw = crews.create(d.dev.getUUID(), "Straw Hats");
        CrewData.Crew marines = crews.create(bob.getUUID(), "Marines");
        crews.declareEnemy(marines, straw);
        // Bob steps onto the raft.
        bob.moveTo(1.5, 81, 0.5);
        d.host.tick(10);
        assertEquals(List.of("Bob is aboard your ship!"), Dock.told(d.dev));
        // (told() clears the payloads: the next change is sent on its own)
        bob.moveTo(1.5, 81, 8.5);
        d.host.tick(10);
        // Bob leaving is sent to Dev as an Intruders payload with an empty list.
        assertEquals(List.of(new ShipProtection.Intruders(List.of())), PlayRig.sent(d.dev, ShipProtection.Intruders.class));
        // The boarding enemy receives no alert.
        assertTrue(PlayRig.sent(bob, ShipProtection.Intruders.class).isEmpty());
    }
}
