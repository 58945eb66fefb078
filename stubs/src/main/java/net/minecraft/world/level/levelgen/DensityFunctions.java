// Stand-in for net.minecraft.world.level.levelgen.DensityFunctions of the game (Minecraft 1.21.1): only what the host and the mod's data use.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;

/** The game's plain density functions: constants, sums and products, a height gradient, shifted noise, references. */
public final class DensityFunctions {
    private DensityFunctions() {
    }

    /** A density function object, its "type" naming a kind in the density function type registry. */
    static final Codec<DensityFunction> TYPED_CODEC = BuiltInRegistries.DENSITY_FUNCTION_TYPE.byNameCodec()
            .dispatch("type", f -> f.codec().codec(), Function.identity());

    /** Files the game's own kinds under their ids. */
    public static void bootstrap(Registry<MapCodec<? extends DensityFunction>> registry) {
        // Only these five kinds are registered here, while the game registers all of its own
        // kinds, so any other "type", such as "noise" or "spline", fails to decode in this stub.
        Registry.register(registry, "constant", Constant.CODEC.codec());
        Registry.register(registry, "add", Ap2.ADD.codec());
        Registry.register(registry, "mul", Ap2.MUL.codec());
        Registry.register(registry, "y_clamped_gradient", YClampedGradient.CODEC.codec());
        Registry.register(registry, "shifted_noise", ShiftedNoise.CODEC.codec());
    }

    public static DensityFunction zero() {
        return constant(0.0);
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    /** A function that fills arrays point by point and maps its arguments through a visitor. */
    interface Simple extends DensityFunction {
        @Override
        default void fillArray(double[] array, ContextProvider contextProvider) {
            contextProvider.fillAllDirectly(array, this);
        }
    }

    /** The same value everywhere. */
    record Constant(double value) implements Simple {
        /**
         * The game reads "argument" through a range-checked codec of about plus or minus one
         * million; this stub accepts any double.
         */
        static final KeyDispatchDataCodec<Constant> CODEC = KeyDispatchDataCodec.of(
                Codec.DOUBLE.fieldOf("argument").xmap(Constant::new, Constant::value));

        @Override
        public double compute(FunctionContext context) {
            return value;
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
            return CODEC;
        }
    }

    /** The sum (add) or product (mul) of two functions. */
    record Ap2(boolean add, DensityFunction argument1, DensityFunction argument2) implements Simple {
        static final KeyDispatchDataCodec<Ap2> ADD = codec(true);
        static final KeyDispatchDataCodec<Ap2> MUL = codec(false);

        private static KeyDispatchDataCodec<Ap2> codec(boolean add) {
            // The game builds add and mul through a create step that, when an argument is a
            // constant, gives a simpler multiply-or-add function; this stub always makes an Ap2.
            return KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(i -> i.group(
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument1").forGetter(Ap2::argument1),
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument2").forGetter(Ap2::argument2)
            ).apply(i, (a, b) -> new Ap2(add, a, b))));
        }

        @Override
        public double compute(FunctionContext context) {
            double a = argument1.compute(context);
            return add ? a + argument2.compute(context) : a * argument2.compute(context);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Ap2(add, argument1.mapAll(visitor), argument2.mapAll(visitor)));
        }

        @Override
        public double minValue() {
            if (add) return argument1.minValue() + argument2.minValue();
            return Math.min(Math.min(argument1.minValue() * argument2.minValue(), argument1.minValue() * argument2.maxValue()),
                    Math.min(argument1.maxValue() * argument2.minValue(), argument1.maxValue() * argument2.maxValue()));
        }

        @Override
        public double maxValue() {
            if (add) return argument1.maxValue() + argument2.maxValue();
            return Math.max(Math.max(argument1.minValue() * argument2.minValue(), argument1.minValue() * argument2.maxValue()),
                    Math.max(argument1.maxValue() * argument2.minValue(), argument1.maxValue() * argument2.maxValue()));
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return add ? ADD : MUL;
        }
    }

    /** From fromValue at fromY to toValue at toY, linear between and held beyond. */
    record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements Simple {
        /**
         * The game checks from_y and to_y against a range of heights and both values against its
         * noise value range; this stub reads plain ints and doubles.
         */
        static final KeyDispatchDataCodec<YClampedGradient> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("from_y").forGetter(YClampedGradient::fromY),
                Codec.INT.fieldOf("to_y").forGetter(YClampedGradient::toY),
                Codec.DOUBLE.fieldOf("from_value").forGetter(YClampedGradient::fromValue),
                Codec.DOUBLE.fieldOf("to_value").forGetter(YClampedGradient::toValue)
        ).apply(i, YClampedGradient::new)));

        @Override
        public double compute(FunctionContext context) {
            double t = Mth.clamp((context.blockY() - fromY) / (double) (toY - fromY), 0.0, 1.0);
            return Mth.lerp(t, fromValue, toValue);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(this);
        }

        @Override
        public double minValue() {
            return Math.min(fromValue, toValue);
        }

        @Override
        public double maxValue() {
            return Math.max(fromValue, toValue);
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }

    /** A noise read at the block position scaled, then moved by the three shift functions. */
    record ShiftedNoise(DensityFunction shiftX, DensityFunction shiftY, DensityFunction shiftZ, double xzScale,
                        double yScale, NoiseHolder noise) implements Simple {
        static final KeyDispatchDataCodec<ShiftedNoise> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(i -> i.group(
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("shift_x").forGetter(ShiftedNoise::shiftX),
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("shift_y").forGetter(ShiftedNoise::shiftY),
                DensityFunction.HOLDER_HELPER_CODEC.fieldOf("shift_z").forGetter(ShiftedNoise::shiftZ),
                Codec.DOUBLE.fieldOf("xz_scale").forGetter(ShiftedNoise::xzScale),
                Codec.DOUBLE.fieldOf("y_scale").forGetter(ShiftedNoise::yScale),
                NoiseHolder.CODEC.fieldOf("noise").forGetter(ShiftedNoise::noise)
        ).apply(i, ShiftedNoise::new)));

        @Override
        public double compute(FunctionContext context) {
            return noise.getValue(context.blockX() * xzScale + shiftX.compute(context),
                    context.blockY() * yScale + shiftY.compute(context), context.blockZ() * xzScale + shiftZ.compute(context));
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new ShiftedNoise(shiftX.mapAll(visitor), shiftY.mapAll(visitor), shiftZ.mapAll(visitor),
                    xzScale, yScale, visitor.visitNoise(noise)));
        }

        @Override
        public double minValue() {
            return -maxValue();
        }

        @Override
        public double maxValue() {
            return noise.maxValue();
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            return CODEC;
        }
    }

    /** A function of the registry named by id: it computes what the entry computes. */
    public record HolderHolder(Holder<DensityFunction> function) implements Simple {
        @Override
        public double compute(FunctionContext context) {
            return function.value().compute(context);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new HolderHolder(Holder.direct(function.value().mapAll(visitor))));
        }

        @Override
        public double minValue() {
            return function.isBound() ? function.value().minValue() : Double.NEGATIVE_INFINITY;
        }

        @Override
        public double maxValue() {
            return function.isBound() ? function.value().maxValue() : Double.POSITIVE_INFINITY;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            throw new UnsupportedOperationException("A reference is written as the id it names");
        }
    }
}
