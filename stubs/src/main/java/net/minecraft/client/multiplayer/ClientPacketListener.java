// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/** The client's side of the connection: here, the tab list of players the server announced. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    @Nullable
    public PlayerInfo getPlayerInfo(UUID uniqueId) {
        return playerInfoMap.get(uniqueId);
    }

    @Nullable
    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : playerInfoMap.values()) {
            if (info.getProfile().getName().equals(name)) return info;
        }
        return null;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }

    /** A player joining the tab list (stand-in for the server's player-info packet). */
    public void addPlayerInfo(PlayerInfo info) {
        playerInfoMap.put(info.getProfile().getId(), info);
    }

    public void removePlayerInfo(UUID id) {
        playerInfoMap.remove(id);
    }

    private final java.util.List<net.minecraft.network.protocol.common.custom.CustomPacketPayload> sentPayloads =
            new java.util.ArrayList<>();

    /** Sends a payload to the server; here it is kept, in order, for the caller to read. */
    public void send(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        sentPayloads.add(payload);
    }

    /** Stand-in only: the payloads this client sent to the server so far, oldest first. */
    public java.util.List<net.minecraft.network.protocol.common.custom.CustomPacketPayload> sentPayloads() {
        return java.util.List.copyOf(sentPayloads);
    }
}
