package net.cynelix.worldgen;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.serialization.MapCodec;

import example.OnePieceHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Test rig: a fresh host whose overworld is a One Piece world, as its world preset makes it: the
 * generator's biome source is onepiece:blues and the noise onepiece:red_line_seed is defined. The
 * player "Dev" stands in it.
 */
final class BluesWorld {
    final OnePieceHost host = OnePieceHost.start();
    final ServerLevel level;

    BluesWorld() {
        Registry<NormalNoise.NoiseParameters> noises = host.server().registryAccess().registryOrThrow(Registries.NOISE);
        if (!noises.containsKey(RedLineLayout.SEED_NOISE.location())) {
            noises.register(RedLineLayout.SEED_NOISE, new NormalNoise.NoiseParameters(-7, 1.0, 1.0));
        }
        Holder<Biome> sea = Holder.direct(new Biome(0.5F));
        BiomeSource blues = new BluesBiomeSource(new FixedBiomeSource(sea), sea, sea, sea, sea, sea,
                Optional.empty(), 100, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
        level = level(host, Level.OVERWORLD, blues);
        host.player().teleportTo(level, 0.5, 80, 0.5, Set.of(), 0, 0);
    }

    /** A level of this dimension over an empty generator with the biome source, put in the server. */
    static ServerLevel level(OnePieceHost host, ResourceKey<Level> dimension, BiomeSource biomes) {
        ChunkGenerator generator = new ChunkGenerator(biomes) {
            @Override protected MapCodec<? extends ChunkGenerator> codec() { return null; }
            @Override public int getSeaLevel() { return 63; }
            @Override public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor l, RandomState r) {
                return l.getMinBuildHeight();
            }
        };
        DensityFunction zero = DensityFunctions.zero();
        long seed = host.server().getWorldData().worldGenOptions().seed();
        RandomState random = RandomState.create(host.server().registryAccess().lookupOrThrow(Registries.NOISE), seed,
                new Climate.Sampler(zero, zero, zero, zero, zero, zero));
        ChunkGeneratorStructureState structures = ChunkGeneratorStructureState.createForNormal(random, seed, biomes,
                host.server().registryAccess().lookupOrThrow(Registries.STRUCTURE_SET));
        ServerLevel level = new ServerLevel(host.server(), dimension, new DimensionType(true, false, true, -64, 384),
                new ServerChunkCache(generator, random, structures));
        host.server().addLevel(level);
        return level;
    }

    DawnIsland dawn() {
        return DawnIsland.forLevel(level);
    }

    /** Runs the registered feature for the chunk holding the block, as chunk generation does. */
    static boolean place(Feature<NoneFeatureConfiguration> feature, ServerLevel level, int x, int z) {
        ChunkPos c = new ChunkPos(new BlockPos(x, 0, z));
        return feature.place(NoneFeatureConfiguration.INSTANCE, level, level.getChunkSource().getGenerator(),
                RandomSource.create(0), new BlockPos(c.getMinBlockX(), 0, c.getMinBlockZ()));
    }
}
