package net.cynelix.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Shapes the centre island around origin: a flat, slightly bumpy top, a smooth drop
 * to sea level at a noisy coastline, a shelf down to the sea floor, then a blend back
 * into the wrapped terrain.
 */
public record CenterIslandTerrain(DensityFunction argument, DensityFunction.NoiseHolder noise)
        implements DensityFunction {

    /**
     * HOLDER_HELPER_CODEC accepts the argument either inline or as a registry reference.
     */
    public static final MapCodec<CenterIslandTerrain> DATA_CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    HOLDER_HELPER_CODEC.fieldOf("argument").forGetter(CenterIslandTerrain::argument),
                    NoiseHolder.CODEC.fieldOf("noise").forGetter(CenterIslandTerrain::noise)
            ).apply(instance, CenterIslandTerrain::new)
    );
    public static final KeyDispatchDataCodec<CenterIslandTerrain> CODEC =
            KeyDispatchDataCodec.of(DATA_CODEC);

    private static final double SEA_SURFACE = 63.0;   // sea level
    private static final double TOP_Y       = 66.0;   // island top height
    private static final double TOP_BUMPS   = 1.5;    // interior relief amplitude
    private static final double SEA_FLOOR_Y = 45.0;   // open-sea floor
    private static final double COAST_RADIUS = 42.0;  // base coastline radius (blocks)
    private static final double COAST_WOBBLE = 7.0;   // shore wobble amplitude (blocks)
    private static final double FLAT_FRACTION = 0.65; // share of the coast radius that stays flat
    private static final double SHELF = 25.0;         // width of the drop from shore to sea floor
    private static final double BLEND = 40.0;         // width of the blend into the base terrain

    @Override
    public double compute(FunctionContext context) {
        int x = context.blockX();
        int z = context.blockZ();
        double r = Math.sqrt((double) x * x + (double) z * z);

        // With noise 0, the coast is 42, the edge is 67, and pure base terrain starts at 107.
        double coast = coastRadius(x, z, r);
        double edge = coast + SHELF;
        // Beyond the blend band, only the base terrain.
        if (r >= edge + BLEND) {
            // This matches the blend at its far end, where tt reaches 1, so there is no seam.
            return argument.compute(context);
        }
        // For example, 42 × 0.65 = 27.3 blocks of flat top.
        double f = coast * FLAT_FRACTION;

        // Island profile: a flat, slightly bumpy top, a smooth slope down to sea level
        // at the coast, then a shelf down to the sea floor.
        double height;
        if (r <= f) {
            // The noise is sampled at double frequency. With noise in [-1, 1], the top stays
            // between 64.5 and 67.5.
            height = TOP_Y + TOP_BUMPS * noise.getValue(x * 2.0, 0.0, z * 2.0);
        } else if (r <= coast) {
            // The divisor equals coast - f, so t runs 0 to 1 across the slope. For example, 42 ×
            // 0.35 = 14.7 blocks.
            double t = smoothstep((r - f) / (coast * (1.0 - FLAT_FRACTION)));
            height = Mth.lerp(t, TOP_Y, SEA_SURFACE);
        } else {
            double t = smoothstep((r - coast) / SHELF);
            height = Mth.lerp(t, SEA_SURFACE, SEA_FLOOR_Y);
        }

        // Convert to density: ~+1 below the height, ~-1 above it, crossing zero at the surface.
        double island = Mth.clamp((height - context.blockY()) / 4.0, -1.0, 1.0);

        // Past the shelf, blend into the world's own terrain.
        if (r <= edge) {
            // The density reaches ±1 four blocks from the surface. For example, a height of 66 at
            // y = 64 gives (66 - 64) / 4 = 0.5.
            return island;
        }
        double tt = smoothstep((r - edge) / BLEND);
        return Mth.lerp(tt, island, argument.compute(context));
    }

    /** x/z-dependent coastline radius so the shore is uneven, never a ring. */
    private double coastRadius(int x, int z, double r) {
        // Only the origin column has r < 1. This avoids dividing by zero below.
        if (r < 1.0) {
            return COAST_RADIUS;
        }
        // Sampling depends only on direction, so the coast radius varies with angle alone. The y
        // of 100 keeps it apart from the bump samples at y = 0.
        double nx = x / r * 24.0; // direction from origin, scaled
        double nz = z / r * 24.0;
        return COAST_RADIUS + COAST_WOBBLE * noise.getValue(nx * 8.0, 100.0, nz * 8.0);
    }

    /**
     * Clamped, with zero slope at both ends. For example, 0.5 maps to 0.5 and 0.25 maps to
     * 0.15625.
     */
    private static double smoothstep(double t) {
        t = Mth.clamp(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    @Override
    public void fillArray(double[] array, DensityFunction.ContextProvider contextProvider) {
        contextProvider.fillAllDirectly(array, this);
    }

    @Override
    public DensityFunction mapAll(DensityFunction.Visitor visitor) {
        // Rebuilt so visitors reach both the wrapped argument and the noise.
        return visitor.apply(new CenterIslandTerrain(argument.mapAll(visitor), visitor.visitNoise(noise)));
    }

    @Override
    public double minValue() {
        // The island term stays within [-1, 1], and a lerp cannot leave the range of its two
        // inputs.
        return Math.min(argument.minValue(), -1.0);
    }

    @Override
    public double maxValue() {
        return Math.max(argument.maxValue(), 1.0);
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }
}
