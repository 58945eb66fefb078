// Stand-in for net.minecraft.world.level.biome.Biome of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;

/** A biome; this stand-in keeps its base temperature and the features its chunks are decorated with. */
public class Biome {
    /** A biome file's fields that the code reads (the others, such as its colours and mobs, are left). */
    public static final Codec<Biome> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("temperature").forGetter(Biome::getBaseTemperature),
            BiomeGenerationSettings.CODEC.forGetter(Biome::getGenerationSettings)
    ).apply(i, Biome::new));
    /** A biome named by registry id, or written inline. */
    public static final Codec<Holder<Biome>> CODEC = RegistryFileCodec.create(Registries.BIOME, DIRECT_CODEC);

    private final float baseTemperature;
    private final BiomeGenerationSettings generationSettings;

    public Biome(float baseTemperature) {
        this(baseTemperature, BiomeGenerationSettings.EMPTY);
    }

    public Biome(float baseTemperature, BiomeGenerationSettings generationSettings) {
        this.baseTemperature = baseTemperature;
        this.generationSettings = generationSettings;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }
}
