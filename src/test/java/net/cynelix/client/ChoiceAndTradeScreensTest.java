/*
 * Drives the client's profile and trade screens through a `ClientRig`. Each test clicks labels by
 * translation key, then checks the payloads the client sent. `toServer` lets the server answer,
 * which opens the next screen. Before each test the server syncs profile data and the rig delivers
 * it, which is what puts `ChoiceScreen` up for the first test.
 */
package net.cynelix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import net.cynelix.profile.*;
import net.cynelix.trade.*;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class ChoiceAndTradeScreensTest {
    @RegisterExtension
    final ClientRig c = new ClientRig();

    @BeforeEach
    void join() {
        ProfileServer.sync(c.server);
        c.deliver();
    }

    @Test
    void choiceThenMinkScreensSendThePicks() {
        assertInstanceOf(ChoiceScreen.class, c.mc.screen);
        c.click("race.onepiece.human");
        c.click("affiliation.onepiece.marine");
        c.click("race.onepiece.lunarian");
        c.click("profile.onepiece.set_sail");
        // Picking lunarian after marine and then setting sail sends no `Choose` payload.
        assertTrue(c.sent(ProfileServer.Choose.class).isEmpty(), "a lunarian can't stay a marine");
        c.click("race.onepiece.mink");
        c.click("affiliation.onepiece.pirate");
        c.click("profile.onepiece.set_sail");
        // Only the final, valid pair is sent: mink and pirate, as plain ids.
        assertEquals(List.of(new ProfileServer.Choose("mink", "pirate")), c.sent(ProfileServer.Choose.class));

        // Forwarding `Choose` to the server brings back the answer that opens `MinkScreen`.
        c.toServer();
        assertInstanceOf(MinkScreen.class, c.mc.screen);
        c.click("mink.onepiece.fox");
        c.click("profile.onepiece.mink_fur_hair");
        c.click("profile.onepiece.mink_done");
        assertEquals(List.of(new ProfileServer.ChooseMink("fox", true)), c.sent(ProfileServer.ChooseMink.class));
        assertNull(c.mc.screen);
        // The local profile already shows fox before `ChooseMink` has been forwarded.
        assertEquals(MinkSpecies.FOX, ProfileClient.MINE.minkSpecies());
        c.toServer();
        assertNull(c.mc.screen, "nothing left to choose");
        // Race is looked up by entity id, which the rig makes match the server player.
        assertEquals(Race.MINK, RaceClient.race(c.player.getId()));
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

    @Test
    void tradeScreenOpensFromTheServerAndSendsOffersReadyAndCancel() {
        // A purse of 100 sets the cap the typed amount is checked against below.
        ProfileServer.get(c.server).setPurse(100);
        ProfileServer.sync(c.server);
        c.deliver();
        // The choice screen from the join sync is closed, so only the trade can open a screen.
        c.mc.setScreen(null);
        ServerPlayer ann = c.host.addPlayer("Ann");
        c.host.server().getCommands().performPrefixedCommand(ann.createCommandSourceStack(), "/trade Dev");
        // `run` delivers the server's answers, and those open `TradeScreen` on the client.
        c.run("/trade accept");
        TradeScreen s = assertInstanceOf(TradeScreen.class, c.mc.screen);
        assertEquals(ann.getUUID(), s.getMenu().partner);
        assertEquals("Ann", s.getMenu().partnerName);
        assertSame(s.getMenu(), c.player.containerMenu);
        assertEquals(c.server.containerMenu.containerId, s.getMenu().containerId);
        // The first edit box on the screen is the berry amount.
        EditBox berries = (EditBox) s.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        s.setFocused(berries);
        // Each keystroke that leaves an amount within the purse sends `Action(0, amount)`: 5, then
        // 50. The third digit makes 500, which sends nothing, and the box stays at 50.
        s.charTyped('5', 0);
        s.charTyped('0', 0);
        s.charTyped('0', 0); // 500 is more than the purse holds
        // While the box has focus, a server state with 70 does not overwrite what the player
        // typed.
        c.receive(new TradeServer.State(70, 0, false, false, false));
        assertEquals("50", berries.getValue());
        berries.setFocused(false);
        c.receive(new TradeServer.State(70, 0, false, false, false));
        assertEquals("70", berries.getValue(), "the server's own amount is shown");
        // Trade sends `Action(1, 0)` and cancel sends `Action(2, 0)`. This completes the four
        // actions expected below.
        c.click("trade.onepiece.trade");
        c.click("trade.onepiece.cancel");
        assertEquals(List.of(new TradeServer.Action(0, 5), new TradeServer.Action(0, 50), new TradeServer.Action(1, 0),
                new TradeServer.Action(2, 0)), c.sent(TradeServer.Action.class));
        // The final flag is set in this state, and the trade click after it must send nothing.
        c.receive(new TradeServer.State(70, 0, false, false, true));
        c.click("trade.onepiece.trade");
        assertEquals(4, c.sent(TradeServer.Action.class).size(), "no readying while the trade settles");
    }
}
