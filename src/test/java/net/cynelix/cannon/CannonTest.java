/*
 * Tests the cannon block on a started host with one player: placement facing, manning, firing with
 * ammunition and reload, aim limits, and feeding from a crate. Setup places the cannon at (0, -60,
 * 0) by using its item on the block below, as a player south of it looking north. `fire` sends a
 * `Cannons.Fire` payload for the player and returns the messages the player was told. Shots are
 * counted as `CannonballEntity` instances near the player, and ammunition as cannonball items in
 * the inventory.
 */
package net.cynelix.cannon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.PlayRig;
import net.minecraft.core.*;
import net.minecraft.server.level.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.*;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.*;
import org.junit.jupiter.api.*;

class CannonTest {
    OnePieceHost host;
    ServerPlayer p;
    ServerLevel level;
    BlockPos cannon;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        p = host.player();
        level = p.serverLevel();
        // The player, looking north, places a cannon in front of him: it points north.
        p.moveTo(0.5, -60, 3.5, 180F, 0F);
        cannon = new BlockPos(0, -60, 0);
        use(p, new ItemStack(Cannons.CANNON_ITEM.get()), cannon.below());
    }

    /**
     * The hit lands at the centre of the top face of `on`. Used on `cannon.below()`, the item
     * places the cannon at `cannon`; with an empty hand on `cannon`, the player interacts with it.
     */
    InteractionResult use(ServerPlayer who, ItemStack stack, BlockPos on) {
        who.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return who.gameMode.useItemOn(who, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(on).add(0, 0.5, 0), Direction.UP, on, false));
    }

    List<String> fire() {
        // Earlier messages are cleared first, so the list returned holds only what this shot
        // reported.
        PlayRig.clear(p);
        PlayRig.send(p, new Cannons.Fire());
        return PlayRig.told(p);
    }

    List<CannonballEntity> balls() {
        return level.getEntitiesOfClass(CannonballEntity.class, p.getBoundingBox().inflate(300));
    }

    int ballsHeld() {
        return p.getInventory().countItem(Cannons.CANNONBALL.get());
    }

    @Test
    void gunnerMansThePlacedCannon() {
        assertEquals(Direction.NORTH, level.getBlockState(cannon).getValue(CannonBlock.FACING));
        assertTrue(level.getBlockEntity(cannon) instanceof CannonBlockEntity);
        // A consuming result means the seat took the player. The next line checks `seatedAt` to
        // confirm it.
        assertTrue(use(p, ItemStack.EMPTY, cannon).consumesAction());
        assertEquals(cannon, Cannons.seatedAt(p));
        ServerPlayer other = PlayRig.other(host, "Other");
        assertEquals(InteractionResult.PASS, use(other, ItemStack.EMPTY, cannon), "already manned");

        // Removing the block clears the seat record at once, but the player is only dismounted on
        // the next tick.
        level.removeBlock(cannon, false);
        assertNull(Cannons.seatedAt(p));
        host.tick(1);
        assertFalse(p.isPassenger(), "the seat goes with the cannon");
    }

    @Test
    void firingTakesABallAndReloads() {
        use(p, ItemStack.EMPTY, cannon);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(List.of("No cannonballs"), fire());
        assertTrue(balls().isEmpty());

        p.getInventory().add(new ItemStack(Cannons.CANNONBALL.get(), 2));
        // With two balls, the first shot reports nothing and takes one ball.
        assertTrue(fire().isEmpty());
        assertEquals(1, balls().size());
        assertEquals(1, ballsHeld());
        // The second shot comes in the same tick, inside the reload, so it is refused.
        assertEquals(List.of("Loading: 4.5 s"), fire());
        assertEquals(1, ballsHeld(), "nothing spent while loading");

        // After a full `RELOAD` of ticks the cannon fires again and spends the last ball.
        host.tick(Cannons.RELOAD);
        fire();
        assertEquals(0, ballsHeld());
        host.tick(Cannons.RELOAD);
        p.setGameMode(GameType.CREATIVE);
        assertTrue(fire().isEmpty(), "a creative gunner needs no balls");
    }

    @Test
    void shotsAreAimedWithinTheCarriageArc() {
        use(p, ItemStack.EMPTY, cannon);
        p.setGameMode(GameType.CREATIVE);
        // Looking far to the east and down: the shot leaves 45 degrees east of north, 25 degrees down.
        p.setYRot(-90F);
        p.setXRot(80F);
        fire();
        Vec3 dir = balls().get(0).getDeltaMovement().normalize();
        assertEquals(Vec3.directionFromRotation(25F, 180F + 45F).x, dir.x, 0.05);
        assertEquals(Vec3.directionFromRotation(25F, 180F + 45F).y, dir.y, 0.05);
        assertEquals(Vec3.directionFromRotation(25F, 180F + 45F).z, dir.z, 0.05);
    }

    @Test
    void crateBesideTheCannonFeedsIt() {
        BlockPos at = cannon.east();
        use(p, new ItemStack(Cannons.CANNONBALL_CRATE_ITEM.get()), at.below());
        CannonballCrateBlockEntity crate = (CannonballCrateBlockEntity) level.getBlockEntity(at);
        // The crate refuses items other than cannonballs, here bread.
        assertFalse(crate.canPlaceItem(0, new ItemStack(Items.BREAD)));
        crate.setItem(4, new ItemStack(Cannons.CANNONBALL.get(), 2));
        assertEquals(2, crate.ballsShown(13));

        use(p, ItemStack.EMPTY, cannon);
        // The player holds no balls, so this shot must draw its ball from the crate beside the
        // cannon, leaving one there.
        assertTrue(fire().isEmpty());
        assertEquals(1, crate.ballsShown(13));

        // The gunner gets off first, so the next empty-hand use reaches the crate.
        p.stopRiding();
        use(p, ItemStack.EMPTY, at);
        assertTrue(p.containerMenu instanceof ChestMenu);
        level.removeBlock(at, false);
        List<ItemEntity> dropped = level.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(8));
        // Counts are summed over every dropped item stack within eight blocks. Breaking the crate
        // must drop exactly the one ball left.
        assertEquals(1, dropped.stream().filter(e -> e.getItem().is(Cannons.CANNONBALL.get())).mapToInt(e -> e.getItem().getCount()).sum());
    }
}
