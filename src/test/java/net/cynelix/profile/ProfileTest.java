/*
 * Tests the player profile: race, affiliation, origin and mink commands, bounty, merit and reset,
 * choices sent from the client, rewards for kills and Haki level-ups, and the bounty board.
 * Commands go through host.run, which returns the feedback lines, and client choices are packets
 * passed to send. Results are read from ProfileData through ProfileServer.get and from the Sync,
 * RaceSync and chat messages each player receives.
 */
package net.cynelix.profile;

import static net.cynelix.PlayRig.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.cynelix.haki.HakiServer;
import net.cynelix.haki.HakiType;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProfileTest {
    OnePieceHost host;
    ServerPlayer dev;
    ProfileData data;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        data = ProfileServer.get(dev);
    }

    @Test
    void raceAndAffiliationCommandsRefuseHuntedMarinesForAllOrNone() {
        ServerPlayer bob = other(host, "Bob");
        host.run("/profile race Dev lunarian");
        // @a also takes in dev, who is a lunarian, so the whole command is refused and Bob is left
        // unchanged as well.
        assertEquals(List.of("That race may not join the marines"), host.run("/profile affiliation @a marine"));
        assertNull(ProfileServer.get(bob).affiliation());
        host.run("/profile affiliation Bob marine");
        // The rule is checked from both sides: with Bob a marine, the race change is refused.
        assertEquals(List.of("That race may not join the marines"), host.run("/profile race Bob buccaneer"));
        assertEquals(List.of("Unknown value"), host.run("/profile race Dev elf"));
        // With a race allowed for all, both players are updated and the count reads 2.
        assertEquals(List.of("Updated the profile of 2 player(s)"), host.run("/profile race @a human"));
        assertEquals(Race.HUMAN, ProfileServer.get(bob).race());
    }

    @Test
    void bountyMeritAndResetCommandsKeepThePurse() {
        host.run("/profile race Dev human");
        host.run("/profile origin Dev ohara");
        host.run("/profile bounty Dev 1500");
        host.run("/profile merit Dev 150");
        // 150 merit comes out as the rank Ensign.
        assertEquals("Ensign", data.rank().getString());
        data.setPurse(7);
        clear(dev);
        host.run("/profile reset Dev");
        assertTrue(data.race() == null && data.origin() == null && data.bounty() == 0 && data.merit() == 0);
        // Reset clears race, origin, bounty and merit but keeps the purse at 7.
        assertEquals(7, data.purse());
        assertTrue(sent(dev, ProfileServer.Sync.class).get(0).choose(), "the reset player is asked to choose again");
    }

    @Test
    void choicesFromTheClientAreCheckedAndAnswered() {
        ServerPlayer bob = other(host, "Bob");
        assertTrue(sent(bob, ProfileServer.Sync.class).get(0).choose(), "a new player is asked on login");
        ProfileData d = ProfileServer.get(bob);
        clear(bob);
        send(bob, new ProfileServer.Choose("lunarian", "marine"));
        // lunarian with marine is refused, so no race is set.
        assertNull(d.race());
        assertEquals(1, sent(bob, ProfileServer.Sync.class).size(), "a refusal resyncs");
        send(bob, new ProfileServer.Choose("human", "pirate"));
        assertEquals(List.of("You are now a Human (Pirate)"), told(bob));
        // The second Sync still asks for a choice, because a human has no origin yet.
        assertTrue(sent(bob, ProfileServer.Sync.class).get(1).choose(), "a human still picks an origin");
        clear(bob);
        send(bob, new ProfileServer.Choose("mink", "marine"));
        // Once a race is set, a second Choose is ignored: no Sync is sent and Bob stays human.
        assertTrue(sent(bob, ProfileServer.Sync.class).isEmpty() && d.race() == Race.HUMAN, "no second choice");
        send(bob, new ProfileServer.ChooseMink("wolf", true));
        // A human's mink choice is ignored.
        assertNull(d.minkSpecies());
        send(bob, new ProfileServer.ChooseOrigin("wano"));
        assertEquals(Origin.WANO, d.origin());
        // Index 1 is the second Sync since the clear, the one after the origin was set, and it no
        // longer asks for a choice.
        assertFalse(sent(bob, ProfileServer.Sync.class).get(1).choose());
    }

    @Test
    void minkChoiceSetsTheAnimalAndItsBody() {
        host.run("/profile race Dev mink");
        clear(dev);
        send(dev, new ProfileServer.ChooseMink("fox", true));
        assertEquals(MinkSpecies.FOX, data.minkSpecies());
        assertEquals(List.of("You are a Fox Mink"), told(dev));
        // The look joins the species with "+hair" because hair was chosen as true.
        assertEquals("fox+hair", sent(dev, RaceTraits.RaceSync.class).get(0).look());
        // The scale is the target height over the 1.8 player height: 1.75 / 1.8 for a fox.
        assertEquals(1.75 / 1.8, dev.getScale(), 1e-6);
        host.run("/profile mink Dev wolf");
        assertEquals(2.0 / 1.8, dev.getScale(), 1e-6);
        // Changing species by command also clears the hair flag.
        assertFalse(data.hairFur());
    }

    @Test
    void killsPayBountyToPiratesAndMeritToMarines() {
        ServerPlayer bob = other(host, "Bob"), carl = other(host, "Carl");
        host.run("/profile affiliation Dev pirate");
        host.run("/profile affiliation Bob marine");
        clear(dev);
        // 1000 damage is more than the target's health, so each hit kills.
        bob.hurt(dev.damageSources().playerAttack(dev), 1000);
        // A pirate's kill of a marine pays the 5M floor plus 5M, giving 10,000,000.
        assertEquals(10_000_000L, data.bounty(), "5M floor plus 5M for a marine");
        assertTrue(told(dev).contains("Your bounty is now ฿10,000,000"));
        host.run("/profile affiliation Dev marine");
        host.run("/profile affiliation Carl revolutionary");
        host.run("/profile bounty Carl 42000000");
        clear(dev);
        carl.hurt(dev.damageSources().playerAttack(dev), 1000);
        // As a marine, dev earns 47 merit for this kill, and the bounty stays at 10,000,000.
        assertEquals(47, data.merit());
        assertTrue(told(dev).contains("Promoted to Petty Officer"));
        assertEquals(10_000_000L, data.bounty());
    }

    @Test
    void hakiLevelUpPaysAMillionALevel() {
        host.run("/profile affiliation Dev pirate");
        host.run("/haki give Dev observation 1");
        HakiServer.get(dev).setActive(HakiType.OBSERVATION, true);
        // Adding 99.5 mastery to an active level 1 Haki carries it to level 2 within the next 20
        // ticks.
        HakiServer.get(dev).addMastery(HakiType.OBSERVATION, 99.5f);
        host.tick(20);
        assertEquals(2, HakiServer.get(dev).rawLevel(HakiType.OBSERVATION));
        // For a pirate, that level-up leaves the bounty at 2,000,000.
        assertEquals(2_000_000L, data.bounty());
    }

    @Test
    void bountyBoardNotesWantedPlayersEveryTenSeconds() {
        host.run("/profile bounty Dev 5000000");
        // The board noted dev at login, when the bounty was still zero, so it stays empty until
        // the next check.
        assertTrue(BountyBoard.get(host.server()).top(5).isEmpty(), "noted at login with no bounty");
        // 200 ticks is ten seconds, enough for one more pass that records the 5,000,000 bounty.
        host.tick(200);
        assertEquals(List.of(new BountyBoard.Wanted(dev.getUUID(), "Dev", 5_000_000L, "minecraft:plains")),
                BountyBoard.get(host.server()).top(5));
    }
}
