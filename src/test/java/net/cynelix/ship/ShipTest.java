/*
 * Drives ship behaviour end to end through a shared Dock fixture: each test starts from a freshly
 * built raft with the player dev beside its wheel, and most go through setSail, which uses the
 * wheel and returns the ShipEntity the player then rides. Wheel replies are compared as whole chat
 * lists, so an extra or reworded line fails a test. Steering and current tests call tick()
 * directly on a client-level replica of the ship so that motion can be checked one tick at a time.
 * Deck, hold and anchoring tests stay on the server level and advance it with host ticks.
 */
package net.cynelix.ship;

import static org.junit.jupiter.api.Assertions.*;

import net.cynelix.PlayRig;
import java.util.List;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import net.cynelix.block.CurrentRockBlock;
import net.cynelix.block.ModBlocks;
import net.cynelix.mixin.LivingEntityMixin;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Previewing, setting sail, steering, anchoring, the deck and the hold. */
class ShipTest {
    /**
     * The server-side fixture is rebuilt before every test, but client replicas made in earlier
     * tests are not cleared (see the squid test).
     */
    Dock d;

    @BeforeEach
    void raft() {
        d = new Dock().raft();
    }

    ShipEntity setSail() {
        // Sailing succeeds only when the wheel answers with exactly this one line; the cast that
        // follows relies on the player already riding the new ship.
        assertEquals(List.of("Set sail!"), d.useWheel(d.dev, false));
        return (ShipEntity) d.dev.getVehicle();
    }

    @Test
    void placingTheWheelClaimsTheShipForThePlacer() {
        ShipWheelBlockEntity wheel = (ShipWheelBlockEntity) d.level.getBlockEntity(Dock.WHEEL);
        assertEquals(d.dev.getUUID(), wheel.owner);
        assertEquals("p:" + d.dev.getUUID(), wheel.flag);
        assertEquals(Direction.EAST, d.level.getBlockState(Dock.WHEEL).getValue(ShipWheelBlock.FACING));
    }

    @Test
    void sneakingAtTheWheelTogglesTheShipsOutline() {
        // 22 blocks measuring 7 by 3 by 2 stay within the 32 by 13 by 24 limit, so the first
        // sneak-use reports size and sails and turns the outline on.
        assertEquals(List.of("Ship: 22 blocks, 7 long, 3 wide, 2 high; it fits the Reverse Mountain (at most 32 long, 13 wide, 24 high)",
                "Sails: 0, speed bonus 0", "No sails: the ship still sails, slowly"), d.useWheel(d.dev, true));
        // (told() cleared the payloads too; the outline is resent silently every second)
        d.host.tick(20);
        // After 20 ticks the outline has been sent again, and its block list holds every ship
        // block with the wheel first.
        ShipNetwork.Preview outline = PlayRig.sent(d.dev, ShipNetwork.Preview.class).get(0);
        assertEquals(22, outline.blocks().size());
        assertEquals(Dock.WHEEL, outline.blocks().get(0));
        // A second sneak-use turns it off, and another 20 ticks then send no outline at all.
        assertEquals(List.of("Ship preview off"), d.useWheel(d.dev, true));
        d.host.tick(20);
        assertTrue(PlayRig.sent(d.dev, ShipNetwork.Preview.class).isEmpty());
    }

