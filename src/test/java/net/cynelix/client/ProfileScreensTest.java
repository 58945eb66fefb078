package net.cynelix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.cynelix.profile.MinkSpecies;
import net.cynelix.profile.Origin;
import net.cynelix.profile.ProfileServer;
import net.cynelix.profile.Race;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProfileScreensTest {
    ClientRig c;

    @BeforeEach
    void join() {
        c = new ClientRig();
        ProfileServer.sync(c.server);
        c.deliver();
    }

    @Test
    void choiceScreenSendsRaceAndAffiliationThenMinkScreenTheSpecies() {
        assertInstanceOf(ChoiceScreen.class, c.mc.screen, "a new player is asked to choose");
        c.click("race.onepiece.human");
        c.click("affiliation.onepiece.marine");
        c.click("race.onepiece.lunarian");
        c.click("profile.onepiece.set_sail");
        assertTrue(c.sent(ProfileServer.Choose.class).isEmpty(), "a lunarian can't stay a marine");
        c.click("race.onepiece.mink");
        c.click("affiliation.onepiece.pirate");
        c.click("profile.onepiece.set_sail");
        assertEquals(List.of(new ProfileServer.Choose("mink", "pirate")), c.sent(ProfileServer.Choose.class));

        c.toServer();
        assertInstanceOf(MinkScreen.class, c.mc.screen, "a mink then picks a species");
        c.click("mink.onepiece.fox");
        c.click("profile.onepiece.mink_fur_hair");
        c.click("profile.onepiece.mink_done");
        assertEquals(List.of(new ProfileServer.ChooseMink("fox", true)), c.sent(ProfileServer.ChooseMink.class));
        assertNull(c.mc.screen);
        assertEquals(MinkSpecies.FOX, ProfileClient.MINE.minkSpecies());
        c.toServer();
        assertNull(c.mc.screen, "nothing left to choose");
        assertEquals(Race.MINK, RaceClient.race(c.player.getId()), "own race from the profile");
    }

    @Test
    void humansPickAnOrigin() {
        c.click("race.onepiece.human");
        c.click("affiliation.onepiece.pirate");
        c.click("profile.onepiece.set_sail");
        c.toServer();
        assertInstanceOf(OriginScreen.class, c.mc.screen);
        c.click("origin.onepiece.ohara");
        c.click("profile.onepiece.origin_done");
        assertEquals(List.of(new ProfileServer.ChooseOrigin("ohara")), c.sent(ProfileServer.ChooseOrigin.class));
        assertEquals(Origin.OHARA, ProfileClient.MINE.origin());
    }
}
