package net.cynelix.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Shapes the spawn island around (0,0): within {@link #CLEAR_RADIUS} the density follows
 * a radial profile from {@link #PEAK} near the centre down to {@link #SEA} further out.
 *
 * Between {@link #CLEAR_RADIUS} and {@link #BLEND_RADIUS} this blends back to the
 * argument, so the edit has no hard seam; beyond that the argument is returned as is.
 * */


public record SpawnIslandDensity(DensityFunction argument) implements DensityFunction{

    public static final MapCodec<SpawnIslandDensity> DATA_CODEC
            =DensityFunction.HOLDER_HELPER_CODEC
            .fieldOf("argument").xmap(SpawnIslandDensity::new, SpawnIslandDensity::argument);
    public static final KeyDispatchDataCodec<SpawnIslandDensity> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    private static final double PEAK = 0.05;
    private static final double SEA = -0.6;
    private static final double PROFILE_START = 20;
    private static final double PROFILE_END = 70;
    public static final double CLEAR_RADIUS = 150;
    public static final double BLEND_RADIUS = 260;

    @Override
    public double compute(FunctionContext context) {
        // Squares are taken in double so large block coordinates cannot overflow int.
        double r = Math.sqrt((double) context.blockX() * context.blockX() + (double) context.blockZ() * context.blockZ());
        if (r >= BLEND_RADIUS) return argument.compute(context);

        // PEAK up to r = 20, easing to SEA by r = 70.
        double island = Mth.lerp(smoothstep((r - PROFILE_START) / (PROFILE_END - PROFILE_START)), PEAK, SEA);
        if (r <= CLEAR_RADIUS) return island;

        // Example: r = 205 is halfway through the blend, so t = 0.5.
        double t = smoothstep((r - CLEAR_RADIUS) / (BLEND_RADIUS - CLEAR_RADIUS));

        return Mth.lerp(t, island, argument.compute(context));
    }

    private static double smoothstep(double t) {
        t = Mth.clamp(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    @Override
    public void fillArray(double[] array, ContextProvider contextProvider) {
        contextProvider.fillAllDirectly(array,this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        // Rebuilds around the mapped argument so the visitor's changes reach the wrapped function.
        return visitor.apply(new SpawnIslandDensity(argument.mapAll(visitor)));
    }

    @Override
     public double minValue(){
        // Outputs are lerps between the island profile in [SEA, PEAK] and the argument, so these
        // bounds enclose them.
        return Math.min(argument.minValue(),SEA);
    }

    @Override
    public double maxValue() {
          return Math.max(argument.maxValue(),PEAK);
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec(){
        return CODEC;
    }
}
