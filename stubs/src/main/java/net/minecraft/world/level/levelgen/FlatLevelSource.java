// Stand-in for net.minecraft.world.level.levelgen.FlatLevelSource of the game (Minecraft 1.21.1): only what the host uses.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/** A flat world: the settings' layers from the bottom of the level up, one biome everywhere. */
public class FlatLevelSource extends ChunkGenerator {
    /**
     * Its settings name biomes and structures by registry id; this stand-in does not load those
     * from data, so decoding and encoding report that.
     */
    public static final MapCodec<FlatLevelSource> CODEC = Codec.of(new Encoder<FlatLevelGeneratorSettings>() {
        @Override
        public <T> DataResult<T> encode(FlatLevelGeneratorSettings input, DynamicOps<T> ops, T prefix) {
            return DataResult.error(() -> "Flat settings are written with the game's registries: " + input);
        }
    }, new Decoder<FlatLevelGeneratorSettings>() {
        @Override
        public <T> DataResult<Pair<FlatLevelGeneratorSettings, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.error(() -> "Flat settings are read with the game's registries: " + input);
        }
    }).fieldOf("settings").xmap(FlatLevelSource::new, FlatLevelSource::settings);

    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        super(new FixedBiomeSource(settings.getBiome()));
        this.settings = settings;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    public FlatLevelGeneratorSettings settings() {
        return settings;
    }

    @Override
    public int getSeaLevel() {
        return -63;
    }

    /** The layers, from the bottom of the level up, in every column of the chunk. */
    @Override
    public void fillFromNoise(RandomState random, ChunkAccess chunk) {
        List<BlockState> layers = settings.getLayers();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < Math.min(layers.size(), chunk.getHeight()); i++) {
            for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++) {
                for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++) {
                    chunk.setBlockState(pos.set(x, chunk.getMinBuildHeight() + i, z), layers.get(i), false);
                }
            }
        }
    }

    /** One above the highest layer that the heightmap counts. */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        List<BlockState> layers = settings.getLayers();
        for (int i = Math.min(layers.size(), level.getHeight()) - 1; i >= 0; i--) {
            if (type.isOpaque().test(layers.get(i))) return level.getMinBuildHeight() + i + 1;
        }
        return level.getMinBuildHeight();
    }
}
