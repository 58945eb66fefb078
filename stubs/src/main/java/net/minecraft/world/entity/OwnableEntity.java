// Stand-in for net.minecraft.world.entity.OwnableEntity of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

public interface OwnableEntity {
    /** The owner's UUID, or null. */
    java.util.UUID getOwnerUUID();

    net.minecraft.world.level.Level level();

    /** The owner if they are a player in this level, else null. */
    default LivingEntity getOwner() {
        java.util.UUID uuid = getOwnerUUID();
        return uuid == null ? null : level().getPlayerByUUID(uuid);
    }
}
