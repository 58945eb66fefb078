// Stand-in for net.minecraft.world.level.biome.MultiNoiseBiomeSource of the game (Minecraft 1.21.1): only what the mod's world preset uses.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Picks each biome by the sampled climate, from a preset's list. The stand-in carries the
 * overworld's preset only, and a plain one: by continentalness alone, deep ocean, ocean, beach (the
 * coast), then plains inland.
 */
public class MultiNoiseBiomeSource extends BiomeSource {
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = ResourceLocation.CODEC.fieldOf("preset")
            .xmap(MultiNoiseBiomeSource::new, s -> s.preset);
    private static final ResourceLocation OVERWORLD = ResourceLocation.withDefaultNamespace("overworld");
    /** The overworld's biomes, each up to the continentalness (times 10000) that follows it. */
    private static final List<String> OVERWORLD_BIOMES = List.of("deep_ocean", "ocean", "beach", "plains");
    private static final long[] OVERWORLD_CONTINENTALNESS = {-4550, -1900, -1100, Long.MAX_VALUE};

    private final ResourceLocation preset;

    public MultiNoiseBiomeSource(ResourceLocation preset) {
        this.preset = preset;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @SuppressWarnings("unchecked")
    private List<Holder<Biome>> biomes() {
        if (!preset.equals(OVERWORLD)) throw new UnsupportedOperationException("The stand-in has no biome preset " + preset);
        Registry<Biome> registry = (Registry<Biome>) BuiltInRegistries.REGISTRY.get(Registries.BIOME.location());
        return OVERWORLD_BIOMES.stream().<Holder<Biome>>map(name -> registry.getHolderOrThrow(
                ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name)))).toList();
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return biomes().stream();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        long continentalness = sampler.sample(x, y, z).continentalness();
        int i = 0;
        while (continentalness > OVERWORLD_CONTINENTALNESS[i]) i++;
        return biomes().get(i);
    }
}
