// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the payload it got: who sent it, and how to act on the main thread. */
public interface IPayloadContext {
    /** The player on this side: the sender on the server, the local player on a client. */
    Player player();

    /** Runs the task on the main thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);

    /** Which way the payload travelled. */
    PacketFlow flow();

    /** Sends a payload back to the other side. */
    void reply(CustomPacketPayload payload);

    void disconnect(Component reason);
}
