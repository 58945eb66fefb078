/*
 * Tests crew handling as players send it packets: forming, inviting, titles, captaincy hand-over,
 * refusals, alliances, enmity and flags. act wraps a CrewServer.Action as an Act carrying the
 * action's ordinal and the argument as text, and view reads the last View packet a player was
 * sent. State is checked both in CrewData, fetched from the server, and in the messages and
 * packets each player receives. Each test starts a fresh host with dev and Bob and clears what was
 * recorded for them.
 */
package net.cynelix.profile;

import static net.cynelix.PlayRig.*;
import static net.cynelix.profile.CrewServer.Action.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import example.OnePieceHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CrewTest {
    OnePieceHost host;
    ServerPlayer dev, bob;
    CrewData crews;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        bob = other(host, "Bob");
        crews = CrewData.get(host.server());
        // Clearing the recorded messages first means exact-list assertions such as the one on
        // told(dev) see only what the test causes.
        clear(dev, bob);
    }

    private static void act(ServerPlayer p, CrewServer.Action action, Object arg) {
        // The argument always goes as a string, whether it is a name, a crew id, a UUID with a
        // title, or "" when none is needed.
        send(p, new CrewServer.Act(action.ordinal(), String.valueOf(arg)));
    }

    private static CompoundTag view(ServerPlayer p) {
        List<CrewServer.View> views = sent(p, CrewServer.View.class);
        // The most recent View is taken, so assertions see the state after the latest action.
        return views.get(views.size() - 1).data();
    }

    @Test
    void crewIsFormedJoinedTitledAndHandedOnWhenTheCaptainLeaves() {
        // The padded name is stored trimmed, as "Straw Hats".
        act(dev, CREATE, "  Straw Hats ");
        CrewData.Crew crew = crews.crewOf(dev.getUUID());
        assertEquals("Straw Hats", crew.name);
        assertTrue(told(dev).contains("You formed the crew Straw Hats"));
        // Bob, outside any crew, already sees the new crew in his list of other crews.
        assertEquals("Straw Hats", view(bob).getList("Others", 10).getCompound(0).getString("Name"));
        act(dev, INVITE, "Bob");
        assertTrue(told(bob).contains("You are invited to the crew Straw Hats by Dev"));
        act(bob, ACCEPT_INVITE, crew.id);
        assertSame(crew, crews.crewOf(bob.getUUID()));
        // The SET_TITLE argument is a member UUID and a title joined by "|".
        act(bob, SET_TITLE, bob.getUUID() + "|shipwright");
        assertEquals("crewmate", crew.title(bob.getUUID()), "only the captain gives titles");
        act(dev, SET_TITLE, bob.getUUID() + "|shipwright");
        assertEquals("shipwright", crew.title(bob.getUUID()));
        // Clearing Bob first lets the contains check below see only what the captain's leaving
        // sent.
        clear(bob);
        act(dev, LEAVE, "");
        assertEquals(bob.getUUID(), crew.captain);
        assertTrue(told(bob).contains("Bob is the new captain"));
        assertTrue(view(bob).getCompound("Crew").getBoolean("Captain"));
        // Once dev has left, its view has no Crew entry at all.
        assertFalse(view(dev).contains("Crew"));
    }

    @Test
    void requestsOutsideTheRulesAreRefused() {
        act(dev, CREATE, "ab");
        // "ab" has 2 characters, one short of the 3 to 24 allowed.
        assertEquals(List.of("A crew name needs 3 to 24 characters"), told(dev));
        act(dev, CREATE, "Straw Hats");
        CrewData.Crew crew = crews.crewOf(dev.getUUID());
        act(bob, CREATE, "straw hats ");
        // The name clash is found without regard to case or trailing spaces, and the reply shows
        // the trimmed name as Bob typed it.
        assertEquals(List.of("The name straw hats is taken"), told(bob));
        act(bob, ACCEPT_INVITE, crew.id);
        assertNull(crews.crewOf(bob.getUUID()), "no invite, no joining");
        act(dev, INVITE, "Bob");
        act(bob, DECLINE_INVITE, crew.id);
        // A declined invite is gone, so accepting afterwards does nothing.
        act(bob, ACCEPT_INVITE, crew.id);
        assertNull(crews.crewOf(bob.getUUID()));
        act(dev, SET_TITLE, dev.getUUID() + "|cook");
        act(dev, KICK, dev.getUUID());
        send(dev, new CrewServer.Act(99, ""));
        // Retitling the captain, kicking oneself and the unknown action 99 all leave the title as
        // "captain" and the crew list unchanged.
        assertEquals("captain", crew.title(dev.getUUID()));
        assertEquals(List.of(crew), crews.crews());
    }

    @Test
    void alliancesNeedBothCaptainsAndEnmityIsOneSided() {
        act(dev, CREATE, "Straw Hats");
        act(bob, CREATE, "Heart Pirates");
        CrewData.Crew a = crews.crewOf(dev.getUUID()), b = crews.crewOf(bob.getUUID());
        act(dev, REQUEST_ALLIANCE, b.id);
        assertTrue(told(bob).contains("Straw Hats offers an alliance"));
        // A one-sided request shows as "asked" in the requester's view until the other captain
        // accepts.
        assertEquals("asked", view(dev).getList("Others", 10).getCompound(0).getString("Relation"));
        act(bob, ACCEPT_ALLIANCE, a.id);
        assertTrue(a.allies.contains(b.id) && b.allies.contains(a.id));
        act(bob, DECLARE_ENEMY, a.id);
        // Declaring an enemy ends the alliance on both sides, but only the declaring crew lists
        // the other as an enemy.
        assertTrue(a.allies.isEmpty() && b.enemies.contains(a.id) && a.enemies.isEmpty());
        assertEquals("hostile", view(dev).getList("Others", 10).getCompound(0).getString("Relation"));
        act(dev, DISBAND, "");
        assertEquals(List.of(b), crews.crews());
        // Disbanding removes crew a and clears it from b's enemy list too.
        assertTrue(b.enemies.isEmpty(), "a disbanded crew leaves no trace");
    }

    @Test
    void flagsArePaintedByThoseAllowedAndSentToEveryone() {
        byte[] px = JollyRoger.classic();
        // A 10-byte array is refused as a flag, so nothing is stored.
        send(dev, new CrewServer.SetFlag(new byte[10]));
        assertTrue(crews.flags().isEmpty());
        send(dev, new CrewServer.SetFlag(px));
        // A captainless player's flag is stored under "p:" followed by its UUID.
        assertArrayEquals(px, crews.flag("p:" + dev.getUUID()));
        assertEquals("p:" + dev.getUUID(), sent(bob, CrewServer.FlagSync.class).get(0).key());
        assertTrue(told(dev).contains("Flag saved"));
        act(dev, CREATE, "Straw Hats");
        act(dev, INVITE, "Bob");
        act(bob, ACCEPT_INVITE, crews.crewOf(dev.getUUID()).id);
        send(bob, new CrewServer.SetFlag(px));
        // A crewmate's flag key resolves to the crew's key, and nothing is stored under it.
        assertNull(crews.flag(crews.flagKey(bob.getUUID())), "a crewmate may not paint");
        send(dev, new CrewServer.SetFlag(px));
        assertTrue(told(bob).contains("Dev painted a new crew flag"));
        ServerPlayer carl = other(host, "Carl");
        // Carl receives one FlagSync for each flag stored so far: dev's personal flag and the crew
        // flag.
        assertEquals(2, sent(carl, CrewServer.FlagSync.class).size(), "flags go out on login");
    }
}
