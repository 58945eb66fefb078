// Stand-in for net.minecraft.network.syncher.SyncedDataHolder of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.network.syncher;

/** What owns a SynchedEntityData: told of every change to one of its values. */
public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
