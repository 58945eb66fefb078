// Stand-in for net.minecraft.world.level.levelgen.DensityFunctions of the game (Minecraft 1.21.1): only what the example host uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.KeyDispatchDataCodec;

/** The game's plain density functions. */
public final class DensityFunctions {
    private DensityFunctions() {
    }

    public static DensityFunction zero() {
        return constant(0.0);
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    /** The same value everywhere. */
    record Constant(double value) implements DensityFunction {
        @Override
        public double compute(FunctionContext context) {
            return value;
        }

        @Override
        public void fillArray(double[] array, ContextProvider contextProvider) {
            java.util.Arrays.fill(array, value);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(this);
        }

        @Override
        public double minValue() {
            return value;
        }

        @Override
        public double maxValue() {
            return value;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return KeyDispatchDataCodec.of(com.mojang.serialization.MapCodec.unit(this));
        }
    }
}
