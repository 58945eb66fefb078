// Stand-in for net.minecraft.world.level.biome.BiomeSource of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

/** Picks the biome at each quart position of a level. */
public abstract class BiomeSource {
    /** A biome source written with its "type", which names a kind in the biome source registry. */
    public static final Codec<BiomeSource> CODEC = BuiltInRegistries.BIOME_SOURCE.byNameCodec()
            .dispatch("type", BiomeSource::codec, Function.identity());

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
