/*
 * Holds one trade between players a and b: two nine-slot offer containers, each side's berry stake
 * and ready flag, and a settle window. Any change to an offer or stake clears both ready flags and
 * restarts the window through changed. Ready can only be switched on after tick sees the window
 * run out. Once both are ready, complete swaps berries and items; cancel instead gives each offer
 * back to its owner. Both endings set over, which makes changed, setBerries, toggleReady, tick,
 * sync and cancel return early, and then tell TradeServer to drop the session.
 */
package net.cynelix.trade;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.cynelix.profile.ProfileData;
import net.cynelix.profile.ProfileServer;

/**
 * TradeServer.accept creates sessions with the requester as a and the accepting player as b.
 */
public final class TradeSession {
    /** How long offers must sit untouched before either side can confirm on
     * them: 1.5 seconds. Counts changed items or berries. */
    static final int SETTLE_TICKS = 30;

    final ServerPlayer a;
    final ServerPlayer b;
    /**
     * Offered items sit here, outside both inventories, until complete or cancel moves them out
     * with give.
     */
    final SimpleContainer offerA = new SimpleContainer(9);
    final SimpleContainer offerB = new SimpleContainer(9);
    /**
     * Stakes are clamped to the purse when set, but the real balances are checked again in
     * complete.
     */
    long berriesA;
    long berriesB;
    boolean readyA;
    boolean readyB;
    /** Earliest game-time either side may confirm a new deal. */
    private long settleUntil;
    /**
     * True while the settle window is open; only tick clears it.
     */
    private boolean settling;
    private boolean over;

    TradeSession(ServerPlayer a, ServerPlayer b) {
        this.a = a;
        this.b = b;
        // Any change reported by either offer container runs changed.
        offerA.addListener(c -> changed());
        offerB.addListener(c -> changed());
    }

    boolean alive() {
        return !over;
    }

    boolean involves(ServerPlayer p) {
        return p == a || p == b;
    }

    ServerPlayer other(ServerPlayer p) {
        // Any player who is not a gets a back as the partner, so callers must pass a participant.
        return p == a ? b : a;
    }

    SimpleContainer offerOf(ServerPlayer p) {
        // Any player who is not a gets offerB.
        return p == a ? offerA : offerB;
    }

    void changed() {
        if (over) {
            return;
        }
        // Anything changes, so unsettle and require fresh consent from both.
        readyA = false;
        readyB = false;
        // Uses a's level clock. Example: a change at game time 1000 sets settleUntil to 1030, and
        // tick clears settling at 1030 or later.
        settleUntil = a.serverLevel().getGameTime() + SETTLE_TICKS;
        settling = true;
        sync();
    }

    void setBerries(ServerPlayer p, long amount) {
        if (over) {
            return;
        }
        // Stake only what they can actually afford.
        amount = Math.max(0, Math.min(amount, ProfileServer.get(p).purse()));
        // An unchanged amount still syncs, so the sender's client gets the current (possibly
        // clamped) values back without resetting anyone's ready flag.
        if (p == a ? amount == berriesA : amount == berriesB) {
            sync();
            return;
        }
        if (p == a) {
            berriesA = amount;
        } else {
            berriesB = amount;
        }
        changed();
    }

    void toggleReady(ServerPlayer p) {
        if (over) {
            return;
        }
        boolean ready = p == a ? readyA : readyB;
        // Cannot confirm during the settle window.
        if (!ready && settling) {
            return;
        }
        if (p == a) {
            readyA = !readyA;
        } else {
            readyB = !readyB;
        }
        if (readyA && readyB) {
            complete();
        } else {
            sync();
        }
    }

    /** Ends the cool-down once time has run out. */
    void tick() {
        if (over || !settling) {
            return;
        }
        // Compares against a's level clock, the same clock changed used to set settleUntil.
        if (a.serverLevel().getGameTime() >= settleUntil) {
            settling = false;
            sync();
        }
    }

    void sync() {
        if (over) {
            return;
        }
        // Each player gets the state from their own side: a receives (berriesA, berriesB, readyA,
        // readyB), and b gets the mirror image.
        PacketDistributor.sendToPlayer(a, new TradeServer.State(berriesA, berriesB,
                readyA, readyB, settling));
        PacketDistributor.sendToPlayer(b, new TradeServer.State(berriesB, berriesA,
                readyB, readyA, settling));
    }

    private void complete() {
        ProfileData pa = ProfileServer.get(a);
        ProfileData pb = ProfileServer.get(b);
        // A purse can shrink after setBerries clamped the stake, so a shortfall here cancels the
        // trade and gives the items back.
        if (pa.purse() < berriesA || pb.purse() < berriesB) {
            cancel(Component.translatable("trade.onepiece.short_berries"));
            return;
        }
        // Setting over before any transfer makes cancel, changed and sync return early from here
        // on.
        over = true;
        // Example: A has 100 and stakes 30, B has 50 and stakes 10; A ends with 100-30+10=80 and B
        // with 50-10+30=70.
        pa.setPurse(pa.purse() - berriesA + berriesB);
        pb.setPurse(pb.purse() - berriesB + berriesA);
        // Items cross over: a's offer goes to b and b's offer goes to a.
        give(offerA, b);
        give(offerB, a);
        ProfileServer.sync(a);
        ProfileServer.sync(b);
        for (ServerPlayer p : new ServerPlayer[] {a, b}) {
            p.closeContainer();
            p.sendSystemMessage(Component.translatable("trade.onepiece.done",
                    other(p).getDisplayName()));
            p.level().playSound(null, p.blockPosition(), SoundEvents.VILLAGER_YES,
                    SoundSource.PLAYERS, 0.6f, 1.0f);
            p.level().playSound(null, p.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                    SoundSource.PLAYERS, 0.5f, 1.2f);
        }
        TradeServer.ended(this);
    }

    void cancel(Component why) {
        if (over) {
            return;
        }
        over = true;
        // Each offer goes back to the player who put it up, even if that player has disconnected.
        give(offerA, a);
        give(offerB, b);
        for (ServerPlayer p : new ServerPlayer[] {a, b}) {
            // Closes the screen only if it is still the trade menu, leaving any other open
            // container alone.
            if (p.containerMenu instanceof TradeMenu) {
                p.closeContainer();
            }
            // Disconnected players get no message or sound.
            if (!p.hasDisconnected()) {
                p.sendSystemMessage(why);
                p.level().playSound(null, p.blockPosition(), SoundEvents.VILLAGER_NO,
                        SoundSource.PLAYERS, 0.6f, 1.0f);
            }
        }
        TradeServer.ended(this);
    }

    private static void give(SimpleContainer offer, ServerPlayer to) {
        for (int i = 0; i < offer.getContainerSize(); i++) {
            // removeItemNoUpdate empties the slot as it takes the stack, so the offer ends empty.
            ItemStack stack = offer.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                to.getInventory().placeItemBackInInventory(stack);
            }
        }
    }
}
