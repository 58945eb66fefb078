/*
 * Produces density for the Twin Capes region from the TwinCapesShape column at each block column.
 * capes() turns that column into either a continentalness value or a surface density, and fades it
 * into the wrapped argument between BLEND_START and BLEND_END from the bay centre. compute() then
 * applies Laboon's Basin on top of that result. The continents flag picks which of the two roles
 * an instance plays.
 */
package net.cynelix.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * Density shaping for the Twin Capes coast and Laboon's Basin,
 * blending back into the argument away from the bay.
 */

public record TwinCapesTerrain(DensityFunction argument,
                               DensityFunction.NoiseHolder noise,
                               boolean continents) implements DensityFunction{

    public static final MapCodec<TwinCapesTerrain> DATA_CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument").forGetter(TwinCapesTerrain::argument),
                    DensityFunction.NoiseHolder.CODEC.fieldOf("noise").forGetter(TwinCapesTerrain::noise),
                    Codec.BOOL.optionalFieldOf("continents", false).forGetter(TwinCapesTerrain::continents)
            ).apply(instance, TwinCapesTerrain::new));
    
    public static final KeyDispatchDataCodec<TwinCapesTerrain> CODEC = KeyDispatchDataCodec.of(DATA_CODEC);

    @Override
    public double compute(FunctionContext context) {
        int x = context.blockX(), z = context.blockZ();
        double value = capes(context, x, z);
        double basin = TwinCapesShape.laboonBasin(x, z);
        // The basin weight is 0 outside the ellipse and its ease band, so columns there keep the
        // capes value unchanged.
        if (basin > 0.0) {
            if (continents) {
                // pull continentalness toward ocean inside the basin
                value = Mth.lerp(basin, value, -0.5);
            } else {
                // cap the terrain at a height easing down to the basin floor
                double cap = Mth.lerp(basin, 400.0, TwinCapesShape.LABOON_FLOOR);
                // The cap falls linearly with the basin weight. At weight 1 it is 34, so y 30
                // gives 1 and y 38 gives -1. Taking the min keeps any air the capes value already
                // had below the cap.
                value= Math.min(value, Mth.clamp((cap - context.blockY()) / 4.0, -1.0, 1.0));
            }
        }
        return value;
    }

    private double capes(FunctionContext context, int x, int z) {
        double r = TwinCapesShape.distanceFromBay(x, z);
        // Untouched outside the blend ring.
        if (r >= TwinCapesShape.BLEND_END) return argument.compute(context);

        TwinCapesShape.Column column = TwinCapesShape.at(x, z, noise::getValue);

        // For a column height of 70, y 66 and below give 1 and y 74 and above give -1, so the
        // surface sits at the column height on an 8-block ramp.
        double value = continents
                ? (column.land() ? 0.3 : -0.5)// no in between!
                : Mth.clamp((column.height() - context.blockY()) / 4.0, -1.0, 1.0); // surface at the column height
        if (r <= TwinCapesShape.BLEND_START) return value;

        // At r 255 the ratio is 0.5, and smoothstep gives an even mix of the shaped value and the
        // argument.
        double t = TwinCapesShape.smoothstep((r - TwinCapesShape.BLEND_START)
                / (TwinCapesShape.BLEND_END - TwinCapesShape.BLEND_START));
        return Mth.lerp(t, value, argument.compute(context));
    }

    @Override
    public void fillArray(double[] array, ContextProvider contextProvider) {
        contextProvider.fillAllDirectly(array,this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        // The continents flag is carried over so the rebuilt function keeps the same role.
        return visitor.apply(new TwinCapesTerrain(argument.mapAll(visitor), visitor.visitNoise(noise), continents));
    }

    /**
     * Every value this function makes itself lies in [-1,1], and blending only mixes it with the
     * argument, so widening the argument's bounds to ±1 covers every output.
     */
    public double minValue() { return Math.min(argument.minValue(),-1.0); }

    public double maxValue() { return Math.max(argument.maxValue(),1.0); }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }






}
