package net.cynelix;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import example.OnePieceHost;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Test support for the server side: payloads from a player's client, what a player was told or sent, mobs. */
public final class PlayRig {
    private PlayRig() {}

    /** A payload from this player's client: through its codec to the handler the mod registered, run at once. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(ServerPlayer from, CustomPacketPayload payload) {
        var reg = NetworkRegistry.getRegistration(payload.type().id());
        if (reg == null || reg.flow() == PacketFlow.CLIENTBOUND) throw new AssertionError("not a serverbound payload: " + payload);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(from.registryAccess());
        ((StreamCodec) reg.codec()).encode(buf, payload);
        NetworkRegistry.handle((CustomPacketPayload) ((StreamCodec) reg.codec()).decode(buf), new IPayloadContext() {
            public Player player() { return from; }
            public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
            public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) { return CompletableFuture.completedFuture(task.get()); }
            public PacketFlow flow() { return PacketFlow.SERVERBOUND; }
            public void reply(CustomPacketPayload p) { from.connection.send(p); }
            public void disconnect(Component reason) { }
        });
    }

    /** Everything the player was told (chat and action bar) since the last clear. */
    public static List<String> told(ServerPlayer p) {
        return p.connection.sentPackets().stream().filter(ClientboundSystemChatPacket.class::isInstance)
                .map(c -> ((ClientboundSystemChatPacket) c).content().getString()).toList();
    }

    /** The payloads of one type the player was sent since the last clear. */
    public static <T> List<T> sent(ServerPlayer p, Class<T> type) {
        return p.connection.sentPayloads().stream().filter(type::isInstance).map(type::cast).toList();
    }

    public static void clear(ServerPlayer... players) {
        for (ServerPlayer p : players) p.connection.clearSent();
    }

    /**
     * Calls a mixin's handler with what its injection point hands it, as the game would (the
     * stand-in applies no mixins). The mixin is an instance of a subclass: {@code new SomeMixin() {}}.
     */
    public static Object hook(Object mixin, String handler, Object... args) throws Throwable {
        for (java.lang.reflect.Method m : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (!m.getName().equals(handler)) continue;
            m.setAccessible(true);
            try {
                return m.invoke(mixin, args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause();
            }
        }
        throw new AssertionError("no handler " + handler);
    }

    /** A new entity added to the level at this spot. */
    public static <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, double x, double y, double z) {
        T e = type.create(level);
        e.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(e);
        return e;
    }

    /** A second player, logged in next to the host's. */
    public static ServerPlayer other(OnePieceHost host, String name) {
        ServerPlayer p = host.addPlayer(name);
        ServerPlayer dev = host.player();
        p.teleportTo(dev.getX() + 2, dev.getY(), dev.getZ());
        return p;
    }
}
