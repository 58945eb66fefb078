// Stand-in for net.minecraft.world.level.levelgen.DensityFunction of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/** A value per block position that shapes terrain; wrappers rebuild themselves through mapAll. */
public interface DensityFunction {
    /** A density function written inline: a number, or an object whose "type" names its kind. */
    Codec<DensityFunction> DIRECT_CODEC = Codec.of(new Encoder<DensityFunction>() {
        @Override
        public <T> DataResult<T> encode(DensityFunction input, DynamicOps<T> ops, T prefix) {
            return input instanceof DensityFunctions.Constant c ? ops.mergeToPrimitive(prefix, ops.createDouble(c.value()))
                    : DensityFunctions.TYPED_CODEC.encode(input, ops, prefix);
        }
    }, new Decoder<DensityFunction>() {
        @Override
        public <T> DataResult<Pair<DensityFunction, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Number> number = ops.getNumberValue(input);
            if (number.result().isPresent()) return DataResult.success(Pair.of(DensityFunctions.constant(number.result().get().doubleValue()), input));
            return DensityFunctions.TYPED_CODEC.decode(ops, input);
        }
    });

    /** A density function of the registry: named by id, or written inline. */
    Codec<Holder<DensityFunction>> CODEC = RegistryFileCodec.create(Registries.DENSITY_FUNCTION, DIRECT_CODEC);

    /** A density function written inline or named by registry id (a reference that follows the entry). */
    Codec<DensityFunction> HOLDER_HELPER_CODEC = CODEC.xmap(
            h -> h instanceof Holder.Direct<DensityFunction> d ? d.value() : new DensityFunctions.HolderHolder(h),
            f -> f instanceof DensityFunctions.HolderHolder r ? r.function() : Holder.direct(f));

    double compute(FunctionContext context);

    void fillArray(double[] array, ContextProvider contextProvider);

    DensityFunction mapAll(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    /** A block position to compute at. */
    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    /** Hands out the contexts of an array fill. */
    interface ContextProvider {
        FunctionContext forIndex(int index);

        /** Fills the array by computing the function at each index's context. */
        void fillAllDirectly(double[] array, DensityFunction function);
    }

    /** Rebuilds a tree of functions, for example to bind noises once the seed is known. */
    interface Visitor {
        DensityFunction apply(DensityFunction function);

        default NoiseHolder visitNoise(NoiseHolder noiseHolder) {
            return noiseHolder;
        }
    }

    /** A noise named by its parameters, bound to a seeded instance once a visitor supplies one. */
    record NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData, @Nullable NormalNoise noise) {
        public static final Codec<NoiseHolder> CODEC = NormalNoise.NoiseParameters.CODEC.xmap(
                data -> new NoiseHolder(data, null), NoiseHolder::noiseData);

        public NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData) {
            this(noiseData, null);
        }

        /** The bound noise at a point, or 0 while unbound. */
        public double getValue(double x, double y, double z) {
            return noise == null ? 0.0 : noise.getValue(x, y, z);
        }

        public double maxValue() {
            return noise == null ? 2.0 : noise.maxValue();
        }
    }
}
