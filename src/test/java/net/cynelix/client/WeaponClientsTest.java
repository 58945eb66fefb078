package net.cynelix.client;

import static org.junit.jupiter.api.Assertions.*;

import net.cynelix.cannon.Cannons;
import net.cynelix.cannon.GunnerSeatEntity;
import net.cynelix.item.FlintlockItem;
import net.cynelix.item.ModItems;
import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WeaponClientsTest {
    ClientRig c;

    @BeforeEach
    void join() {
        c = new ClientRig();
    }

    private boolean attackCancelled() {
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, c.mc.options.keyAttack,
                InteractionHand.MAIN_HAND)).isCanceled();
    }

    @Test
    void flintlockFiresOnAttackUnlessCoolingDownAndTightensTheViewWhileAiming() {
        assertFalse(attackCancelled());
        c.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FLINTLOCK.get()));
        assertTrue(attackCancelled(), "no vanilla hit with the gun in hand");
        c.press(c.mc.options.keyAttack);
        c.press(c.mc.options.keyAttack);
        c.tick();
        assertEquals(1, c.sent(FlintlockItem.Fire.class).size(), "clicks in one tick make one shot");
        assertEquals(-2.5f, c.player.getXRot(), 1e-6f);
        c.player.getCooldowns().addCooldown(ModItems.FLINTLOCK.get(), 40);
        c.press(c.mc.options.keyAttack);
        c.tick();
        assertEquals(1, c.sent(FlintlockItem.Fire.class).size());

        c.player.startUsingItem(InteractionHand.MAIN_HAND);
        var fov = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(c.player, 1.0f));
        assertEquals(0.45f, fov.getNewFovModifier(), 1e-6f);
    }

    @Test
    void mannedCannonLocksFirstPersonAndFiresOnAttack() {
        BlockPos pos = c.player.blockPosition().offset(2, 0, 0);
        c.level.setBlock(pos, Cannons.CANNON.get().defaultBlockState(), 3);
        GunnerSeatEntity seat = new GunnerSeatEntity(c.level, pos);
        seat.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        c.level.addEntity(seat);
        c.mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertTrue(c.player.startRiding(seat, true));
        c.tick();
        assertEquals(CameraType.FIRST_PERSON, c.mc.options.getCameraType());
        assertTrue(attackCancelled());
        c.press(c.mc.options.keyAttack);
        c.tick();
        assertEquals(1, c.sent(Cannons.Fire.class).size());
        c.player.stopRiding();
        c.tick();
        assertEquals(CameraType.THIRD_PERSON_BACK, c.mc.options.getCameraType(), "the player's camera comes back");
    }
}
