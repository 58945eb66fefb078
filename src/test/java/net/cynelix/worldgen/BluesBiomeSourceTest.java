package net.cynelix.worldgen;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.serialization.MapCodec;

import example.OnePieceHost;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import org.junit.jupiter.api.Test;

/** The Blues: quadrant oceans, the centre island and the weirdness-routed biomes. */
class BluesBiomeSourceTest {
    static Holder<Biome> biome(String name, TagKey<Biome> tag) {
        Holder.Reference<Biome> h = new Holder.Reference<>(
                ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("test", name)), new Biome(0.5F));
        if (tag != null) h.addTag(tag);
        return h;
    }

    /** The base source: whatever biome the test last set, everywhere. */
    static final class Base extends BiomeSource {
        Holder<Biome> biome;
        @Override protected MapCodec<? extends BiomeSource> codec() { return null; }
        @Override protected Stream<Holder<Biome>> collectPossibleBiomes() { return Stream.of(biome); }
        @Override public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler s) { return biome; }
    }

    final Holder<Biome> ocean = biome("ocean", BiomeTags.IS_OCEAN), beach = biome("beach", BiomeTags.IS_BEACH),
            plains = biome("plains", null), north = biome("north", null), east = biome("east", null),
            west = biome("west", null), south = biome("south", null), centre = biome("centre", null),
            redLine = biome("red_line", null), waters = biome("waters", null), dawn = biome("dawn", null),
            colubo = biome("colubo", null);
    final Base base = new Base();

    BluesBiomeSource blues(boolean redLine, boolean colubo) {
        return new BluesBiomeSource(base, north, east, west, south, centre, redLine ? Optional.of(this.redLine) : Optional.empty(),
                100, Optional.empty(), Optional.of(waters), Optional.of(dawn), colubo ? Optional.of(this.colubo) : Optional.empty());
    }

    static Climate.Sampler weirdness(double w) {
        DensityFunction zero = DensityFunctions.zero();
        return new Climate.Sampler(zero, zero, zero, zero, zero, DensityFunctions.constant(w));
    }

    @Test
    void aBluesOverworldSplitsTheSeaIntoFourQuadrants() {
        OnePieceHost host = OnePieceHost.start();
        base.biome = ocean;
        ServerLevel level = BluesWorld.level(host, Level.OVERWORLD, blues(false, false));
        assertSame(east, level.getNoiseBiome(0, 16, -1));
        assertSame(north, level.getNoiseBiome(-1, 16, -500));
        assertSame(south, level.getNoiseBiome(0, 16, 0));
        assertSame(west, level.getNoiseBiome(-300, 16, 7));
        // ocean inside the centre radius is still sea
        assertSame(west, level.getNoiseBiome(-2, 16, 2));
    }

    @Test
    void landNearTheOriginBecomesTheCentreIsland() {
        BluesBiomeSource s = blues(false, false);
        Climate.Sampler calm = weirdness(0);
        base.biome = plains;
        assertSame(centre, s.getNoiseBiome(0, 16, 25, calm)); // 100 blocks = 25 quarts
        assertSame(centre, s.getNoiseBiome(-15, 16, -20, calm));
        assertSame(plains, s.getNoiseBiome(18, 16, 18, calm));
        base.biome = beach;
        assertSame(beach, s.getNoiseBiome(0, 16, 0, calm));
    }

    @Test
    void weirdnessRoutesToTheRedLineAndTheIslandsBeyondIt() {
        BluesBiomeSource s = blues(true, true);
        base.biome = ocean;
        assertSame(redLine, s.getNoiseBiome(0, 16, 0, weirdness(80)));
        assertSame(waters, s.getNoiseBiome(0, 16, 0, weirdness(75)));
        assertSame(waters, s.getNoiseBiome(0, 16, 0, weirdness(30)));
        assertSame(south, s.getNoiseBiome(0, 16, 0, weirdness(20)));
        assertSame(colubo, s.getNoiseBiome(0, 16, 0, weirdness(-160)));
        assertSame(dawn, s.getNoiseBiome(0, 16, 0, weirdness(-150)));
        assertSame(dawn, s.getNoiseBiome(0, 16, 0, weirdness(-80)));
        assertSame(south, s.getNoiseBiome(0, 16, 0, weirdness(-70)));
        // without Mt. Colubo, Dawn Island takes the whole low end
        assertSame(dawn, blues(true, false).getNoiseBiome(0, 16, 0, weirdness(-500)));
        // without a red line, weirdness is not read at all
        assertSame(south, blues(false, true).getNoiseBiome(0, 16, 0, weirdness(-500)));
        assertSame(south, blues(false, true).getNoiseBiome(0, 16, 0, weirdness(500)));
    }
}
