// Stand-in for net.minecraft.server.players.PlayerList of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

/** The players on a server: joining, leaving, respawning, operators and broadcasts. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    protected final int maxPlayers = 8;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * A player joins: gets a connection, is put in its level at its position, and the loader's
     * PlayerLoggedInEvent is posted.
     */
    public void placeNewPlayer(ServerPlayer player) {
        if (player.connection == null) new ServerGamePacketListenerImpl(player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.serverLevel().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: the loader's PlayerLoggedOutEvent is posted, then the player leaves its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.getUUID());
        if (player.connection != null) player.connection.disconnect(Component.literal("Disconnected"));
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) remove(player);
    }

    /**
     * A new body for the player (after death, or back from the End): it takes over what the old one
     * keeps (see ServerPlayer.restoreFrom), the loader's Clone event is posted, and it appears at its
     * respawn point (or the overworld's spawn) with the loader's PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(old);
        old.serverLevel().removePlayerImmediately(old, reason);
        ServerLevel level = server.getLevel(old.getRespawnDimension());
        BlockPos spawn = old.getRespawnPosition();
        if (level == null || spawn == null) {
            level = server.overworld();
            spawn = level.getSharedSpawnPos();
        }
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile(), old.clientInformation());
        player.connection = old.connection;
        if (player.connection != null) player.connection.player = player;
        player.restoreFrom(old, keepAllPlayerData);
        player.setId(old.getId());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepAllPlayerData));
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, old.getRespawnAngle(), 0.0F);
        level.addRespawnedPlayer(player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.setHealth(player.getHealth());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepAllPlayerData));
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        return playersByUUID.get(uuid);
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new);
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public List<ServerPlayer> getPlayersWithAddress(String address) {
        return List.of();
    }

    /** Makes this account an operator at the server's operator level (4). */
    public void op(GameProfile profile) {
        ops.put(profile.getId(), 4);
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    /** The operator level of this account, 0 when it is not an operator. */
    public int getOpLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) player.sendSystemMessage(message, overlay);
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer player : players) player.connection.send(packet);
    }

    public void broadcastAll(Packet<?> packet, net.minecraft.resources.ResourceKey<Level> dimension) {
        for (ServerPlayer player : players) {
            if (player.level().dimension() == dimension) player.connection.send(packet);
        }
    }
}
