// Stand-in for net.minecraft.commands.arguments.selector.EntitySelector of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A parsed target: a name, or @s (the source itself), @a (every player), @p (the nearest player), @r (a random
 * player) or @e (every living entity). Resolved against the source's server when the command runs.
 */
public class EntitySelector {
    public enum Kind {
        SELF,
        ALL_PLAYERS,
        NEAREST_PLAYER,
        RANDOM_PLAYER,
        ALL_ENTITIES,
        NAME
    }

    /**
     * Only a kind and a player name are held, whereas the game's selector also keeps a UUID
     * target, a result limit, a sort order and filters from bracketed arguments such as type or
     * distance, so here getMaxResults is fixed per kind and every target of a kind is returned.
     */
    private final Kind kind;
    private final String playerName;

    public EntitySelector(Kind kind, String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    public Kind getKind() {
        return kind;
    }

    public String getPlayerName() {
        return playerName;
    }

    public boolean usesSelector() {
        return kind != Kind.NAME;
    }

    /** How many targets this can name at most. */
    public int getMaxResults() {
        return kind == Kind.ALL_PLAYERS || kind == Kind.ALL_ENTITIES ? Integer.MAX_VALUE : 1;
    }

    private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.hasPermission(2)) throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.create();
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return players.get(0);
    }

    /** The entities named (@e every one in every level that is alive, @s the source's own); may be empty. */
    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        if (kind != Kind.ALL_ENTITIES && (kind != Kind.SELF || source.getEntity() == null)) return findPlayers(source);
        checkPermissions(source);
        if (kind == Kind.SELF) return List.of(source.getEntity());
        List<Entity> result = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity e : level.getAllEntities()) if (e.isAlive()) result.add(e);
        }
        return result;
    }

    /** The players named; may be empty. */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        List<ServerPlayer> result = new ArrayList<>();
        switch (kind) {
            case SELF -> {
                if (source.getEntity() instanceof ServerPlayer self) result.add(self);
            }
            case NAME -> {
                ServerPlayer named = source.getServer().getPlayerList().getPlayerByName(playerName);
                if (named != null) result.add(named);
            }
            case ALL_PLAYERS -> result.addAll(source.getServer().getPlayerList().getPlayers());
            case NEAREST_PLAYER -> {
                Vec3 at = source.getPosition();
                ServerPlayer nearest = null;
                double best = Double.MAX_VALUE;
                for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) {
                    if (source.getLevel() != null && p.level() != source.getLevel()) continue;
                    double d = p.distanceToSqr(at);
                    if (d < best) {
                        best = d;
                        nearest = p;
                    }
                }
                if (nearest != null) result.add(nearest);
            }
            case RANDOM_PLAYER -> {
                List<ServerPlayer> all = source.getServer().getPlayerList().getPlayers();
                if (!all.isEmpty()) {
                    Entity self = source.getEntity();
                    int pick = self != null ? self.getRandom().nextInt(all.size()) : (int) (Math.random() * all.size());
                    result.add(all.get(pick));
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return kind == Kind.NAME ? playerName : "@" + kind;
    }
}
