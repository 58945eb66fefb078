/*
 * Exercises the Berries purse commands and player-to-player trading on a started host, with an
 * operator "Dev" and a second player "Bob". Commands go through the server's dispatcher via run,
 * client trade actions are injected as payloads via act, and replies are read back from each
 * connection's sent packets. told keeps a per-player cursor into those packets, so each call
 * returns only what arrived since the previous call. lastState reads the latest State payload to
 * check what a trade window shows.
 */
package net.cynelix.trade;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.OnePieceHost;
import net.cynelix.PlayRig;
import net.cynelix.profile.ProfileServer;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Berries commands, trade requests and trade sessions. */
class TradeTest {
    OnePieceHost host;
    ServerPlayer dev, bob;

    @BeforeEach
    void start() {
        host = OnePieceHost.start();
        dev = host.player();
        bob = host.addPlayer("Bob");
        // Reading once for each player here keeps join messages out of the first assertion.
        told(dev);
        told(bob);
    }

    /**
     * For each player, how many sent packets told has already read; players not yet seen start at
     * 0.
     */
    final Map<ServerPlayer, Integer> seen = new HashMap<>();

    /** Chat lines the player got since the last call. */
    List<String> told(ServerPlayer p) {
        List<String> out = new ArrayList<>();
        var sent = p.connection.sentPackets();
        // Only system chat packets are kept, as plain strings; other packets are skipped but still
        // counted as read.
        sent.subList(seen.getOrDefault(p, 0), sent.size()).forEach(pk -> {
            if (pk instanceof ClientboundSystemChatPacket chat) out.add(chat.content().getString());
        });
        seen.put(p, sent.size());
        return out;
    }

    List<String> run(ServerPlayer p, String command) {
        // Draining earlier chat first leaves only the replies to this command in the result.
        told(p);
        host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
        return told(p);
    }

    long purse(ServerPlayer p) {
        return ProfileServer.get(p).purse();
    }

    /** A trade action from the player's client. */
    static void act(ServerPlayer p, int action, long amount) {
        PlayRig.send(p, new TradeServer.Action(action, amount));
    }

    TradeServer.State lastState(ServerPlayer p) {
        // This reads payloads, not packets, and takes the newest State. If none has been sent,
        // get(-1) throws IndexOutOfBoundsException.
        List<TradeServer.State> s = p.connection.sentPayloads().stream()
                .filter(TradeServer.State.class::isInstance).map(TradeServer.State.class::cast).toList();
        return s.get(s.size() - 1);
    }

    /** Dev asks, Bob accepts: both trade windows open. */
    void trade() {
        run(dev, "/trade Bob");
        run(bob, "/trade accept");
    }

    @Test
    void berriesShowsAndOperatorsChangeThePurse() {
        assertEquals(List.of("Your purse: \u0e3f0"), run(dev, "/berries"));
        // Both lines reach Dev because Dev is both the sender and the recipient.
        assertEquals(List.of("Your purse: \u0e3f1,500,000", "Updated the Berries of 1 player(s)"),
                run(dev, "/berries give Dev 1500000"));
        run(dev, "/berries take Dev 500000");
        assertEquals(1_000_000, purse(dev));
        run(dev, "/berries set Bob 42");
        assertEquals(42, purse(bob));
        // Bob sees the change to his purse in his own chat.
        assertEquals(List.of("Your purse: \u0e3f42"), told(bob));
        // After the deop, Bob's give leaves his purse at 42, so the change subcommands need
        // operator level.
        host.server().getPlayerList().deop(bob.getGameProfile());
        run(bob, "/berries give Bob 1000");
        assertEquals(42, purse(bob));
    }

    @Test
    void anAcceptedRequestOpensBothTradeWindows() {
        assertEquals(List.of("Trade request sent to Bob"), run(dev, "/trade Bob"));
        assertEquals(List.of("Dev asks to trade with you [Accept] [Reject]"), told(bob));
        run(bob, "/trade accept Dev");
        TradeMenu mine = (TradeMenu) dev.containerMenu, theirs = (TradeMenu) bob.containerMenu;
        assertEquals(bob.getUUID(), mine.partner);
        assertEquals("Dev", theirs.partnerName);
        // A fresh trade starts with nothing offered and no one ready.
        assertEquals(new TradeServer.State(0, 0, false, false, false), lastState(bob));
    }

