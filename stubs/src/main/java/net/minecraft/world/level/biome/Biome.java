// Stand-in for net.minecraft.world.level.biome.Biome of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import net.minecraft.core.Holder;

/** A biome; this stand-in keeps only its base temperature. */
public class Biome {
    /**
     * A biome named by registry id. Reading one needs the game's registries, which this stand-in
     * does not load from data, so decoding and encoding report that.
     */
    public static final Codec<Holder<Biome>> CODEC = Codec.of(new Encoder<Holder<Biome>>() {
        @Override
        public <T> DataResult<T> encode(Holder<Biome> input, DynamicOps<T> ops, T prefix) {
            return DataResult.error(() -> "Biomes are written with the game's registries: " + input);
        }
    }, new Decoder<Holder<Biome>>() {
        @Override
        public <T> DataResult<Pair<Holder<Biome>, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.error(() -> "Biomes are read with the game's registries: " + input);
        }
    });

    private final float baseTemperature;

    public Biome(float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }
}
