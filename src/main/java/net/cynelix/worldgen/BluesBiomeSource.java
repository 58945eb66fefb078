package net.cynelix.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * The Blues: wraps a base biome source and replaces its oceans with one of four
 * quadrant biomes around world origin. Land within the centre radius becomes the
 * centre island biome. Extreme climate weirdness routes to the optional red line,
 * red line waters, Dawn Island and Mt. Colubo biomes.
 */
public class BluesBiomeSource extends BiomeSource {
    /**
     * Field order must match the constructor's parameter order, which apply() passes positionally.
     */
    public static final MapCodec<BluesBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    BiomeSource.CODEC.fieldOf("base").forGetter(s -> s.base),
                    Biome.CODEC.fieldOf("north_blue").forGetter(s -> s.northBlue),
                    Biome.CODEC.fieldOf("east_blue").forGetter(s -> s.eastBlue),
                    Biome.CODEC.fieldOf("west_blue").forGetter(s -> s.westBlue),
                    Biome.CODEC.fieldOf("south_blue").forGetter(s -> s.southBlue),
                    Biome.CODEC.fieldOf("center_island").forGetter(s -> s.centerIsland),
                    Biome.CODEC.optionalFieldOf("red_line").forGetter(s -> s.redLine),
                    // Radius (blocks) of the centre island.
                    Codec.INT.optionalFieldOf("center_radius", 100)
                            .forGetter(s -> s.centerRadius),
                    Biome.CODEC.optionalFieldOf("center_waters").forGetter(s -> s.centerWaters),
                    Biome.CODEC.optionalFieldOf("red_line_waters").forGetter(s -> s.redLineWaters),
                    Biome.CODEC.optionalFieldOf("dawn_island").forGetter(s -> s.dawnIsland),
                    Biome.CODEC.optionalFieldOf("mt_colubo").forGetter(s -> s.mtColubo)
            ).apply(instance, BluesBiomeSource::new)
    );

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    private final BiomeSource base;
    private final Holder<Biome> northBlue, eastBlue, westBlue, southBlue, centerIsland;
    private final Optional<Holder<Biome>> redLine;
    /** Island radius in blocks; the codec default is 100. */
    private final int centerRadius;
    /**
     * For example, the default 100 blocks gives 25 quarts. The shift rounds down, so 102 blocks
     * also gives 25.
     */
    private final int centerRadiusQuarts;
    private final Optional<Holder<Biome>> centerWaters;
    private final Optional<Holder<Biome>> redLineWaters;
    // Only routed to when the red line is present as well.
    private final Optional<Holder<Biome>> dawnIsland;
    private final Optional<Holder<Biome>> mtColubo;

    public BluesBiomeSource(BiomeSource base, Holder<Biome> northBlue, Holder<Biome> eastBlue,
                            Holder<Biome> westBlue, Holder<Biome> southBlue, Holder<Biome> centerIsland,
                            Optional<Holder<Biome>> redLine, int centerRadius,
                            Optional<Holder<Biome>> centerWaters, Optional<Holder<Biome>> redLineWaters,
                            Optional<Holder<Biome>> dawnIsland, Optional<Holder<Biome>> mtColubo) {
        this.base = base;
        this.northBlue = northBlue;
        this.eastBlue = eastBlue;
        this.westBlue = westBlue;
        this.southBlue = southBlue;
        this.centerIsland = centerIsland;
        this.redLine = redLine;
        this.centerRadius = centerRadius;
        // Biome coordinates are in quarts (blocks / 4).
        this.centerRadiusQuarts = centerRadius >> 2;
        this.centerWaters = centerWaters;
        this.redLineWaters = redLineWaters;
        this.dawnIsland = dawnIsland;
        this.mtColubo = mtColubo;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // Every biome getNoiseBiome can return must be listed here. Absent optionals add nothing.
        return Stream.of(base.possibleBiomes().stream(),
                Stream.of(northBlue, eastBlue, westBlue, southBlue, centerIsland),
                redLine.stream(),
                centerWaters.stream(),
                redLineWaters.stream(),
                dawnIsland.stream(),
                mtColubo.stream())
                .flatMap(s -> s);
    }

    public static final int STARTER_CLEAR_BLOCKS = 200;

    /** Climate weirdness thresholds for the red line and the biomes beyond it. */
    private static final long RED_LINE_WEIRDNESS = 750_000;
    private static final long RED_LINE_WATERS_WEIRDNESS = 250_000;
    private static final long COLUBO_WEIRDNESS = 1_500_000;

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        // Weirdness routing, checked before the base biome:
        //  1. red_line          — weirdness above RED_LINE_WEIRDNESS.
        //  2. red_line_waters   — weirdness above RED_LINE_WATERS_WEIRDNESS.
        //  3. mt_colubo         — weirdness below -COLUBO_WEIRDNESS.
        //  4. dawn_island       — weirdness below -750000.
        if (redLine.isPresent()) {
            // Weirdness is sampled only when a red line is configured. Without it, none of the
            // four weirdness biomes can appear.
            long weirdness = sampler.sample(x, y, z).weirdness();
            // This is tested before the waters threshold, which is lower. Red line waters
            // therefore covers only the band between the two thresholds.
            if (weirdness > RED_LINE_WEIRDNESS) return redLine.get();
            if (redLineWaters.isPresent() && weirdness > RED_LINE_WATERS_WEIRDNESS) {
                return redLineWaters.get();
            }
            // Checked before Dawn Island, whose range contains Mt. Colubo's.
            if (mtColubo.isPresent() && weirdness < -COLUBO_WEIRDNESS) return mtColubo.get();
            // If Mt. Colubo is present, Dawn Island gets only -1_500_000..-750_000. If it is
            // absent, Dawn Island gets everything below -750_000.
            if (dawnIsland.isPresent() && weirdness < -750_000) return dawnIsland.get();
        }

        // Weirdness biomes win over both ocean replacement and the centre island, whatever the
        // base returns.
        Holder<Biome> biome = base.getNoiseBiome(x, y, z, sampler);
        // Oceans are replaced before the radius test, so ocean inside the centre radius becomes a
        // quadrant biome, not the island.
        if (biome.is(BiomeTags.IS_OCEAN)) {
            return blueAt(x, z);
        }
        // Land within the centre radius becomes the centre island; beaches keep their biome.
        if ((long) x * x + (long) z * z <= (long) centerRadiusQuarts * centerRadiusQuarts
                && !biome.is(BiomeTags.IS_BEACH)) {
            // Only reached for non-ocean, non-beach points. The long casts stop the squares
            // overflowing int at far coordinates. With the default radius, x² + z² ≤ 625.
            return centerIsland;
        }
        return biome;
    }

    /**
     * Mapping: z < 0 with x ≥ 0 gives east blue, z < 0 with x < 0 gives north blue, z ≥ 0 with x ≥
     * 0 gives south blue, and otherwise west blue. The x = 0 line counts as east and z = 0 as
     * south.
     */
    private Holder<Biome> blueAt(int x, int z) {
        boolean north = z < 0;
        boolean east = x >= 0;
        if (north) {
            return east ? eastBlue : northBlue;
        } else {
            return east ? southBlue : westBlue;
        }
    }
}
