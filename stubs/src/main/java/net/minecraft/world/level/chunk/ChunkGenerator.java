// Stand-in for net.minecraft.world.level.chunk.ChunkGenerator of the game (Minecraft 1.21.1): only what the mod and the host use.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Makes a level's terrain; it holds the level's biome source. */
public abstract class ChunkGenerator {
    /** A generator written with its "type", which names a kind in the chunk generator registry. */
    public static final Codec<ChunkGenerator> CODEC = BuiltInRegistries.CHUNK_GENERATOR.byNameCodec()
            .dispatch("type", ChunkGenerator::codec, Function.identity());

    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public abstract int getSeaLevel();

    /** The height a heightmap of this type would have at the column in freshly generated terrain. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    /** Makes a new chunk's terrain (the game's noise step); a generator with no terrain of its own leaves it empty. */
    public void fillFromNoise(RandomState random, ChunkAccess chunk) {
    }

    /** Puts the surface blocks on a chunk whose terrain is filled (the game's surface step); none by default. */
    public void buildSurface(RandomState random, ChunkAccess chunk) {
    }

    /**
     * The decoration step of a chunk whose terrain is made: the placed features of the biomes in it,
     * step by step, each feature once, in the order the biomes list them.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        ChunkPos pos = chunk.getPos();
        Climate.Sampler sampler = level.getLevel().getChunkSource().randomState().sampler();
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                biomes.add(biomeSource.getNoiseBiome(pos.x * 4 + qx, getSeaLevel() >> 2, pos.z * 4 + qz, sampler));
            }
        }
        BlockPos origin = new BlockPos(pos.getMinBlockX(), level.getMinBuildHeight(), pos.getMinBlockZ());
        long seed = level.getSeed() ^ pos.toLong() * 0x9E3779B97F4A7C15L;
        for (int step = 0; ; step++) {
            Set<Holder<PlacedFeature>> features = new LinkedHashSet<>();
            boolean more = false;
            for (Holder<Biome> biome : biomes) {
                List<HolderSet<PlacedFeature>> steps = biome.value().getGenerationSettings().features();
                if (step >= steps.size()) continue;
                more = true;
                steps.get(step).forEach(features::add);
            }
            if (!more) return;
            int index = 0;
            for (Holder<PlacedFeature> feature : features) {
                feature.value().place(level, this, RandomSource.create(seed + step * 1000L + index++), origin);
            }
        }
    }

    /**
     * The nearest start of one of the structures within the radius (in chunks), or null. The
     * stand-in's generator places no structures, so there is none to find.
     */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structure,
                                                                      BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        return null;
    }
}
