// Stand-in for net.minecraft.world.level.biome.TheEndBiomeSource of the game (Minecraft 1.21.1): only what the mod's world preset names.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

/** The End's biomes. The stand-in makes no End (it carries none of its biomes), so it only reads the preset's entry. */
public class TheEndBiomeSource extends BiomeSource {
    public static final MapCodec<TheEndBiomeSource> CODEC = MapCodec.unit(new TheEndBiomeSource());

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return Stream.of();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        throw new UnsupportedOperationException("The stand-in makes no End");
    }
}
