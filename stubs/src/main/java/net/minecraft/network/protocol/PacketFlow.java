// Stand-in for net.minecraft.network.protocol.PacketFlow of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.protocol;

/** Which way a packet travels. */
public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND;

    public PacketFlow getOpposite() {
        return this == CLIENTBOUND ? SERVERBOUND : CLIENTBOUND;
    }
}
