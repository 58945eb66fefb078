// Stand-in for net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A mod payload on its way to a client. */
public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ClientCommonPacketListener> {
}
