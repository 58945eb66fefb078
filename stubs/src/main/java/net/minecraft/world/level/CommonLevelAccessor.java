// Stand-in for net.minecraft.world.level.CommonLevelAccessor of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

/** What a generating region and a live level both offer. */
public interface CommonLevelAccessor extends EntityGetter, LevelReader, LevelWriter {
}
