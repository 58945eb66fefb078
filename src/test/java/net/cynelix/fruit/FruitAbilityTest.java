/*
 * Drives Devil Fruit abilities on a test server and checks their effects on a second player
 * standing four blocks ahead. Dev stands at the origin facing yaw 0, toward +z, and Luffy stands
 * at z = 4.5. A fruit is granted by command, and moves go into bar slots and are used by sending
 * the fruit network packets from Dev. The tests then read Dev's FruitData for cooldowns, mastery,
 * gear and bar, and read Luffy's health. The server is stopped after each test.
 */
package net.cynelix.fruit;

import static net.cynelix.PlayRig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.haki.HakiServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FruitAbilityTest {
    OnePieceHost host;
    ServerPlayer dev;
    ServerPlayer luffy;
    FruitData data;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        // Dev's FruitData is fetched once and read throughout each test.
        data = FruitServer.get(dev);
        luffy = host.addPlayer("Luffy");
        dev.teleportTo(0.5, -59, 0.5);
        dev.setYRot(0);
        dev.setXRot(0);
        luffy.teleportTo(0.5, -59, 4.5);
    }

    @AfterEach
    void stop() {
        host.server().stopServer();
    }

    void use(int slot) {
        send(dev, new FruitNetwork.UseAbility(slot));
    }

    void slot(int slot, Ability ability) {
        // A null ability is sent as index -1, which the slot assertions below read back as an
        // empty slot.
        send(dev, new FruitNetwork.SetSlot(slot, ability == null ? -1 : ability.ordinal()));
    }

    @Test
    void pistolStrikesWhatIsAheadThenCoolsDown() {
        // The default level comes with Pistol in slot 0; the 4.6 damage is taken off Luffy's full
        // 20 health.
        host.run("/fruit power Dev gum_gum");
        clear(dev);
        use(0);
        assertEquals(20.0F - 4.6F, luffy.getHealth(), 1e-4);
        assertEquals(Ability.PISTOL.cooldown(), data.cooldown(Ability.PISTOL));
        // Mastery is 3 for landing the hit plus half the move's cost for using it.
        assertEquals(3.0F + Ability.PISTOL.cost() * 0.5F, data.mastery(DevilFruit.GUM_GUM), 1e-4, "hit plus use");
        assertFalse(sent(dev, FruitNetwork.Stretch.class).isEmpty());
        // After 20 ticks the move is still cooling down, so the use is refused with a message and
        // Luffy's health is unchanged. Sixteen more ticks, 36 in all, let it land again.
        host.tick(20);
        float before = luffy.getHealth();
        assertEquals(List.of("Pistol is ready in 1 s"), captureUse(0));
        assertEquals(before, luffy.getHealth(), "no second punch while cooling down");
        host.tick(16);
        before = luffy.getHealth();
        use(0);
        assertEquals(before - 4.6F, luffy.getHealth(), 1e-4);
    }

    List<String> captureUse(int slot) {
        // Clears Dev's recorded messages first, so told returns only what this one use produced.
        clear(dev);
        use(slot);
        return told(dev);
    }

    @Test
    void slotsTakeOnlyUnlockedBaseMovesAndUseIsRefusedWhenPowerless() {
        host.run("/fruit power Dev gum_gum 4");
        // At level 4 both picks are refused: Jet Pistol is a form move and Kong Gun is still
        // locked, so the old moves stay.
        slot(0, Ability.JET_PISTOL);
        slot(1, Ability.KONG_GUN);
        assertEquals(Ability.PISTOL, data.slot(0), "form moves stay out of the loadout");
        assertEquals(Ability.GRAB, data.slot(1), "locked moves stay out of the loadout");
        // Placing Pistol in slot 1 moves it out of slot 0, which leaves {null, PISTOL, ROCKET}. A
        // move sits in one slot at a time.
        slot(1, Ability.PISTOL);
        assertArrayEquals(new Ability[] {null, Ability.PISTOL, Ability.ROCKET}, data.bar());
        assertEquals(List.of(), captureUse(0), "an empty slot does nothing");

        // While unconscious, using Pistol does no damage.
        HakiServer.get(dev).setUnconscious(100);
        use(1);
        assertEquals(20.0F, luffy.getHealth());
        HakiServer.get(dev).setUnconscious(0);

        // Water at the feet and at head height, plus one tick, puts Dev in the sea. The use is
        // then refused with a message, no cooldown is spent and Dev is slowed and weakened.
        dev.level().setBlock(dev.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        dev.level().setBlock(dev.blockPosition().above(), Blocks.WATER.defaultBlockState(), 3);
        host.tick(1);
        assertEquals(List.of("The sea takes your powers away"), captureUse(1));
        assertEquals(20.0F, luffy.getHealth());
        assertEquals(0, data.cooldown(Ability.PISTOL));
        assertTrue(dev.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && dev.hasEffect(MobEffects.WEAKNESS));
    }

    @Test
    void gearSecondSwapsTheBarAndOwesRecoveryWhenLeftOrRunOut() {
        host.run("/fruit power Dev gum_gum 4");
        slot(2, Ability.GEAR_SECOND);
        clear(dev, luffy);
        use(2);
        assertEquals(Ability.GEAR_SECOND, data.gear());
        // In Gear Second the bar holds form moves, with the form itself in the last slot.
        assertArrayEquals(new Ability[] {Ability.JET_PISTOL, Ability.JET_BAZOOKA, Ability.GEAR_SECOND}, data.bar());
        assertEquals(2, dev.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertTrue(dev.hasEffect(MobEffects.DAMAGE_BOOST) && dev.hasEffect(MobEffects.JUMP));
        assertEquals(new FruitNetwork.GearVisual(dev.getId(), Ability.GEAR_SECOND.ordinal()),
                sent(dev, FruitNetwork.GearVisual.class).getLast());
        assertEquals(1200, data.gearTicks());

        use(0);
        // At level 4 Jet Pistol does (4 + 0.6×4) × 1.3 = 6.4 × 1.3 = 8.32, leaving 11.68.
        assertEquals(20.0F - (4.0F + 0.6F * 4) * 1.3F, luffy.getHealth(), 1e-4, "Jet Pistol in the form");
        host.tick(200);
        // Leaving after 200 of the 1200 ticks owes a 100-tick cooldown.
        use(2);
        assertNull(data.gear());
        assertEquals(100, data.cooldown(Ability.GEAR_SECOND), "half the 200 ticks used");

        // The cooldown is cleared so the form can start again straight away; then all 1200 ticks
        // are allowed to run out.
        data.setCooldown(Ability.GEAR_SECOND, 0);
        use(2);
        clear(dev);
        host.tick(1200);
        assertNull(data.gear());
        assertTrue(told(dev).contains("Gear Second is over"));
        assertEquals(400, data.cooldown(Ability.GEAR_SECOND), "running out owes the full recovery");
        // 1200 ticks are 60 seconds, so running the whole form gives at least 60 mastery.
        assertTrue(data.mastery(DevilFruit.GUM_GUM) >= 60, "a second of form is a point of mastery");
    }

    @Test
    void aWeakerGearsStrengthTakesOverWhenTheStrongerRunsOut() {
        host.run("/fruit power Dev gum_gum 8");
        slot(0, Ability.GEAR_FOURTH);
        slot(1, Ability.GEAR_THIRD);
        use(0);
        host.tick(5);
        // Using the bar's last slot, which holds the active form, leaves Gear Fourth before Gear
        // Third starts. The amplifier 2 still belongs to the stronger form, and after 60 ticks
        // Gear Third's amplifier 1 takes over.
        use(data.bar().length - 1);
        use(1);
        assertEquals(2, dev.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        host.tick(60);
        assertEquals(Ability.GEAR_THIRD, data.gear());
        assertEquals(1, dev.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
    }

    @Test
    void aNewWatcherLearnsTheFormAndChangingDimensionEndsIt() {
        host.run("/fruit power Dev gum_gum 8");
        slot(0, Ability.GEAR_FOURTH);
        use(0);
        ServerPlayer zoro = host.addPlayer("Zoro");
        // One tick lets a player who joined after the form started receive Dev's gear visual.
        host.tick(1);
        assertTrue(sent(zoro, FruitNetwork.GearVisual.class).contains(
                new FruitNetwork.GearVisual(dev.getId(), Ability.GEAR_FOURTH.ordinal())));
        // Moving Dev to the Grand Line dimension must end the form and put his scale back to 1.0.
        dev.changeDimension(new net.minecraft.world.level.portal.DimensionTransition(
                host.server().getLevel(net.cynelix.RedLineEvents.GRAND_LINE), dev.position(), net.minecraft.world.phys.Vec3.ZERO,
                0, 0, net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING));
        assertNull(data.gear());
        assertEquals(1.0, dev.getAttributeValue(Attributes.SCALE), 1e-9);
    }

    @Test
    void gearFourthGrowsAndItsAirBoostClearsTheFall() {
        host.run("/fruit power Dev gum_gum 8");
        // A fall distance of 6 is left as it is while no form is active.
        dev.fallDistance = 6;
        send(dev, new FruitNetwork.BoundBoost());
        assertEquals(6, dev.fallDistance, "no boost outside Gear Fourth");
        slot(0, Ability.GEAR_FOURTH);
        use(0);
        assertEquals(1.35, dev.getAttributeValue(Attributes.SCALE), 1e-9);
        send(dev, new FruitNetwork.BoundBoost());
        assertEquals(0, dev.fallDistance);
        // The server counts this to spot flying; one tick in Gear Fourth resets it, so bouncing
        // does not count as flying.
        dev.connection.aboveGroundTickCount = 70;
        host.tick(1);
        assertEquals(0, dev.connection.aboveGroundTickCount, "bouncing is not flying");
        use(data.bar().length - 1);
        assertEquals(1.0, dev.getAttributeValue(Attributes.SCALE), 1e-9);
    }

    @Test
    void gatlingBeatsLandOverTheFollowingTicks() {
        host.run("/fruit power Dev gum_gum 2");
        slot(0, Ability.GATLING);
        use(0);
        // No damage lands on the use itself; the first beat comes a tick later and the rest follow
        // over the next 29 ticks.
        assertEquals(20.0F, luffy.getHealth(), "the barrage starts on the next tick");
        host.tick(1);
        float first = luffy.getHealth();
        assertTrue(first < 20.0F);
        host.tick(29);
        assertTrue(luffy.getHealth() < first - 1.0F, "later beats land too: " + luffy.getHealth());
    }

    @Test
    void aBarrageEndsWithItsStrikersDeath() {
        host.run("/fruit power Dev gum_gum 2");
        slot(0, Ability.GATLING);
        use(0);
        host.tick(1);
        float first = luffy.getHealth();
        // Dev dies one tick into the barrage and respawns at the same spot facing the same way.
        // For the remaining 28 ticks Luffy's health must not drop below the first beat.
        dev.kill();
        host.tick(1);
        ServerPlayer reborn = host.server().getPlayerList().respawn(dev, false, Entity.RemovalReason.KILLED);
        reborn.teleportTo(0.5, -59, 0.5);
        reborn.setYRot(0);
        host.tick(28);
        assertTrue(luffy.getHealth() >= first, "no beat lands after the striker died: " + luffy.getHealth());
    }

    @Test
    void hikenBurnsAlongItsLineThreeTicksLaterWithoutSettingFires() {
        host.run("/fruit power Dev flame_flame");
        use(0);
        host.tick(2);
        assertEquals(20.0F, luffy.getHealth());
        host.tick(1);
        // The strike lands on the third tick for 4.6. It sets Luffy alight with the FLAME damage
        // source, but leaves no fire blocks from x -3 to 3 and z 0 to 30.
        assertEquals(20.0F - 4.6F, luffy.getHealth(), 1e-4);
        assertTrue(luffy.isOnFire());
        assertTrue(luffy.getLastDamageSource().is(FlameServer.FLAME));
        for (int x = -3; x <= 3; x++) for (int z = 0; z <= 30; z++)
            assertFalse(dev.level().getBlockState(new net.minecraft.core.BlockPos(x, -59, z)).is(Blocks.FIRE), "fire spread is off");
    }

    @Test
    void variStrikesOnlyWhatIsInSight() {
        host.run("/fruit power Dev rumble_rumble");
        // A two-block stone wall at z = 2 stands between Dev and Luffy.
        for (int y = -59; y <= -58; y++) dev.level().setBlock(new net.minecraft.core.BlockPos(0, y, 2), Blocks.STONE.defaultBlockState(), 3);
        use(0);
        assertEquals(20.0F, luffy.getHealth(), "the wall stops the bolts");
        for (int y = -59; y <= -58; y++) dev.level().setBlock(new net.minecraft.core.BlockPos(0, y, 2), Blocks.AIR.defaultBlockState(), 3);
        // The first use spent the cooldown, so it is cleared before trying again with the wall
        // gone.
        data.setCooldown(Ability.VARI, 0);
        use(0);
        assertTrue(luffy.getHealth() < 20.0F);
    }

    @Test
    void masteryFromAMoveLevelsUpAndAnnouncesTheUnlockedMove() {
        host.run("/fruit power Dev gum_gum");
        // 74 mastery plus what one Pistol use adds (3 for the hit plus half its cost) takes the
        // fruit to level 2. That announces both the level and the move it unlocks.
        data.addMastery(DevilFruit.GUM_GUM, 74.0F);
        clear(dev);
        use(0);
        assertEquals(2, data.rawLevel(DevilFruit.GUM_GUM));
        List<String> told = told(dev);
        assertTrue(told.contains("Gum-Gum Fruit is now level 2") && told.contains("New move: Gatling"), told.toString());
    }
}