    @Test
    void requestsAreCheckedAndAnswered() {
        assertEquals(List.of("You cannot trade with yourself"), run(dev, "/trade Dev"));
        assertEquals(List.of("No trade request to answer"), run(bob, "/trade accept"));
        run(dev, "/trade Bob");
        assertEquals(List.of("You rejected Dev's trade"), run(bob, "/trade reject"));
        assertEquals(List.of("Bob rejected your trade"), told(dev));
        assertEquals(List.of("No trade request to answer"), run(bob, "/trade accept Dev"));
        // Asking back someone who asked you is taken as yes.
        run(dev, "/trade Bob");
        run(bob, "/trade Dev");
        assertInstanceOf(TradeMenu.class, dev.containerMenu);
        ServerPlayer cat = host.addPlayer("Cat");
        assertEquals(List.of("Dev is busy trading"), run(cat, "/trade Dev"));
        // An unanswered request lapses after a minute.
        run(cat, "/trade Bob");
        // 1200 ticks, one minute at 20 ticks a second, lets Cat's pending request lapse.
        host.tick(1200);
        assertEquals(List.of("No trade request to answer"), run(bob, "/trade reject Cat"));
    }

    @Test
    void bothReadyAfterTheOffersSettleSwapsThem() {
        dev.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        run(dev, "/berries set Bob 100");
        trade();
        // Slot 45 of the open menu is the hotbar's first slot, so quick-moving it offers all 3
        // diamonds.
        dev.containerMenu.quickMoveStack(dev, 45); // the hotbar's first slot onto Dev's offer
        act(bob, TradeServer.Action.BERRIES, 250); // more than Bob has: his whole purse is staked
        // Bob's 250 is cut down to his purse of 100 in what Dev's window shows.
        assertEquals(new TradeServer.State(0, 100, false, false, true), lastState(dev));
        act(dev, TradeServer.Action.READY, 0);
        // A ready pressed right after an offer changes is ignored; after 30 ticks it counts.
        assertFalse(lastState(dev).meReady(), "no confirming while the offers settle");
        host.tick(30);
        act(dev, TradeServer.Action.READY, 0);
        act(bob, TradeServer.Action.READY, 0);
        // With both ready, the diamonds go to Bob and the 100 Berries go to Dev. Dev's open menu
        // also returns to his own inventory.
        assertEquals(3, bob.getInventory().countItem(Items.DIAMOND));
        assertEquals(0, dev.getInventory().countItem(Items.DIAMOND));
        assertEquals(100, purse(dev));
        assertEquals(0, purse(bob));
        assertEquals(List.of("Trade done with Bob"), told(dev));
        assertSame(dev.inventoryMenu, dev.containerMenu);
    }

    @Test
    void aTradeCalledOffReturnsBothOffers() {
        dev.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        trade();
        dev.containerMenu.quickMoveStack(dev, 45);
        // Closing the window cancels the trade and returns the 3 offered diamonds to Dev.
        dev.closeContainer();
        assertEquals(3, dev.getInventory().countItem(Items.DIAMOND));
        assertEquals(List.of("Dev cancelled the trade"), told(bob));
        assertSame(bob.inventoryMenu, bob.containerMenu);
        // Leaving the game calls it off too, and so does a purse emptied before both confirm.
        trade();
        host.server().getPlayerList().remove(bob);
        assertEquals(List.of("Bob cancelled the trade"), told(dev));
        ServerPlayer cat = host.addPlayer("Cat");
        run(dev, "/berries set Cat 10");
        run(dev, "/trade Cat");
        run(cat, "/trade accept");
        act(cat, TradeServer.Action.BERRIES, 10);
        host.tick(30);
        // Cat's purse is emptied after she staked 10, so the confirmation cannot be paid and
        // nothing moves.
        run(dev, "/berries set Cat 0");
        act(dev, TradeServer.Action.READY, 0);
        act(cat, TradeServer.Action.READY, 0);
        // Cat's first chat line since the last read is her purse update from the set command, so
        // subList(1, 2) takes the cancellation line.
        assertEquals(List.of("Trade cancelled: not enough berries"), told(cat).subList(1, 2));
        assertEquals(0, purse(dev));
    }
}
