// Stand-in for net.minecraft.world.level.LevelAccessor of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import org.jetbrains.annotations.Nullable;

/** A level (or part of one) that can be read and written, with time, sounds and particles. */
public interface LevelAccessor extends CommonLevelAccessor {
    long dayTime();

    default float getTimeOfDay(float partialTick) {
        return dimensionTypeTimeOfDay(dayTime());
    }

    default int getMoonPhase() {
        return (int) (dayTime() / 24000L % 8L + 8L) % 8;
    }

    default float getMoonBrightness() {
        return switch (getMoonPhase()) {
            case 0 -> 1.0F;
            case 1, 7 -> 0.75F;
            case 2, 6 -> 0.5F;
            case 3, 5 -> 0.25F;
            default -> 0.0F;
        };
    }

    /** The sun's place in the sky for this time: 0 at noon, 0.5 at midnight. */
    static float dimensionTypeTimeOfDay(long dayTime) {
        double d = frac(dayTime / 24000.0 - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }

    Difficulty getDifficulty();

    default DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getDifficulty(), dayTime(), 0L, getMoonBrightness());
    }

    @Nullable
    MinecraftServer getServer();

    RandomSource getRandom();

    void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);

    default void blockUpdated(BlockPos pos, Block block) {
    }

    /** Asks for this block's tick after {@code delay} ticks; only a server level runs them. */
    default void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    /** Asks for this fluid's tick after {@code delay} ticks; only a server level runs them. */
    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    default void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }
}
