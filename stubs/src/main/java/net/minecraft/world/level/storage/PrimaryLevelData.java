// Stand-in for net.minecraft.world.level.storage.PrimaryLevelData of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.WorldOptions;

/** A world's settings, kept in memory. */
public class PrimaryLevelData implements WorldData, ServerLevelData {
    private final String levelName;
    private Difficulty difficulty;
    private boolean difficultyLocked;
    private final boolean hardcore;
    private final GameRules gameRules;
    private final WorldOptions worldOptions;
    private BlockPos spawnPos = BlockPos.ZERO;
    private float spawnAngle;

    public PrimaryLevelData(String levelName, Difficulty difficulty, boolean hardcore, GameRules gameRules,
                            WorldOptions worldOptions) {
        this.levelName = levelName;
        this.difficulty = difficulty;
        this.hardcore = hardcore;
        this.gameRules = gameRules;
        this.worldOptions = worldOptions;
    }

    @Override
    public String getLevelName() {
        return levelName;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    @Override
    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    @Override
    public boolean isDifficultyLocked() {
        return difficultyLocked;
    }

    public void setDifficultyLocked(boolean locked) {
        this.difficultyLocked = locked;
    }

    @Override
    public GameRules getGameRules() {
        return gameRules;
    }

    @Override
    public WorldOptions worldGenOptions() {
        return worldOptions;
    }

    @Override
    public boolean isHardcore() {
        return hardcore;
    }

    @Override
    public void setSpawn(BlockPos pos, float angle) {
        this.spawnPos = pos.immutable();
        this.spawnAngle = angle;
    }

    public BlockPos getSpawnPos() {
        return spawnPos;
    }

    public float getSpawnAngle() {
        return spawnAngle;
    }
}
