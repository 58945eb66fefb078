// Stand-in for net.minecraft.world.level.ServerLevelAccessor of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** A level view on the server side that can hand out its server level. */
public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
