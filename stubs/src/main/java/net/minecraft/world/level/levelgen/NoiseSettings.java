// Stand-in for net.minecraft.world.level.levelgen.NoiseSettings of the game (Minecraft 1.21.1): only what the stand-in's generator uses.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** The height range a noise generator fills, and the size of its noise cells in quarter chunks. */
public record NoiseSettings(int minY, int height, int noiseSizeHorizontal, int noiseSizeVertical) {
    public static final Codec<NoiseSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("min_y").forGetter(NoiseSettings::minY),
            Codec.INT.fieldOf("height").forGetter(NoiseSettings::height),
            Codec.INT.fieldOf("size_horizontal").forGetter(NoiseSettings::noiseSizeHorizontal),
            Codec.INT.fieldOf("size_vertical").forGetter(NoiseSettings::noiseSizeVertical)
    ).apply(i, NoiseSettings::new));
}
