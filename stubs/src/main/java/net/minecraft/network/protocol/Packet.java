// Stand-in for net.minecraft.network.protocol.Packet of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A message of the game's own protocol, for one kind of listener. */
public interface Packet<T extends PacketListener> {
    /** Hands this packet to the listener that handles it (the client side does nothing here). */
    default void handle(T handler) {
    }
}
