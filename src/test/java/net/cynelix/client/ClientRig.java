package net.cynelix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.function.Supplier;

import example.OnePieceHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Test rig: the host's player "Dev" joined from a client. The client level and local player mirror
 * the server player (same id, profile and place); payloads the server sent the player go through
 * their codec to the handler the mod registered, as the connection would.
 */
final class ClientRig {
    final OnePieceHost host = OnePieceHost.start();
    final Minecraft mc = Minecraft.getInstance();
    final ClientPacketListener connection = new ClientPacketListener();
    final ServerPlayer server = host.player();
    final ClientLevel level;
    final LocalPlayer player;

    ClientRig() {
        // Leave any previous world first, as a disconnect does.
        mc.setScreen(null);
        mc.level = null;
        mc.player = null;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        tick();
        KeyMapping.releaseAll();
        level = new ClientLevel(connection, server.level().dimension(), server.level().dimensionType(),
                server.registryAccess());
        player = new LocalPlayer(mc, level, server.getGameProfile(), connection);
        player.setId(server.getId());
        player.setPos(server.getX(), server.getY(), server.getZ());
        level.addEntity(player);
        connection.addPlayerInfo(new PlayerInfo(server.getGameProfile(), false));
        mc.level = level;
        mc.player = player;
        server.connection.clearSent();
    }

    /** Hands every payload the server sent the player since the last call to the client's handler. */
    List<CustomPacketPayload> deliver() {
        List<CustomPacketPayload> sent = server.connection.sentPayloads();
        server.connection.clearSent();
        sent.forEach(this::receive);
        return sent;
    }

    /** One payload arriving on the client: encoded, decoded and handled, then the queued work run. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void receive(CustomPacketPayload payload) {
        var reg = NetworkRegistry.getRegistration(payload.type().id());
        if (reg == null || reg.flow() == PacketFlow.SERVERBOUND) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(level.registryAccess());
        ((StreamCodec) reg.codec()).encode(buf, payload);
        NetworkRegistry.handle((CustomPacketPayload) ((StreamCodec) reg.codec()).decode(buf), context());
        mc.runAllTasks();
    }

    private IPayloadContext context() {
        return new IPayloadContext() {
            public Player player() { return mc.player; }
            public CompletableFuture<Void> enqueueWork(Runnable task) { return enqueueWork(() -> { task.run(); return null; }); }
            public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
                CompletableFuture<T> f = new CompletableFuture<>();
                mc.tell(() -> f.complete(task.get()));
                return f;
            }
            public PacketFlow flow() { return PacketFlow.CLIENTBOUND; }
            public void reply(CustomPacketPayload p) { connection.send(p); }
            public void disconnect(Component reason) { }
        };
    }

    /** Runs a command as the server player and hands its payloads to the client. */
    List<String> run(String command) {
        List<String> said = host.run(command);
        deliver();
        return said;
    }

    /** One client tick, as the game posts it; an open screen ticks too. */
    void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (mc.screen != null) mc.screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    void press(KeyMapping key) {
        KeyMapping.click(key.getKey());
    }

    /** The payloads of one type this client sent to the server so far. */
    <T> List<T> sent(Class<T> type) {
        return connection.sentPayloads().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Draws the open screen and clicks the first button whose label has this key (or text). */
    boolean click(String label) {
        Screen screen = mc.screen;
        Ink ink = new Ink(mc);
        screen.render(ink, -1, -1, 0);
        int[] at = ink.find(c -> c.getContents() instanceof TranslatableContents t ? t.getKey().equals(label)
                : c.getString().equals(label));
        if (at == null) throw new AssertionError("no button " + label + " on " + screen);
        return screen.mouseClicked(at[0] + 1, at[1] + 1, 0);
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
            return super.drawString(font, text, x, y, color, shadow);
        }

        @Override
        public void fill(int minX, int minY, int maxX, int maxY, int color) {
            fills.add(new int[]{minX, minY, maxX, maxY, color});
            super.fill(minX, minY, maxX, maxY, color);
        }

        int[] find(Predicate<Component> label) {
            for (Object[] t : texts) {
                if (label.test((Component) t[0])) return new int[]{(Integer) t[1], (Integer) t[2]};
            }
            return null;
        }
    }
}
