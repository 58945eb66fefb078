// Stand-in for net.minecraft.world.level.EntityGetter of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/** Something entities can be looked up in. */
public interface EntityGetter {
    /** The entities whose boxes touch {@code area}, except {@code except}, that pass the filter. */
    List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate);

    <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB area, Predicate<? super T> predicate);

    List<? extends Player> players();

    default List<Entity> getEntities(@Nullable Entity except, AABB area) {
        return getEntities(except, area, EntitySelector.NO_SPECTATORS);
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        return getEntities(EntityTypeTest.forClass(type), area, predicate);
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, EntitySelector.NO_SPECTATORS);
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> predicate) {
        double best = -1.0;
        Player nearest = null;
        for (Player player : players()) {
            if (predicate != null && !predicate.test(player)) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && (best == -1.0 || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    @Nullable
    default Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Predicate<Entity> predicate = creativePlayers ? EntitySelector.NO_CREATIVE_OR_SPECTATOR : EntitySelector.NO_SPECTATORS;
        return getNearestPlayer(x, y, z, distance, predicate);
    }

    default boolean hasNearbyAlivePlayer(double x, double y, double z, double distance) {
        for (Player player : players()) {
            // Here a player counts only when strictly within distance, so a negative distance acts
            // like its absolute value; the game treats a negative distance as no limit, as
            // getNearestPlayer above does.
            if (EntitySelector.NO_SPECTATORS.test(player) && EntitySelector.LIVING_ENTITY_STILL_ALIVE.test(player)
                    && player.distanceToSqr(x, y, z) < distance * distance) return true;
        }
        return false;
    }

    @Nullable
    default Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (uuid.equals(player.getUUID())) return player;
        }
        return null;
    }

    default List<Player> getNearbyPlayers(Predicate<? super Player> predicate, AABB area) {
        List<Player> found = new ArrayList<>();
        for (Player player : players()) {
            if (area.contains(player.getX(), player.getY(), player.getZ()) && predicate.test(player)) found.add(player);
        }
        return found;
    }
}