    @Test
    void aPreviewEndsWhenTheWheelIsGone() {
        d.useWheel(d.dev, true);
        // Removing the wheel while the outline is on sends exactly one Preview with an empty block
        // list, which clears the outline instead of leaving a stale one.
        d.level.removeBlock(Dock.WHEEL, false);
        d.host.tick(20);
        List<ShipNetwork.Preview> sent = PlayRig.sent(d.dev, ShipNetwork.Preview.class);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).blocks().isEmpty());
    }

    @Test
    void usingTheWheelSetsSailWithThePlayerAtTheHelm() {
        ShipEntity ship = setSail();
        // The entity carries the same 22 blocks the preview counted, and ownership passes from the
        // wheel to the ship.
        assertEquals(22, ship.structure().size());
        assertEquals(d.dev.getUUID(), ShipProtection.ownerOf(ship));
        // Below the waterline the hull leaves water behind, above it air.
        assertTrue(d.level.getBlockState(new BlockPos(0, 80, 0)).is(Blocks.WATER));
        // The wheel's own position is emptied, showing that the blocks were lifted into the
        // entity.
        assertTrue(d.level.getBlockState(Dock.WHEEL).isAir());
        assertEquals(ship, d.dev.getVehicle());
    }

    @Test
    void aShipMustFloatAndFitTheReverseMountain() {
        // Clearing the water at y 78 to 80 and relaying the planks at y 80 leaves the hull resting
        // on nothing, so the float check refuses to sail.
        d.fill(-3, 78, -3, 9, 79, 3, Blocks.AIR);
        d.fill(-3, 80, -3, 9, 80, 3, Blocks.AIR);
        d.fill(0, 80, -1, 6, 80, 1, Blocks.OAK_PLANKS);
        assertEquals(List.of("The ship must be afloat to set sail"), d.useWheel(d.dev, false));
        // Water is refilled under a longer area. A plank row from x -26 to -1 then joins the hull
        // at x 0 to 6, giving a length of 33, one over the limit of 32.
        d.fill(-30, 79, -3, 9, 79, 3, Blocks.WATER);
        d.fill(-26, 80, 0, -1, 80, 0, Blocks.OAK_PLANKS);
        assertEquals(List.of("Too big for the Reverse Mountain: 33 long, 3 wide, 2 high (at most 32 long, 13 wide, 24 high)"), d.useWheel(d.dev, false));
        // A refused launch leaves the player on foot and the wheel block in place.
        assertNull(d.dev.getVehicle());
        assertTrue(d.level.getBlockState(Dock.WHEEL).getBlock() instanceof ShipWheelBlock);
    }

    @Test
    void leavingTheHelmDropsAnchorOnTheNearestQuarterTurn() {
        ShipEntity ship = setSail();
        // 80 degrees is nearer 90 than 0, so the hull settles a full quarter turn round.
        ship.setYRot(80);
        d.dev.stopRiding();
        // Dismounting is what triggers anchoring.
        assertEquals(List.of("Anchored: the ship is blocks again"), Dock.told(d.dev));
        assertTrue(ship.isRemoved());
        // A quarter turn clockwise about the helm: the raft now runs north-south, bow to the south.
        assertTrue(d.level.getBlockState(new BlockPos(2, 80, -3)).is(Blocks.OAK_PLANKS));
        assertTrue(d.level.getBlockState(new BlockPos(4, 80, 3)).is(Blocks.OAK_PLANKS));
        assertTrue(d.level.getBlockState(new BlockPos(0, 80, 0)).is(Blocks.WATER));
        assertEquals(Direction.SOUTH, d.level.getBlockState(Dock.WHEEL).getValue(ShipWheelBlock.FACING));
        assertEquals(d.dev.getUUID(), ((ShipWheelBlockEntity) d.level.getBlockEntity(Dock.WHEEL)).owner);
    }

    @Test
    void anchoringIsRefusedWhereTheHullCannotSettle() {
        ShipEntity ship = setSail();
        // Stone where the hull left water blocks settling. One tick later the player is still
        // riding the same ship.
        d.level.setBlock(new BlockPos(0, 80, 0), Blocks.STONE.defaultBlockState(), 3);
        d.dev.stopRiding();
        assertEquals(List.of("Cannot anchor: something is in the way"), Dock.told(d.dev));
        d.host.tick(1);
        assertSame(ship, d.dev.getVehicle());
        // Over a Red Line current there is no anchoring at all.
        d.level.setBlock(new BlockPos(0, 80, 0), Blocks.WATER.defaultBlockState(), 3);
        // With the stone cleared, a current rock ten blocks below the hull refuses anchoring for a
        // different reason, and the ship entity survives.
        d.level.setBlock(new BlockPos(3, 70, 0), ModBlocks.CURRENT_ROCK.get().defaultBlockState(), 3);
        d.dev.stopRiding();
        assertEquals(List.of("Cannot anchor over a current"), Dock.told(d.dev));
        assertFalse(ship.isRemoved());
    }

    @Test
    void theCaptainsKeysSailTheShip() {
        // Steering is checked on the replica, whose controlling passenger is the captain; zza 1
        // holds the forward key.
        ShipEntity ship = Dock.replica(setSail(), d.dev);
        Player captain = (Player) ship.getControllingPassenger();
        captain.zza = 1;
        double x = ship.getX();
        for (int i = 0; i < 60; i++) ship.tick();
        // 60 ticks from rest to the top speed of a ship without sails, 0.15 a tick, bow east.
        assertEquals(x + 0.15 * 61 / 2, ship.getX(), 1e-6);
        x = ship.getX();
        ship.tick();
        // Once at top speed, each tick moves exactly 0.15.
        assertEquals(x + 0.15, ship.getX(), 1e-6);
        // A 7-block hull at full speed turns 3.3 degrees a tick.
        captain.xxa = 1;
        ship.tick();
        // Starting from yaw 0, one tick of sideways input leaves the yaw at -3.3 degrees.
        assertEquals(-3.3, ship.getYRot(), 1e-4);
        // Rock ahead of the bow stops her dead.
        captain.xxa = 0;
        ship.setYRot(0);
        x = ship.getX();
        // The stone sits 3.5 blocks ahead of the entity's x, in the bow's path at yaw 0, and the
        // ship does not move at all on that tick.
        ship.level().setBlock(BlockPos.containing(x + 3.5, 80.5, 0.5), Blocks.STONE.defaultBlockState(), 3);
        ship.tick();
        assertEquals(x, ship.getX(), 1e-9);
    }

    @Test
    void aWalkOnAMovingDeckAnimatesOnlyTheSteps() throws Throwable {
        ShipEntity ship = Dock.replica(setSail(), d.dev);
        // Far from the replicas of other tests, which stay in the client's list of ships.
        ship.moveTo(ship.getX() + 1000, ship.getY(), ship.getZ(), 0, 0);
        LivingEntity squid = EntityType.SQUID.create(ship.level());
        squid.moveTo(ship.getX() - 1.5, 81, 0.5, 0, 0);
        ((ClientLevel) ship.level()).addEntity(squid);
        // The ship makes 0.3 east in a tick; the squid, carried along, takes a 0.1 step north on the deck.
        ship.setOldPosAndRot();
        ship.setPos(ship.getX() + 0.3, ship.getY(), ship.getZ());
        squid.setOldPosAndRot();
        squid.setPos(squid.getX() + 0.3, 81, 0.4);
        float[] passed = new float[1];
        // The stride the game works out from the move, handed to updateWalkAnimation.
        PlayRig.hook(new LivingEntityMixin() {}, "onepiece$deckStride", squid, (float) Math.sqrt(0.3 * 0.3 + 0.1 * 0.1),
                (Operation<Void>) a -> { passed[0] = (float) a[1]; return null; });
        // Only the 0.1 step made relative to the deck is forwarded, so the ship's own motion does
        // not animate the squid's legs.
        assertEquals(0.1f, passed[0], 1e-5f);
    }

    @Test
    void aRedLineCurrentCarriesTheShipWhateverTheHelm() {
        ShipEntity ship = Dock.replica(setSail(), d.dev);
        // A north-facing current rock under the hull overrides the forward input: in one tick x
        // stays fixed, z drops by 0.35, and the yaw turns to -2.5 degrees.
        ship.level().setBlock(new BlockPos(3, 70, 0), ModBlocks.CURRENT_ROCK.get().defaultBlockState()
                .setValue(CurrentRockBlock.FACING, Direction.NORTH), 3);
        ((Player) ship.getControllingPassenger()).zza = 1;
        double x = ship.getX(), z = ship.getZ();
        ship.tick();
        assertEquals(x, ship.getX(), 1e-9);
        assertEquals(z - 0.35, ship.getZ(), 1e-9);
        assertEquals(-2.5, ship.getYRot(), 1e-4);
    }

    @Test
    void theDeckCarriesWhatStandsOnIt() {
        ShipEntity ship = setSail();
        // The item at x 5.5 stands on the deck near the bow and can never be picked up, so it
        // stays in place to be measured.
        ItemEntity crate = new ItemEntity(d.level, 5.5, 81, 0.5, new ItemStack(Items.DIAMOND), 0, 0, 0);
        crate.setNeverPickUp();
        d.level.addFreshEntity(crate);
        ServerPlayer hand = d.host.addPlayer("Deckhand");
        hand.moveTo(0.5, 81, 0.5);
        // Two ticks let the new entity and the deckhand settle before the move is measured.
        d.host.tick(2);
        double x = crate.getX();
        // The captain's client moved her one block east.
        ship.moveTo(ship.getX() + 1, ship.getY(), ship.getZ(), ship.getYRot(), 0);
        // The counter is seeded at 50, so a reset to 0 shows the deckhand counted as being on the
        // ground.
        hand.connection.aboveGroundTickCount = 50;
        d.host.tick(1);
        assertEquals(x + 1, crate.getX(), 1e-6);
        assertEquals(81, crate.getY(), 1e-6);
        // Standing on ship blocks (not in the world) does not count as floating.
        assertEquals(0, hand.connection.aboveGroundTickCount);
    }

    @Test
    void aChestAboardOpensAsTheShipsHold() {
        d.level.setBlock(new BlockPos(1, 81, 0), Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) d.level.getBlockEntity(new BlockPos(1, 81, 0))).setItem(0, new ItemStack(Items.GOLD_INGOT, 5));
        ShipEntity ship = setSail();
        // The payload names the ship by entity id and the chest by a position relative to the
        // ship, not by its world position (1, 81, 0).
        PlayRig.send(d.dev, new ShipNetwork.UseBlock(ship.getId(), new BlockPos(-2, 0, 0)));
        ChestMenu hold = (ChestMenu) d.dev.containerMenu;
        assertEquals(5, hold.getContainer().getItem(0).getCount());
        // Taking 2 of the hold's 5 ingots leaves 3, and anchoring writes that count back into the
        // chest once it is a block again.
        hold.getContainer().removeItem(0, 2);
        d.dev.stopRiding();
        assertEquals(3, ((ChestBlockEntity) d.level.getBlockEntity(new BlockPos(1, 81, 0))).getItem(0).getCount());
    }
}
