/*
 * Stands up a client beside a started host for each test. It builds a `ClientLevel` and
 * `LocalPlayer` that mirror the host's server player and installs them in the `Minecraft`
 * singleton. Payloads travel by hand: `deliver` drains what the server sent the player, and
 * `toServer` forwards the client's new payloads and then delivers the replies. Both go through
 * `route`, which round-trips each payload through its registered codec and runs the handler with a
 * hand-made context. `click` renders the open screen into a recording `Ink` and clicks a label
 * found there. `afterEach` returns the shared `Minecraft` to a logged-out state.
 */
package net.cynelix.client;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import example.OnePieceHost;
import net.minecraft.client.*;
import net.minecraft.client.gui.*;
import net.minecraft.client.multiplayer.*;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The host's player "Dev" joined from this client: the client level and local player mirror the
 * server player (same id, profile, place). Payloads go through their codec to the registered handler.
 */
final class ClientRig implements AfterEachCallback {
    final OnePieceHost host = OnePieceHost.start();
    final Minecraft mc = Minecraft.getInstance();
    final ClientPacketListener connection = new ClientPacketListener();
    final ServerPlayer server = host.player();
    final ClientLevel level;
    final LocalPlayer player;
    /**
     * This counts how many client payloads have gone to the server. The client's sent list is
     * never cleared, so `toServer` starts from this index, while `sent` still sees every payload
     * since the rig was made.
     */
    private int forwarded;

    ClientRig() {
        // The singleton may still hold the previous test's client, so it is reset before the new
        // level and player are built.
        afterEach(null);
        level = new ClientLevel(connection, server.level().dimension(), server.level().dimensionType(), server.registryAccess());
        player = new LocalPlayer(mc, level, server.getGameProfile(), connection);
        // Giving the local player the server player's id makes id-keyed client lookups match the
        // server.
        player.setId(server.getId());
        player.setPos(server.getX(), server.getY(), server.getZ());
        level.addEntity(player);
        connection.addPlayerInfo(new PlayerInfo(server.getGameProfile(), false));
        mc.level = level;
        mc.player = player;
        mc.gameMode = new MultiPlayerGameMode();
        // Whatever the server queued during setup is dropped, so the first `deliver` carries only
        // what the test causes.
        server.connection.clearSent();
    }

    /** Leaves the world, as a disconnect does. */
    @Override
    public void afterEach(ExtensionContext context) {
        mc.setScreen(null);
        mc.level = null;
        mc.player = null;
        mc.gameMode = null;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        tick();
        KeyMapping.releaseAll();
    }

    /** Hands the payloads the server sent the player so far to the client. */
    void deliver() {
        List<CustomPacketPayload> sent = server.connection.sentPayloads();
        // Each payload is handed over once; the next call sees only what the server sent after
        // this one.
        server.connection.clearSent();
        sent.forEach(this::receive);
    }

    void receive(CustomPacketPayload payload) {
        route(payload, true);
        // Client-side handlers queue their work through `mc.tell`, and it runs here before
        // `receive` returns.
        mc.runAllTasks();
    }

    /** Hands what this client sent since the last call to the server, then delivers the answers. */
    void toServer() {
        List<CustomPacketPayload> all = connection.sentPayloads();
        // Only the unsent tail goes out. For example, with three payloads sent and `forwarded` at
        // 1, payloads 1 and 2 go and `forwarded` becomes 3.
        all.subList(forwarded, all.size()).forEach(p -> route(p, false));
        forwarded = all.size();
        deliver();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void route(CustomPacketPayload payload, boolean client) {
        PacketFlow way = client ? PacketFlow.CLIENTBOUND : PacketFlow.SERVERBOUND;
        var reg = NetworkRegistry.getRegistration(payload.type().id());
        // Unregistered payloads, and those registered only for the other direction, are dropped
        // without error. A null flow counts as both ways.
        if (reg == null || reg.flow() != null && reg.flow() != way) return;
        // Encoding and decoding through the registered codec means the handler sees only what
        // survives the wire format, not the original object.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(level.registryAccess());
        ((StreamCodec) reg.codec()).encode(buf, payload);
        NetworkRegistry.handle((CustomPacketPayload) ((StreamCodec) reg.codec()).decode(buf), new IPayloadContext() {
            public Player player() { return client ? mc.player : server; }
            public CompletableFuture<Void> enqueueWork(Runnable task) { return enqueueWork(() -> { task.run(); return null; }); }
            public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
                CompletableFuture<T> f = new CompletableFuture<>();
                // Client work is queued on the game's task list and runs in `receive`; server work
                // runs at once.
                if (client) mc.tell(() -> f.complete(task.get()));
                else f.complete(task.get());
                return f;
            }
            public PacketFlow flow() { return way; }
            // A reply goes back the way it came. From the client it joins the client's sent list,
            // so it reaches the server on the next `toServer`.
            public void reply(CustomPacketPayload p) { if (client) connection.send(p); else server.connection.send(p); }
            public void disconnect(Component reason) { }
        });
    }

    void run(String command) {
        host.run(command);
        deliver();
    }

    /** One client tick, as the game posts it; an open screen ticks too. */
    void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        // The screen ticks between the `Pre` and `Post` events, in the order the game posts them.
        if (mc.screen != null) mc.screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    void press(KeyMapping key) {
        KeyMapping.click(key.getKey());
    }

    <T> List<T> sent(Class<T> type) {
        return connection.sentPayloads().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Draws the open screen and clicks the middle of the first label with this key (or text). */
    void click(String label) {
        Ink ink = new Ink(mc);
        // Rendering at mouse (-1, -1) keeps every widget unhovered while labels are recorded.
        mc.screen.render(ink, -1, -1, 0);
        for (Object[] t : ink.texts) {
            Component c = (Component) t[0];
            // A translatable label matches on its key; any other label matches on its shown text.
            if (c.getContents() instanceof TranslatableContents k ? k.getKey().equals(label) : c.getString().equals(label)) {
                // The click lands at the label's horizontal middle, 4 pixels below its top. For
                // example, a 40-wide label drawn at (100, 50) is clicked at (120, 54).
                mc.screen.mouseClicked((Integer) t[1] + mc.font.width(c) / 2, (Integer) t[2] + 4, 0);
                return;
            }
        }
        throw new AssertionError("no " + label + " on " + mc.screen);
    }

    /** Graphics that keep where each label and fill went. */
    static final class Ink extends GuiGraphics {
        final List<Object[]> texts = new ArrayList<>();
        final List<int[]> fills = new ArrayList<>();

        Ink(Minecraft mc) {
            super(mc, mc.renderBuffers().bufferSource());
        }

        @Override
        public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
            texts.add(new Object[]{text, x, y});
            // The draw still runs, so the width it returns stays real for layout.
            return super.drawString(font, text, x, y, color, shadow);
        }

        @Override
        public void fill(int minX, int minY, int maxX, int maxY, int color) {
            // Fills are recorded but not drawn.
            fills.add(new int[]{minX, minY, maxX, maxY, color});
        }
    }
}
