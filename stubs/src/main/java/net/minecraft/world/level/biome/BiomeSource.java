// Stand-in for net.minecraft.world.level.biome.BiomeSource of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.MapCodec;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Holder;

/** Picks the biome at each quart position of a level. */
public abstract class BiomeSource {
    /**
     * A biome source written with its "type". Reading one needs the game's registries, which this
     * stand-in does not load from data, so decoding and encoding report that.
     */
    public static final Codec<BiomeSource> CODEC = Codec.of(new Encoder<BiomeSource>() {
        @Override
        public <T> DataResult<T> encode(BiomeSource input, DynamicOps<T> ops, T prefix) {
            return DataResult.error(() -> "Biome sources are written with the game's registries: " + input);
        }
    }, new Decoder<BiomeSource>() {
        @Override
        public <T> DataResult<Pair<BiomeSource, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.error(() -> "Biome sources are read with the game's registries: " + input);
        }
    });

    private volatile Set<Holder<Biome>> possibleBiomes;

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    /** Every biome this source can return, collected once. */
    public Set<Holder<Biome>> possibleBiomes() {
        Set<Holder<Biome>> set = possibleBiomes;
        if (set == null) {
            Set<Holder<Biome>> all = new LinkedHashSet<>();
            collectPossibleBiomes().forEach(all::add);
            possibleBiomes = set = Collections.unmodifiableSet(all);
        }
        return set;
    }

    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
