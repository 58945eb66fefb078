// Stand-in for net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator of the game (Minecraft 1.21.1): only what the mod's data and the host use.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import org.jetbrains.annotations.Nullable;

/**
 * Terrain from the noise settings' final density: the default block (stone) where the density is
 * above zero, the default fluid (water) below the sea level elsewhere, air above; then the surface
 * rule's blocks. The stand-in makes plain terrain: no caves, aquifers or ore veins.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(g -> g.settings)
    ).apply(i, NoiseBasedChunkGenerator::new));

    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    @Override
    public int getSeaLevel() {
        return settings.value().seaLevel();
    }

    /** One above the column's highest block that the heightmap counts. */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        NoiseSettings noise = settings.value().noiseSettings();
        int w = cellWidth(), h = cellHeight();
        int x0 = Math.floorDiv(x, w) * w, z0 = Math.floorDiv(z, w) * w;
        double fx = (x - x0) / (double) w, fz = (z - z0) / (double) w;
        DensityFunction density = random.router().finalDensity();
        double above = column(density, x0, z0, w, fx, fz, noise.minY() + noise.height());
        for (int cellY = noise.minY() + noise.height() - h; cellY >= noise.minY(); cellY -= h) {
            double below = column(density, x0, z0, w, fx, fz, cellY);
            for (int y = cellY + h - 1; y >= cellY; y--) {
                BlockState state = stateAt(Mth.lerp((y - cellY) / (double) h, below, above), y);
                if (state != null && type.isOpaque().test(state)) return y + 1;
            }
            above = below;
        }
        return noise.minY();
    }

    /**
     * Fills the chunk as the game does: the density is computed at the corners of its noise cells
     * (size_horizontal and size_vertical quarter chunks) and interpolated between them.
     */
    @Override
    public void fillFromNoise(RandomState random, ChunkAccess chunk) {
        NoiseSettings noise = settings.value().noiseSettings();
        int w = cellWidth(), h = cellHeight(), cells = 16 / w, layers = noise.height() / h;
        ChunkPos pos = chunk.getPos();
        DensityFunction density = random.router().finalDensity();
        double[][][] corner = new double[cells + 1][cells + 1][layers + 1];
        for (int i = 0; i <= cells; i++) {
            for (int j = 0; j <= cells; j++) {
                for (int k = 0; k <= layers; k++) {
                    corner[i][j][k] = density.compute(new At(pos.getMinBlockX() + i * w, noise.minY() + k * h, pos.getMinBlockZ() + j * w));
                }
            }
        }
        BlockPos.MutableBlockPos block = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int i = dx / w, j = dz / w;
                double fx = (dx % w) / (double) w, fz = (dz % w) / (double) w;
                for (int dy = 0; dy < noise.height(); dy++) {
                    int k = dy / h;
                    double fy = (dy % h) / (double) h;
                    double d = Mth.lerp3(fx, fy, fz, corner[i][j][k], corner[i + 1][j][k], corner[i][j][k + 1],
                            corner[i + 1][j][k + 1], corner[i][j + 1][k], corner[i + 1][j + 1][k], corner[i][j + 1][k + 1],
                            corner[i + 1][j + 1][k + 1]);
                    BlockState state = stateAt(d, noise.minY() + dy);
                    if (state != null) chunk.setBlockState(block.set(pos.getMinBlockX() + dx, noise.minY() + dy, pos.getMinBlockZ() + dz), state, false);
                }
            }
        }
    }

    /**
     * The surface step: each column is walked down from its top, and the surface rule is asked at
     * each block of the default block; the block it gives takes that one's place. A block's stone
     * depth counts from 1 at the top of its run of solid blocks, the water height is one above the
     * water over that run, and the preliminary surface lies the surface depth under the column's
     * top solid block.
     */
    @Override
    public void buildSurface(RandomState random, ChunkAccess chunk) {
        NoiseGeneratorSettings s = settings.value();
        int minY = s.noiseSettings().minY(), height = s.noiseSettings().height();
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos block = new BlockPos.MutableBlockPos();
        for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
            for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
                int stoneDepth = 0, waterHeight = Integer.MIN_VALUE, surface = Integer.MIN_VALUE;
                for (int y = minY + height - 1; y >= minY; y--) {
                    BlockState state = chunk.getBlockState(block.set(x, y, z));
                    if (state.isAir()) {
                        stoneDepth = 0;
                        waterHeight = Integer.MIN_VALUE;
                    } else if (!state.getFluidState().isEmpty()) {
                        if (waterHeight == Integer.MIN_VALUE) waterHeight = y + 1;
                    } else {
                        if (surface == Integer.MIN_VALUE) surface = y - SurfaceRules.Context.SURFACE_DEPTH;
                        stoneDepth++;
                        if (!state.is(s.defaultBlock().getBlock())) continue;
                        BlockState result = s.surfaceRule().tryApply(
                                new SurfaceRules.Context(random, minY, height, x, y, z, stoneDepth, waterHeight, surface));
                        if (result != null) chunk.setBlockState(block, result, false);
                    }
                }
            }
        }
    }

    private int cellWidth() {
        return settings.value().noiseSettings().noiseSizeHorizontal() * 4;
    }

    private int cellHeight() {
        return settings.value().noiseSettings().noiseSizeVertical() * 4;
    }

    /** The density at height y, interpolated between the four corner columns of its cell. */
    private static double column(DensityFunction density, int x0, int z0, int w, double fx, double fz, int y) {
        return Mth.lerp2(fx, fz, density.compute(new At(x0, y, z0)), density.compute(new At(x0 + w, y, z0)),
                density.compute(new At(x0, y, z0 + w)), density.compute(new At(x0 + w, y, z0 + w)));
    }

    /** The block a density makes at height y, or null for air. */
    @Nullable
    private BlockState stateAt(double density, int y) {
        if (density > 0.0) return settings.value().defaultBlock();
        return y < getSeaLevel() ? settings.value().defaultFluid() : null;
    }

    /** A block position to compute the density at. */
    private record At(int blockX, int blockY, int blockZ) implements DensityFunction.FunctionContext {
    }
}
