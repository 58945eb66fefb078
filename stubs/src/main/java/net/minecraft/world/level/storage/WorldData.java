// Stand-in for net.minecraft.world.level.storage.WorldData of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.WorldOptions;

/** A saved world's settings: name, difficulty, game rules and creation options. */
public interface WorldData {
    String getLevelName();

    Difficulty getDifficulty();

    void setDifficulty(Difficulty difficulty);

    boolean isDifficultyLocked();

    GameRules getGameRules();

    WorldOptions worldGenOptions();

    boolean isHardcore();
}
