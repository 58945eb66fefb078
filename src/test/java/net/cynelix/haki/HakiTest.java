/*
 * Exercises haki on a server host. It covers the /haki commands for granting, taking, energy,
 * power and waking, and the key and Conqueror hold payloads sent from Dev. It also checks energy
 * drain and regain, Conqueror's knockout of weaker players and dummies, training from hits, and
 * the rules synced to players. Each test starts its own host in start() and keeps Dev's HakiData
 * in haki, so commands, payloads and direct setters all change the one record the assertions read.
 * Ticks mostly advance in steps of 20, the one-second rhythm at which open haki drains, trains and
 * regains.
 */
package net.cynelix.haki;

import static net.cynelix.PlayRig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.entity.ModEntities;
import net.cynelix.entity.PowerDummy;
import net.cynelix.entity.WildBeast;
import net.cynelix.profile.ProfileServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.ChestMenu;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HakiTest {
    OnePieceHost host;
    ServerPlayer dev;
    HakiData haki;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        // Fetched once; every later change to Dev's haki shows through this object.
        haki = HakiServer.get(dev);
    }

    @Test
    void giveTakeAndInfoCommands() {
        // The command replies with one line naming the haki, the level and the player count.
        assertEquals(List.of("Granted Observation Haki (level 3) to 1 player(s)"), host.run("/haki give Dev observation 3"));
        assertEquals(3, haki.rawLevel(HakiType.OBSERVATION));
        // Info lists mastery against the level's threshold: 0 of 900 at level 3.
        assertTrue(host.run("/haki info").contains("  Observation Haki level 3 (mastery 0/900)"));
        assertEquals(List.of("Unknown haki"), host.run("/haki give Dev haki 2"));
        // take accepts all, but give refuses it and only grants one haki at a time.
        assertEquals(List.of("Unknown haki"), host.run("/haki give Dev all 2"), "give takes one haki");
        // Given without a level; take all then removes both hakis.
        host.run("/haki give Dev conqueror");
        host.run("/haki take Dev all");
        assertFalse(haki.has(HakiType.OBSERVATION) || haki.has(HakiType.CONQUEROR));
        assertTrue(host.run("/haki info").contains("  none"));
    }

    @Test
    void energyPotentialPowerAndWakeCommands() {
        host.run("/haki energy Dev 40");
        assertEquals(40f, haki.energy());
        host.run("/haki potential Dev on");
        assertTrue(haki.conquerorPotential() && haki.potentialRolled());
        // A fixed power of 300,000,000 raises max health by 18 over the base 20, and reset returns
        // it to 20.
        host.run("/haki power Dev 300000000");
        assertTrue(host.run("/haki info").contains("  Power level 300,000,000 (fixed)"));
        assertEquals(20 + 18, dev.getMaxHealth(), 1e-6);
        host.run("/haki power Dev reset");
        assertEquals(20, dev.getMaxHealth(), 1e-6);
        // Knocks Dev out for 100 ticks. The wake command ends it at once, clearing both the
        // counter and the forced pose.
        Unconscious.knockOut(dev, 100);
        host.run("/haki wake Dev");
        assertEquals(0, haki.unconscious());
        assertNull(dev.getForcedPose());
    }

    @Test
    void dummyCommandSetsTheNearestDummysPower() {
        // With no dummy within 8 blocks, the command only reports that.
        assertEquals(List.of("No test dummy within 8 blocks"), host.run("/haki dummy 5"));
        PowerDummy dummy = spawn(ModEntities.POWER_DUMMY.get(), dev.serverLevel(), dev.getX() + 3, dev.getY(), dev.getZ());
        host.run("/haki dummy 6000000");
        // The dummy, three blocks away, stores the value 6,000,000 as power 2.
        assertEquals(2f, dummy.power(), 1e-6);
    }

    @Test
    void keyTogglesAHakiThatIsUnlockedWithEnergyToSpare() {
        clear(dev);
        // Sends the key for Armament by its ordinal. While Armament is locked, the key only tells
        // Dev it is not awakened.
        send(dev, new HakiNetwork.KeyPressed(HakiType.ARMAMENT.ordinal()));
        assertEquals(List.of("Armament Haki is not awakened yet"), told(dev));
        host.run("/haki give Dev armament 2");
        // Each key press toggles, first on and then off.
        send(dev, new HakiNetwork.KeyPressed(HakiType.ARMAMENT.ordinal()));
        assertTrue(haki.isActive(HakiType.ARMAMENT));
        send(dev, new HakiNetwork.KeyPressed(HakiType.ARMAMENT.ordinal()));
        assertFalse(haki.isActive(HakiType.ARMAMENT));
        // 4 energy is too little to open Armament, so the press is refused with a message.
        haki.setEnergy(4);
        clear(dev);
        send(dev, new HakiNetwork.KeyPressed(HakiType.ARMAMENT.ordinal()));
        assertFalse(haki.isActive(HakiType.ARMAMENT));
        assertEquals(List.of("Not enough haki energy"), told(dev));
    }

    @Test
    void openHakiDrainsAndTrainsEverySecondUntilExhausted() {
        host.run("/haki give Dev observation 3");
        haki.setActive(HakiType.OBSERVATION, true);
        host.tick(20);
        // One open second at level 3 costs 2 - 0.45 = 1.55 energy, leaving 98.45, and adds 1
        // mastery.
        assertEquals(100 - (2 - 0.45f), haki.energy(), 1e-4);
        assertEquals(1f, haki.mastery(HakiType.OBSERVATION));
        // With only 1 energy, the next second exhausts Dev and Observation closes with a message.
        haki.setEnergy(1);
        clear(dev);
        host.tick(20);
        assertFalse(haki.isActive(HakiType.OBSERVATION));
        assertTrue(told(dev).contains("Your haki is exhausted"));
        host.tick(20); // nothing open: energy comes back, 2 + 0.2 a level
        // The asserted 2.6 is one second of regain at level 3: 2 + 0.2 * 3.
        assertEquals(2.6f, haki.energy(), 1e-4);
    }

    @Test
    void levelsPastTenStillTellInEffects() {
        // Armament's drain reaches its floor only at 11, Conqueror's cooldown only at 12.
        host.run("/haki give Dev armament 11");
        haki.setActive(HakiType.ARMAMENT, true);
        host.tick(20);
        // At level 11 one open second costs 0.8, leaving 99.2.
        assertEquals(100 - 0.8f, haki.energy(), 1e-4);
        haki.setActive(HakiType.ARMAMENT, false);
        host.run("/haki give Dev conqueror 12");
        // A hold and release with no ticks between them, then one tick, starts the cooldown, which
        // is 60 ticks at level 12.
        send(dev, new HakiNetwork.ConquerorHold(true));
        send(dev, new HakiNetwork.ConquerorHold(false));
        host.tick(1);
        assertEquals(60, haki.conquerorCooldown());
    }

    @Test
    void conquerorRunsWhileHeldThenCoolsDown() {
        host.run("/haki give Dev conqueror 1");
        clear(dev);
        send(dev, new HakiNetwork.ConquerorHold(true));
        // Starting Conqueror takes 10 of the 100 energy at once and sends a ConquerorVisual for
        // Dev.
        assertTrue(haki.isActive(HakiType.CONQUEROR));
        assertEquals(90f, haki.energy());
        assertTrue(sent(dev, HakiNetwork.ConquerorVisual.class).contains(new HakiNetwork.ConquerorVisual(dev.getId(), true, 10f)));
        send(dev, new HakiNetwork.ConquerorHold(false));
        host.tick(1);
        assertFalse(haki.isActive(HakiType.CONQUEROR));
        // Once released, Conqueror closes on the next tick, with a 188-tick cooldown at level 1.
        assertEquals(188, haki.conquerorCooldown());
        clear(dev);
        send(dev, new HakiNetwork.ConquerorHold(true));
        assertFalse(haki.isActive(HakiType.CONQUEROR));
        // A hold during the cooldown is refused. 188 ticks are 9.4 s, and the message shows 10 s.
        assertEquals(List.of("Conqueror's Haki is ready in 10 s"), told(dev));
    }

    @Test
    void conquerorKnocksOutAFarWeakerPlayerWhoCannotActUntilHeWakes() {
        ServerPlayer bob = other(host, "Bob");
        // Dev becomes a pirate with a fixed power of 30,000,000 before his first hold.
        host.run("/profile affiliation Dev pirate");
        host.run("/haki power Dev 30000000");
        host.run("/haki give Dev conqueror 1");
        send(dev, new HakiNetwork.ConquerorHold(true));
        // Knocked out, Bob is held in the swimming pose with movement speed 0.
        assertTrue(Unconscious.isOut(bob));
        assertEquals(Pose.SWIMMING, bob.getForcedPose());
        assertEquals(0, bob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        assertEquals(2_000_000L, ProfileServer.get(dev).bounty());
        WildBeast beast = spawn(ModEntities.BIG_TIGER.get(), bob.serverLevel(), bob.getX() + 1, bob.getY(), bob.getZ());
        float health = beast.getHealth();
        // An unconscious Bob deals no damage.
        bob.attack(beast);
        assertEquals(health, beast.getHealth());
        // Interacting with an unconscious player opens a chest menu on him.
        dev.interactOn(bob, InteractionHand.MAIN_HAND);
        assertInstanceOf(ChestMenu.class, dev.containerMenu);
        send(dev, new HakiNetwork.ConquerorHold(false));
        host.run("/haki wake Bob");
        assertFalse(Unconscious.isOut(bob));
        // Once Bob is woken, one tick closes Dev's chest menu and returns him to his inventory
        // menu.
        host.tick(1);
        assertSame(dev.inventoryMenu, dev.containerMenu, "the loot screen closes once he wakes");
    }

    @Test
    void aSummonedDummyKnockedOutByConquerorsHakiHasPocketsToLoot() {
        host.run("/summon onepiece:power_dummy ~2 ~ ~");
        // Picks the summoned dummy within 4 blocks of Dev.
        PowerDummy dummy = dev.serverLevel().getEntitiesOfClass(PowerDummy.class, dev.getBoundingBox().inflate(4)).get(0);
        host.run("/haki dummy 1000000");
        host.run("/haki power Dev 30000000");
        host.run("/haki give Dev conqueror 1");
        send(dev, new HakiNetwork.ConquerorHold(true));
        assertTrue(dummy.isUnconscious());
        dev.interactOn(dummy, InteractionHand.MAIN_HAND);
        // A knocked-out dummy opens a chest menu that already holds items.
        assertFalse(assertInstanceOf(ChestMenu.class, dev.containerMenu).getContainer().isEmpty());
    }

    @Test
    void withoutTheKnockoutRuleTheWeakerAreOnlyOverwhelmed() {
        ServerPlayer bob = other(host, "Bob");
        // With conquerorKnockout off, the weaker player stays conscious and is only told he is
        // overwhelmed.
        host.run("/gamerule conquerorKnockout false");
        host.run("/haki power Dev 30000000");
        host.run("/haki give Dev conqueror 1");
        clear(bob);
        send(dev, new HakiNetwork.ConquerorHold(true));
        assertFalse(Unconscious.isOut(bob));
        assertEquals(List.of("You are overwhelmed by a stronger will"), told(bob));
    }

    @Test
    void takingHitsWakesObservationThenArmamentCutsThem() {
        WildBeast beast = spawn(ModEntities.BIG_TIGER.get(), dev.serverLevel(), dev.getX() + 1, dev.getY(), dev.getZ());
        // Brings Observation training to one short of OBSERVATION_TRAINING, so the next mob hit
        // awakens Observation.
        for (int i = 0; i < HakiServer.OBSERVATION_TRAINING - 1; i++) haki.addObservationTraining();
        clear(dev);
        dev.hurt(dev.damageSources().mobAttack(beast), 1);
        assertTrue(haki.has(HakiType.OBSERVATION));
        assertTrue(told(dev).contains("You awakened Observation Haki"));
        // That same hit also counts once toward Armament training.
        assertEquals(1, haki.armamentTraining(), "the same hit trains Armament");
        host.run("/haki give Dev armament 5");
        haki.setActive(HakiType.ARMAMENT, true);
        dev.setHealth(20);
        dev.invulnerableTime = 0;
        dev.hurt(dev.damageSources().mobAttack(beast), 10);
        // At Armament level 5, a 10-damage hit takes 20 health to 13, so 7 gets through.
        assertEquals(13f, dev.getHealth(), 1e-4);
    }

    @Test
    void armamentAddsToBareHandedBlowsAndKillsFeedTheRecord() {
        WildBeast beast = spawn(ModEntities.BIG_TIGER.get(), dev.serverLevel(), dev.getX() + 1, dev.getY(), dev.getZ());
        host.run("/haki give Dev armament 4");
        haki.setActive(HakiType.ARMAMENT, true);
        float health = beast.getHealth();
        dev.attack(beast);
        // At level 4 the beast loses the player's attack damage plus 3.5.
        assertEquals(health - (dev.getAttributeValue(Attributes.ATTACK_DAMAGE) + 3.5f), beast.getHealth(), 1e-4);
        beast.invulnerableTime = 0;
        // 1000 damage kills the beast, and the combat record grows by its max health / 40 *
        // KILL_SHARE.
        beast.hurt(dev.damageSources().playerAttack(dev), 1000);
        assertEquals(beast.getMaxHealth() / 40f * PowerLevel.KILL_SHARE, haki.combatRecord(), 1e-7);
    }

    @Test
    void openObservationFromLevelFiveFeelsNearbyPower() {
        ServerPlayer bob = other(host, "Bob");
        host.run("/haki give Dev observation 5");
        host.run("/haki power Bob 30000000");
        clear(dev);
        send(dev, new HakiNetwork.KeyPressed(HakiType.OBSERVATION.ordinal()));
        // Opening Observation sends one ObservationSense payload that pairs Bob's id with the
        // STRONGER verdict.
        assertEquals(List.of(new HakiNetwork.ObservationSense(List.of(bob.getId()), List.of(PowerLevel.STRONGER))),
                sent(dev, HakiNetwork.ObservationSense.class));
    }

    @Test
    void loginRollsPotentialOnceAndRulesReachEveryClient() {
        ServerPlayer bob = other(host, "Bob");
        // Bob joined after start(), and login has already rolled his potential.
        assertTrue(HakiServer.get(bob).potentialRolled());
        // Login sends the rules once, with armamentTransparency at 50.
        assertEquals(List.of(new HakiNetwork.HakiRulesSync(true, 50, true)), sent(bob, HakiNetwork.HakiRulesSync.class));
        clear(dev, bob);
        // The value 150 is sent as 100, and each online player receives the new rules.
        host.run("/gamerule armamentTransparency 150");
        for (ServerPlayer p : List.of(dev, bob)) {
            assertEquals(List.of(new HakiNetwork.HakiRulesSync(true, 100, true)), sent(p, HakiNetwork.HakiRulesSync.class));
        }
    }
}
