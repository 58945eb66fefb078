/*
 * Tests race traits on a live player: body scale and attack damage that follow the race, fishman
 * air, mink healing, the skypiean firework ban, Wano sword damage, the mink electro toggle and
 * cooldown, lunarian fire immunity and flame body, Sulong, and three-eye awakening. Race and Haki
 * are set with host.run commands, and powers are toggled with packets through send. Results are
 * read from attributes, health, RacePowers state, posted events, and the RaceSync and Hunters
 * packets. After each test every player is removed from the server's player list.
 */
package net.cynelix.profile;

import static net.cynelix.PlayRig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.entity.ModEntities;
import net.cynelix.entity.WildBeast;
import net.cynelix.haki.HakiServer;
import net.cynelix.haki.HakiType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RaceTest {
    OnePieceHost host;
    ServerPlayer dev;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
    }

    @AfterEach
    void stop() {
        // Removing every player ends the test without leaving dev on the server's player list.
        host.server().getPlayerList().removeAll();
    }

    private WildBeast beast() {
        // The big tiger is spawned one block along +x from dev.
        return spawn(ModEntities.BIG_TIGER.get(), dev.serverLevel(), dev.getX() + 1, dev.getY(), dev.getZ());
    }

    @Test
    void theBodyFollowsTheRaceEachSecond() {
        host.run("/profile race Dev fishman");
        clear(dev);
        // Race traits are applied on a once-a-second pass, so 20 ticks is needed before checking.
        host.tick(20);
        // Scale is the race height over 1.8: 2.5 / 1.8 for a fishman.
        assertEquals(2.5 / 1.8, dev.getScale(), 1e-6);
        assertEquals(4, dev.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals("fishman", sent(dev, RaceTraits.RaceSync.class).get(0).race());
        host.run("/profile race Dev lunarian");
        host.tick(20);
        assertEquals(3.5 / 1.8, dev.getScale(), 1e-6);
        // A lunarian at 3.5 / 1.8 would be wider than allowed, so the width is held at
        // RaceTraits.MAX_WIDTH.
        assertEquals(RaceTraits.MAX_WIDTH, dev.getBbWidth(), 1e-6, "the width is capped");
        assertEquals(1, dev.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
    }

    @Test
    void fishmenKeepTheirAirAndFedMinksHeal() {
        host.run("/profile race Dev fishman");
        // Water is placed in the block above the feet, where the head is, so dev is underwater.
        dev.serverLevel().setBlock(dev.blockPosition().above(), Blocks.WATER.defaultBlockState(), 3);
        dev.setAirSupply(10);
        host.tick(1);
        assertEquals(dev.getMaxAirSupply(), dev.getAirSupply());
        dev.serverLevel().setBlock(dev.blockPosition().above(), Blocks.AIR.defaultBlockState(), 3);
        host.run("/profile race Dev mink");
        // Vanilla natural healing needs a food level of 18 or more, so at 10 the single point
        // gained over 60 ticks comes from the mink trait.
        dev.getFoodData().setFoodLevel(10);
        dev.setHealth(10);
        host.tick(60);
        assertEquals(11, dev.getHealth(), 1e-6);
    }

    @Test
    void wingedGlidersCannotBoostWithFireworks() {
        host.run("/profile race Dev skypiean");
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FIREWORK_ROCKET));
        dev.startFallFlying();
        // Posting the right-click event directly shows whether the firework use is cancelled for a
        // gliding skypiean.
        var use = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(dev, InteractionHand.MAIN_HAND));
        assertTrue(use.isCanceled());
        host.run("/profile race Dev human");
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(dev, InteractionHand.MAIN_HAND)).isCanceled());
    }

    @Test
    void wanoSwordsmenHitHarder() {
        host.run("/profile race Dev human");
        host.run("/profile origin Dev wano");
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        WildBeast beast = beast();
        float health = beast.getHealth();
        dev.attack(beast);
        // A Wano human with a sword deals 1.2 times its attack damage attribute to the beast.
        assertEquals(health - 1.2f * dev.getAttributeValue(Attributes.ATTACK_DAMAGE), beast.getHealth(), 1e-4);
    }

    @Test
    void minkElectroShocksWhatItHitsThenCoolsDown() {
        send(dev, new RaceTraits.ToggleElectro());
        // The toggle is refused for a non-mink, so electro stays off.
        assertFalse(RacePowers.electro(dev), "Minks only");
        host.run("/profile race Dev mink");
        clear(dev);
        send(dev, new RaceTraits.ToggleElectro());
        assertTrue(RacePowers.electro(dev));
        // The RaceSync flags read 4 with electro switched on.
        assertEquals(4, sent(dev, RaceTraits.RaceSync.class).get(0).flags());
        WildBeast beast = beast();
        dev.attack(beast);
        assertTrue(beast.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && beast.hasEffect(MobEffects.WEAKNESS));
        send(dev, new RaceTraits.ToggleElectro());
        clear(dev);
        send(dev, new RaceTraits.ToggleElectro());
        assertFalse(RacePowers.electro(dev));
        // Switching electro off starts a cooldown, so the next toggle is refused with 23 s left.
        assertEquals(List.of("Electro is ready in 23 s"), told(dev));
    }

    @Test
    void lunariansShrugOffFireAndTheirFlameBodyTakesATenth() {
        host.run("/profile race Dev lunarian");
        dev.hurt(dev.damageSources().inFire(), 4);
        dev.hurt(dev.damageSources().freeze(), 4);
        // Fire and freeze damage are both ignored, so health stays at 20.
        assertEquals(20, dev.getHealth(), 1e-6);
        dev.hurt(dev.damageSources().lava(), 4);
        assertEquals(16, dev.getHealth(), 1e-6, "lava still burns");
        send(dev, new RaceTraits.ToggleFlame());
        assertTrue(RacePowers.flame(dev));
        // Clearing the invulnerability ticks left by the lava hit lets the next hit count.
        dev.invulnerableTime = 0;
        dev.hurt(dev.damageSources().generic(), 10);
        // With flame on, 10 damage is cut to a tenth: 16 - 1 = 15.
        assertEquals(15, dev.getHealth(), 1e-4);
    }

    @Test
    void sulongStartsOnCommandOrUnderTheFullMoonAndCalms() {
        host.run("/profile race Dev human");
        host.run("/profile sulong Dev");
        // The command does nothing for a human.
        assertFalse(RacePowers.sulong(dev));
        host.run("/profile race Dev mink");
        host.run("/profile sulong Dev");
        assertTrue(RacePowers.sulong(dev));
        assertEquals(1.25, dev.getScale(), 1e-6);
        clear(dev);
        send(dev, new RaceTraits.CalmSulong());
        assertFalse(RacePowers.sulong(dev));
        // Calming ends Sulong at once and reports a one-second wait.
        assertEquals(List.of("Calming down: Sulong ends in 1 s"), told(dev));

        host.tick(40); // the calm wait
        // Day time 18000 is midnight on day 0, when vanilla shows a full moon, and a pitch of -90
        // looks straight up.
        dev.serverLevel().setDayTime(18000);
        dev.setXRot(-90);
        host.tick(60);
        assertTrue(RacePowers.sulong(dev), "sixty ticks gazing at the full moon");
        // 30000 is noon of the next day, so the moon is down.
        dev.serverLevel().setDayTime(30000);
        host.tick(40);
        assertFalse(RacePowers.sulong(dev), "gone with the moon");
    }

    @Test
    void awakenedThreeEyesHearCreatures() {
        host.run("/profile race Dev three_eye");
        host.tick(5);
        clear(dev);
        // Giving observation level 10 awakens the third eye within the next few ticks.
        host.run("/haki give Dev observation 10");
        host.tick(5);
        assertTrue(told(dev).contains("Your third eye awakens: sneak and use an empty hand on a creature to hear its voice"));
        var cod = spawn(EntityType.COD, dev.serverLevel(), dev.getX() + 1, dev.getY(), dev.getZ());
        dev.setShiftKeyDown(true);
        clear(dev);
        assertEquals(InteractionResult.SUCCESS, dev.interactOn(cod, InteractionHand.MAIN_HAND));
        // The reply names the creature and quotes one of three cod voice lines.
        assertTrue(told(dev).get(0).matches(".*: \"Cod voice line [1-3]\""), told(dev).get(0));
        HakiServer.get(dev).setActive(HakiType.OBSERVATION, true);
        WildBeast beast = beast();
        beast.setTarget(dev);
        host.tick(5);
        // With observation active, a creature targeting dev has its id sent in a Hunters packet.
        assertTrue(sent(dev, RaceTraits.Hunters.class).stream().anyMatch(h -> h.ids().contains(beast.getId())));
    }
}
