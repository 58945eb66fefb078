// Stand-in for net.minecraft.world.level.levelgen.NoiseRouter of the game (Minecraft 1.21.1): only what the stand-in's generator uses.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The density functions of a noise generator that the stand-in reads: the six climate values biomes
 * are picked by, and the final density whose sign makes stone or not. (The aquifer, ore vein and
 * cave functions are left out.)
 */
public record NoiseRouter(DensityFunction temperature, DensityFunction vegetation, DensityFunction continents,
                          DensityFunction erosion, DensityFunction depth, DensityFunction ridges,
                          DensityFunction finalDensity) {
    public static final MapCodec<NoiseRouter> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("temperature").forGetter(NoiseRouter::temperature),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("vegetation").forGetter(NoiseRouter::vegetation),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("continents").forGetter(NoiseRouter::continents),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("erosion").forGetter(NoiseRouter::erosion),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("depth").forGetter(NoiseRouter::depth),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("ridges").forGetter(NoiseRouter::ridges),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("final_density").forGetter(NoiseRouter::finalDensity)
    ).apply(i, NoiseRouter::new));

    /** Every function rebuilt through the visitor (the game binds the noises this way). */
    public NoiseRouter mapAll(DensityFunction.Visitor visitor) {
        return new NoiseRouter(temperature.mapAll(visitor), vegetation.mapAll(visitor), continents.mapAll(visitor),
                erosion.mapAll(visitor), depth.mapAll(visitor), ridges.mapAll(visitor), finalDensity.mapAll(visitor));
    }
}
