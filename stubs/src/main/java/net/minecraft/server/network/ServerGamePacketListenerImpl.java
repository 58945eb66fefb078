// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection as the server sees it. There is no network here: what is sent to the
 * player is kept, in order, for the caller to read (see {@link #sentPackets} and
 * {@link #sentPayloads}).
 */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    /** Ticks the player has spent off the ground (the game keeps this private; the mod resets it). */
    public int aboveGroundTickCount;
    /** Ticks the player's vehicle has spent off the ground (private in the game; the mod resets it). */
    public int aboveGroundVehicleTickCount;
    private final List<Packet<?>> sent = new ArrayList<>();
    private boolean disconnected;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<?> packet) {
        if (!disconnected) sent.add(packet);
    }

    /** Sends a mod payload, wrapped as the game does. */
    public void send(CustomPacketPayload payload) {
        send(new ClientboundCustomPayloadPacket(payload));
    }

    /** Moves the player to this spot, as a server-side correction the client must accept. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.absMoveTo(x, y, z, yRot, xRot);
        aboveGroundTickCount = 0;
    }

    public void disconnect(Component reason) {
        disconnected = true;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    /** Stand-in only: every packet sent to this player so far, oldest first. */
    public List<Packet<?>> sentPackets() {
        return List.copyOf(sent);
    }

    /** Stand-in only: the mod payloads among the packets sent to this player, oldest first. */
    public List<CustomPacketPayload> sentPayloads() {
        List<CustomPacketPayload> payloads = new ArrayList<>();
        for (Packet<?> p : sent) if (p instanceof ClientboundCustomPayloadPacket c) payloads.add(c.payload());
        return payloads;
    }

    /** Stand-in only: forgets what was sent so far. */
    public void clearSent() {
        sent.clear();
    }
}
