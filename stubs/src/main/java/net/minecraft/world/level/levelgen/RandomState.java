// Stand-in for net.minecraft.world.level.levelgen.RandomState of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen;

import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.HashCommon;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * The seeded state of one level's generator: its noises, each made once per key from its
 * parameters, and the climate sampler biomes are chosen with.
 */
public final class RandomState {
    private final long seed;
    private final HolderGetter<NormalNoise.NoiseParameters> noises;
    private final Climate.Sampler sampler;
    private final NoiseRouter router;
    private final Map<ResourceKey<NormalNoise.NoiseParameters>, NormalNoise> instances = new HashMap<>();

    private RandomState(HolderGetter<NormalNoise.NoiseParameters> noises, long seed, Climate.Sampler sampler) {
        this.noises = noises;
        this.seed = seed;
        this.sampler = sampler;
        this.router = new NoiseRouter(sampler.temperature(), sampler.humidity(), sampler.continentalness(),
                sampler.erosion(), sampler.depth(), sampler.weirdness(), DensityFunctions.zero());
    }

    private RandomState(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        this.noises = noises;
        this.seed = seed;
        this.router = settings.noiseRouter().mapAll(new DensityFunction.Visitor() {
            @Override
            public DensityFunction apply(DensityFunction function) {
                return function;
            }

            @Override
            public DensityFunction.NoiseHolder visitNoise(DensityFunction.NoiseHolder holder) {
                return new DensityFunction.NoiseHolder(holder.noiseData(), holder.noiseData().unwrapKey()
                        .map(RandomState.this::getOrCreateNoise)
                        .orElseGet(() -> NormalNoise.create(RandomSource.create(seed), holder.noiseData().value())));
            }
        });
        this.sampler = new Climate.Sampler(router.temperature(), router.vegetation(), router.continents(), router.erosion(),
                router.depth(), router.ridges());
    }

    /** The state of a level made by a noise generator with these settings: its router with every noise bound. */
    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        return new RandomState(settings, noises, seed);
    }

    /**
     * The state of a level with this seed: noise parameters are looked up in {@code noises}, and
     * the climate comes from {@code sampler} (the game builds it from the generator's settings).
     */
    public static RandomState create(HolderGetter<NormalNoise.NoiseParameters> noises, long seed, Climate.Sampler sampler) {
        return new RandomState(noises, seed, sampler);
    }

    public NoiseRouter router() {
        return router;
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    /** The noise for the key, seeded from the level seed and the key's id; fails if the key has no parameters. */
    public synchronized NormalNoise getOrCreateNoise(ResourceKey<NormalNoise.NoiseParameters> key) {
        return instances.computeIfAbsent(key, k -> NormalNoise.create(
                RandomSource.create(seed ^ k.location().toString().hashCode() * 0x5DEECE66DL),
                noises.getOrThrow(k).value()));
    }

    /** A roll in [0, 1) for the block, the same for the same level seed, name and block (a positional random). */
    float roll(ResourceLocation name, int x, int y, int z) {
        long hash = HashCommon.mix(HashCommon.mix(seed ^ name.toString().hashCode() * 0x9E3779B97F4A7C15L) ^ BlockPos.asLong(x, y, z));
        return (hash >>> 40) / (float) (1 << 24);
    }
}
