/*
 * Checks how the Blues source picks a biome from what a base source gives, the position and the
 * weirdness. Unit tests wrap a Base whose single biome each test sets, and build the source with
 * blues(), choosing whether the Red Line and Mt. Colubo biomes exist. One test instead loads a
 * full world and reads biomes from its level.
 */
package net.cynelix.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunctions;
import org.junit.jupiter.api.Test;

/** The Blues: quadrant oceans, the centre island and the weirdness-routed biomes. */
class BluesBiomeSourceTest {
    /**
     * Each call makes a new reference with its own key, so holders can be compared by identity.
     * The optional tag lets the source recognise a biome as ocean or beach.
     */
    static Holder<Biome> biome(String name, TagKey<Biome> tag) {
        Holder.Reference<Biome> h = new Holder.Reference<>(
                ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("test", name)), new Biome(0.5F));
        if (tag != null) h.addTag(tag);
        return h;
    }

    /** The base source: the biome the test last set, everywhere. */
    static final class Base extends BiomeSource {
        /**
         * Left mutable so a test can switch the underlying biome between calls on the same source.
         */
        Holder<Biome> biome;
        @Override protected MapCodec<? extends BiomeSource> codec() { return null; }
        @Override protected Stream<Holder<Biome>> collectPossibleBiomes() { return Stream.of(biome); }
        @Override public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler s) { return biome; }
    }

    final Holder<Biome> ocean = biome("ocean", BiomeTags.IS_OCEAN), beach = biome("beach", BiomeTags.IS_BEACH),
            plains = biome("plains", null), north = biome("n", null), east = biome("e", null), west = biome("w", null),
            south = biome("s", null), centre = biome("c", null), redLine = biome("r", null), waters = biome("rw", null),
            dawn = biome("d", null), colubo = biome("mc", null);
    final Base base = new Base();

    BluesBiomeSource blues(boolean withRedLine, boolean withColubo) {
        // Filtering each Optional on the flag leaves it empty when the flag is false; 100 is the
        // centre radius in blocks.
        return new BluesBiomeSource(base, north, east, west, south, centre, Optional.of(redLine).filter(b -> withRedLine),
                100, Optional.empty(), Optional.of(waters), Optional.of(dawn), Optional.of(colubo).filter(b -> withColubo));
    }

    /** A climate of this weirdness alone (times 10000 once quantized). */
    static Climate.Sampler weird(double w) {
        var zero = DensityFunctions.zero();
        return new Climate.Sampler(zero, zero, zero, zero, zero, DensityFunctions.constant(w));
    }

    Holder<Biome> at(BluesBiomeSource s, double weirdness) {
        // These are quart coordinates, with the origin column at quart height 16.
        return s.getNoiseBiome(0, 16, 0, weird(weirdness));
    }

    static void assertBiome(String name, ServerLevel level, int quartX, int quartZ) {
        assertTrue(level.getNoiseBiome(quartX, 16, quartZ).is(ResourceKey.create(Registries.BIOME,
                ResourceLocation.fromNamespaceAndPath("onepiece", name))), name);
    }

    @Test
    void theOnePieceWorldSplitsTheSeaIntoFourQuadrantsAroundTheCentreIsland() {
        // Quart 30 is block 120, outside the 100-block radius, so each pair of signs lands in its
        // own quadrant ocean.
        ServerLevel level = new BluesWorld().level;
        assertBiome("east_blue", level, 30, -30);
        assertBiome("north_blue", level, -30, -30);
        assertBiome("south_blue", level, 30, 30);
        assertBiome("west_blue", level, -30, 30);
        // Quart 15 is 60 blocks in, yet ocean there still gives a quadrant sea rather than the
        // centre island.
        assertBiome("south_blue", level, 15, 0); // sea inside the centre radius too
        assertBiome("center_island", level, 0, 0);
    }

    @Test
    void landNearTheOriginBecomesTheCentreIsland() {
        Climate.Sampler calm = weird(0);
        BluesBiomeSource s = blues(false, false);
        base.biome = plains;
        // Quart z 25 is 100 blocks, exactly on the radius, and still counts. (-15, -20) is also 25
        // quarts away by hypot, while (18, 18) is about 25.46 and keeps plains.
        assertSame(centre, s.getNoiseBiome(0, 16, 25, calm)); // 100 blocks = 25 quarts
        assertSame(centre, s.getNoiseBiome(-15, 16, -20, calm));
        assertSame(plains, s.getNoiseBiome(18, 16, 18, calm));
        base.biome = beach;
        // A beach at the origin is left alone; here only plains became the centre island.
        assertSame(beach, s.getNoiseBiome(0, 16, 0, calm));
    }

    @Test
    void weirdnessRoutesToTheRedLineAndTheIslandsBeyondIt() {
        BluesBiomeSource s = blues(true, true);
        base.biome = ocean;
        // With an ocean base at the origin, weirdness 80 gives the Red Line, 75 its waters, and 20
        // the plain quadrant sea.
        assertSame(redLine, at(s, 80));
        assertSame(waters, at(s, 75));
        assertSame(south, at(s, 20));
        // Toward the low end, -160 gives Colubo, -150 Dawn, and -70 the sea again.
        assertSame(colubo, at(s, -160));
        assertSame(dawn, at(s, -150));
        assertSame(south, at(s, -70));
        assertSame(dawn, at(blues(true, false), -500)); // no Mt. Colubo: Dawn Island takes the low end
        // Without a Red Line biome, the sea is returned at both extremes.
        assertSame(south, at(blues(false, true), -500)); // no red line: weirdness is not read
        assertSame(south, at(blues(false, true), 500));
    }
}
