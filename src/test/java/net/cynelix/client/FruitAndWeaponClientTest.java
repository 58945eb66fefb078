/*
 * Client tests for devil fruit keys, fruit movement rules and the flintlock and cannon controls,
 * each run against a fresh ClientRig. A test sets up state by running commands, receiving packets,
 * or writing server data and syncing it. It then advances ticks and checks the packets the client
 * sent, or what changed in the player, options, screen or model. Server changes are followed by
 * sync and deliver calls before the next tick checks them. attackCancelled posts the attack key
 * event on the NeoForge bus, and manCannon places a cannon with a gunner seat and mounts the
 * player; both cannon tests call manCannon first.
 */
package net.cynelix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import net.cynelix.PlayRig;
import net.cynelix.cannon.*;
import net.cynelix.fruit.*;
import net.cynelix.haki.HakiNetwork;
import net.cynelix.item.*;
import net.cynelix.mixin.LivingEntityRendererMixin;
import net.minecraft.client.CameraType;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class FruitAndWeaponClientTest {
    /**
     * Because the rig is an instance field registered as an extension, JUnit builds a new one for
     * each test method.
     */
    @RegisterExtension
    final ClientRig c = new ClientRig();

    @Test
    void useKeySendsTheSelectedSlotOnceAFruitIsSynced() {
        c.press(FruitClient.USE_KEY);
        c.tick();
        // Before any fruit is synced, the use key produces no UseAbility packet.
        assertTrue(c.sent(FruitNetwork.UseAbility.class).isEmpty());
        c.run("/fruit power Dev gum_gum");
        assertTrue(FruitClient.hasFruit());
        // After gum_gum is given, one press of the next key moves the selection so that the use
        // packet carries slot 1.
        c.press(FruitClient.NEXT_KEY);
        c.press(FruitClient.USE_KEY);
        c.tick();
        assertEquals(List.of(new FruitNetwork.UseAbility(1)), c.sent(FruitNetwork.UseAbility.class));
    }

    @Test
    void loadoutKeyOpensTheWantedPoster() {
        c.press(FruitClient.LOADOUT_KEY);
        c.tick();
        assertInstanceOf(WantedPosterScreen.class, c.mc.screen);
    }

    @Test
    void fruitUsersSinkInWater() {
        c.run("/fruit power Dev gum_gum");
        c.level.setBlock(c.player.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        // Refreshes the in-water state so the tick sees the player inside the new water block.
        c.player.updateInWaterStateAndDoFluidPushing();
        c.player.setOnGround(false);
        c.player.setDeltaMovement(0.5, 0.2, 0);
        c.player.setSwimming(true);
        c.tick();
        Vec3 v = c.player.getDeltaMovement();
        // A fruit user in water gets a fixed vertical speed of -0.03 and keeps 0.8 of the sideways
        // speed, so 0.5 becomes 0.4; swimming is switched off.
        assertEquals(-0.03, v.y, 1e-9);
        assertEquals(0.4, v.x, 1e-9);
        assertFalse(c.player.isSwimming());
        Input input = new Input();
        input.jumping = true;
        // The movement input handler clears jumping, so the player cannot kick upward in water.
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(c.player, input));
        assertFalse(input.jumping);
    }

    @Test
    void gearVisualsAndGearFourthBounce() {
        c.run("/fruit power Dev gum_gum");
        // A GearVisual carrying an ability ordinal sets the gear shown for that entity, and gear
        // fourth also reports armament level 6.
        c.receive(new FruitNetwork.GearVisual(c.player.getId(), Ability.GEAR_FOURTH.ordinal()));
        assertEquals(Ability.GEAR_FOURTH, FruitClient.gear(c.player));
        assertEquals(6, HakiClient.armamentLevel(c.player), "gear fourth counts as armament 6");

        // With gear fourth synced from the server, standing on the ground with zero speed bounces
        // the player up at 0.36.
        FruitServer.get(c.server).setGear(Ability.GEAR_FOURTH);
        FruitServer.sync(c.server);
        c.deliver();
        c.player.setOnGround(true);
        c.player.setDeltaMovement(0, 0, 0);
        c.tick();
        assertEquals(0.36, c.player.getDeltaMovement().y, 1e-9);

        c.player.setOnGround(false);
        c.mc.options.keyJump.setDown(true);
        c.tick();
        c.tick();
        assertEquals(1, c.sent(FruitNetwork.BoundBoost.class).size(), "one boost per cooldown");
        // By eight ticks of holding jump, the cooldown has passed and a second boost has gone out.
        for (int i = 0; i < 6; i++) c.tick();
        assertEquals(2, c.sent(FruitNetwork.BoundBoost.class).size());

        // A gear ordinal of -1 clears the gear; ArmamentVisual then sets the armament level
        // directly, and 0 clears it.
        c.receive(new FruitNetwork.GearVisual(c.player.getId(), -1));
        assertNull(FruitClient.gear(c.player));
        c.receive(new HakiNetwork.ArmamentVisual(c.player.getId(), 7));
        assertEquals(7, HakiClient.armamentLevel(c.player));
        c.receive(new HakiNetwork.ArmamentVisual(c.player.getId(), 0));
        assertEquals(0, HakiClient.armamentLevel(c.player));
    }

    /**
     * Posts the attack key trigger as a click would; true means a handler cancelled the vanilla
     * attack.
     */
    private boolean attackCancelled() {
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, c.mc.options.keyAttack,
                InteractionHand.MAIN_HAND)).isCanceled();
    }

    @Test
    void flintlockFiresUnlessCoolingDownAndZoomsWhileAiming() {
        // With an empty hand the vanilla attack goes through, while holding the flintlock cancels
        // it.
        assertFalse(attackCancelled());
        c.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FLINTLOCK.get()));
        assertTrue(attackCancelled());
        c.press(c.mc.options.keyAttack);
        c.press(c.mc.options.keyAttack);
        c.tick();
        assertEquals(1, c.sent(FlintlockItem.Fire.class).size(), "clicks in one tick make one shot");
        // The shot leaves the view pitched at -2.5.
        assertEquals(-2.5f, c.player.getXRot(), 1e-6f);
        // A 40-tick item cooldown makes the next click fire nothing, so the count stays at 1.
        c.player.getCooldowns().addCooldown(ModItems.FLINTLOCK.get(), 40);
        c.press(c.mc.options.keyAttack);
        c.tick();
        assertEquals(1, c.sent(FlintlockItem.Fire.class).size());

        // Aiming the flintlock scales the FOV modifier from 1.0 to 0.45.
        c.player.startUsingItem(InteractionHand.MAIN_HAND);
        var fov = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(c.player, 1.0f));
        assertEquals(0.45f, fov.getNewFovModifier(), 1e-6f);
    }

    /** The player sits down at a cannon placed beside them. */
    private void manCannon() {
        // The cannon sits two blocks east, with the seat centred on its block in x and z; the
        // forced startRiding has to succeed.
        BlockPos pos = c.player.blockPosition().offset(2, 0, 0);
        c.level.setBlock(pos, Cannons.CANNON.get().defaultBlockState(), 3);
        GunnerSeatEntity seat = new GunnerSeatEntity(c.level, pos);
        seat.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        c.level.addEntity(seat);
        assertTrue(c.player.startRiding(seat, true));
    }

    @Test
    void mannedCannonLocksFirstPersonAndFires() {
        // Manning the cannon forces first person even from third-person back.
        c.mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        manCannon();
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

    @Test
    void gunnerHoldsTheCannonAfterTheModelPosesThem() throws Throwable {
        manCannon();
        c.player.setXRot(-30);
        // Reloads the renderers so that the player renderer and its model exist.
        c.mc.getEntityRenderDispatcher().onResourceManagerReload(c.mc.getResourceManager());
        PlayerModel<AbstractClientPlayer> model = ((PlayerRenderer) c.mc.getEntityRenderDispatcher().getRenderer(c.player)).getModel();
        // The renderer's setupAnim call, with the model's own pose as the original.
        PlayRig.hook(new LivingEntityRendererMixin() {}, "onepiece$gunnerArms", model, c.player, 0f, 0f, 0f, 0f, -30f,
                (Operation<Void>) a -> { model.setupAnim(c.player, 0, 0, 0, 0, -30); return null; });
        // Expected right arm pitch is -1.25 minus 0.6 of the 30-degree look in radians: 30 *
        // 0.017453292 * 0.6 ≈ 0.314, giving about -1.564.
        assertEquals(-1.25f - 30 * 0.017453292f * 0.6f, model.rightArm.xRot, 1e-6f);
        assertEquals(0.32f, model.leftArm.yRot, 1e-6f);
        // The sleeve matches the arm, so the pose applied after setupAnim carries over to the
        // outer layer.
        assertEquals(model.rightArm.xRot, model.rightSleeve.xRot, 1e-6f);
    }
}
