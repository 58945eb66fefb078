// Stand-in for net.minecraft.world.level.storage.ServerLevelData of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

/** The settings of the server's worlds that levels write back, such as the world spawn. */
public interface ServerLevelData {
    /** Sets the world spawn and the angle players face there. */
    void setSpawn(BlockPos pos, float angle);
}
