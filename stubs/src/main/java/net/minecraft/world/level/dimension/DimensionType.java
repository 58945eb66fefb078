// Stand-in for net.minecraft.world.level.dimension.DimensionType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;

/** What a dimension is like: sky light, ceiling, height range. */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean natural, int minY, int height) {
    /** The highest y that any dimension type may reach. */
    public static final int MAX_Y = 2031;
    /** A dimension type file's fields that the code reads. */
    public static final Codec<DimensionType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.fieldOf("has_skylight").forGetter(DimensionType::hasSkyLight),
            Codec.BOOL.fieldOf("has_ceiling").forGetter(DimensionType::hasCeiling),
            Codec.BOOL.fieldOf("natural").forGetter(DimensionType::natural),
            Codec.INT.fieldOf("min_y").forGetter(DimensionType::minY),
            Codec.INT.fieldOf("height").forGetter(DimensionType::height)
    ).apply(i, DimensionType::new));
    public static final Codec<Holder<DimensionType>> CODEC = RegistryFileCodec.create(Registries.DIMENSION_TYPE, DIRECT_CODEC);
}
