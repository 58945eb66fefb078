// Stand-in for net.minecraft.network.protocol.common.custom.CustomPacketPayload of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public static class Type<T> {
    }
}
