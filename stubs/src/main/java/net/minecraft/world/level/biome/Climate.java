// Stand-in for net.minecraft.world.level.biome.Climate of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.biome;

import net.minecraft.world.level.levelgen.DensityFunction;

/** The climate parameters biomes are chosen by, sampled from density functions. */
public class Climate {
    private static final float QUANTIZATION_FACTOR = 10000.0F;

    /** A climate value as the long biome lookups compare: the value times 10000. */
    public static long quantizeCoord(float coord) {
        return (long) (coord * QUANTIZATION_FACTOR);
    }

    /** One sampled climate point, each value quantized. */
    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
    }

    /** The six climate density functions of a generator. */
    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
                          DensityFunction erosion, DensityFunction depth, DensityFunction weirdness) {
        /** The climate at a quart position (a block position divided by 4). */
        public TargetPoint sample(int x, int y, int z) {
            DensityFunction.FunctionContext at = new DensityFunction.FunctionContext() {
                @Override public int blockX() { return x << 2; }
                @Override public int blockY() { return y << 2; }
                @Override public int blockZ() { return z << 2; }
            };
            return new TargetPoint(quantizeCoord((float) temperature.compute(at)), quantizeCoord((float) humidity.compute(at)),
                    quantizeCoord((float) continentalness.compute(at)), quantizeCoord((float) erosion.compute(at)),
                    quantizeCoord((float) depth.compute(at)), quantizeCoord((float) weirdness.compute(at)));
        }
    }
}
