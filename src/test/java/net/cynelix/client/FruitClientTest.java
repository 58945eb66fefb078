package net.cynelix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.cynelix.fruit.Ability;
import net.cynelix.fruit.FruitNetwork;
import net.cynelix.fruit.FruitServer;
import net.minecraft.client.player.Input;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FruitClientTest {
    ClientRig c;

    @BeforeEach
    void join() {
        c = new ClientRig();
    }

    @Test
    void useKeySendsTheSelectedSlotOnlyOnceAFruitIsSynced() {
        c.press(FruitClient.USE_KEY);
        c.tick();
        assertTrue(c.sent(FruitNetwork.UseAbility.class).isEmpty(), "no fruit yet: the press is dropped");
        c.run("/fruit power Dev gum_gum");
        assertTrue(FruitClient.hasFruit());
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
    void fruitUsersSinkAndCannotJumpInWater() {
        c.run("/fruit power Dev gum_gum");
        c.level.setBlock(c.player.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        c.player.updateInWaterStateAndDoFluidPushing();
        c.player.setOnGround(false);
        c.player.setDeltaMovement(0.5, 0.2, 0);
        c.player.setSwimming(true);
        c.tick();
        Vec3 v = c.player.getDeltaMovement();
        assertEquals(-0.03, v.y, 1e-9);
        assertEquals(0.4, v.x, 1e-9);
        assertFalse(c.player.isSwimming());
        Input input = new Input();
        input.jumping = true;
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(c.player, input));
        assertFalse(input.jumping);
    }

    @Test
    void gearVisualMarksTheHolderAndGearFourthBoostsOnJump() {
        c.run("/fruit power Dev gum_gum");
        c.receive(new FruitNetwork.GearVisual(c.player.getId(), Ability.GEAR_FOURTH.ordinal()));
        assertEquals(Ability.GEAR_FOURTH, FruitClient.gear(c.player));
        assertEquals(6, HakiClient.armamentLevel(c.player), "gear fourth counts as armament 6");

        FruitServer.get(c.server).setGear(Ability.GEAR_FOURTH);
        FruitServer.sync(c.server);
        c.deliver();
        c.player.setOnGround(true);
        c.player.setDeltaMovement(0, 0, 0);
        c.tick();
        assertEquals(0.36, c.player.getDeltaMovement().y, 1e-9, "bounces on the ground");

        c.player.setOnGround(false);
        c.mc.options.keyJump.setDown(true);
        c.tick();
        c.tick();
        assertEquals(1, c.sent(FruitNetwork.BoundBoost.class).size(), "one boost per cooldown");
        for (int i = 0; i < 6; i++) c.tick();
        assertEquals(2, c.sent(FruitNetwork.BoundBoost.class).size());

        c.receive(new FruitNetwork.GearVisual(c.player.getId(), -1));
        assertNull(FruitClient.gear(c.player));
    }
}
