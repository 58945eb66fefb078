// Stand-in for net.minecraft.resources.RegistryDataLoader of the game (Minecraft 1.21.1): only what the stand-in's server uses.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Fills the registries that data packs make: each file data/NS/DIR/ID.json of a registry's folder
 * becomes the entry NS:ID, read with the registry's codec; entries name each other by id. A file
 * that does not decode stops the start, naming the file and the reason. The stand-in's registries are
 * static (shared by every server in the JVM), so this runs once.
 */
public final class RegistryDataLoader {
    /** A registry loaded from data, and the codec its files are read with. */
    private record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {
    }

    /** The worldgen registries and dimensions, in the game's order. */
    private static final List<RegistryData<?>> WORLDGEN_REGISTRIES = List.of(
            new RegistryData<>(Registries.DIMENSION_TYPE, DimensionType.DIRECT_CODEC),
            new RegistryData<>(Registries.BIOME, Biome.DIRECT_CODEC),
            new RegistryData<>(Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC),
            new RegistryData<>(Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC),
            new RegistryData<>(Registries.NOISE_SETTINGS, NoiseGeneratorSettings.DIRECT_CODEC),
            new RegistryData<>(Registries.NOISE, NormalNoise.NoiseParameters.DIRECT_CODEC),
            new RegistryData<>(Registries.DENSITY_FUNCTION, DensityFunction.DIRECT_CODEC),
            new RegistryData<>(Registries.WORLD_PRESET, WorldPreset.DIRECT_CODEC),
            new RegistryData<>(Registries.LEVEL_STEM, LevelStem.CODEC));

    /**
     * The game's own entries that the mod's files name (its data pack holds them; the stand-in
     * carries plain ones): the overworld's dimension type, the biomes of a plain overworld and their
     * tags, and the noises and density functions the noise routers read.
     */
    private static final String GAME_ENTRIES = """
            {"dimension_type": {"overworld": {"has_skylight": true, "has_ceiling": false, "natural": true,
                "min_y": -64, "height": 384}},
             "worldgen/biome": {"plains": {"temperature": 0.8, "features": []}, "beach": {"temperature": 0.8, "features": []},
                "ocean": {"temperature": 0.5, "features": []}, "deep_ocean": {"temperature": 0.5, "features": []}},
             "tags/worldgen/biome": {"is_ocean": {"values": ["ocean", "deep_ocean"]}, "is_deep_ocean": {"values": ["deep_ocean"]},
                "is_beach": {"values": ["beach"]}},
             "worldgen/noise": {"offset": {"firstOctave": -3, "amplitudes": [1.0, 1.0]},
                "temperature": {"firstOctave": -9, "amplitudes": [1.0, 1.0]}, "vegetation": {"firstOctave": -8, "amplitudes": [1.0, 1.0]},
                "erosion": {"firstOctave": -9, "amplitudes": [1.0, 1.0]}, "ridge": {"firstOctave": -7, "amplitudes": [1.0, 1.0]}},
             "worldgen/density_function": {
                "shift_x": {"type": "mul", "argument1": 4.0, "argument2": {"type": "shifted_noise", "noise": "offset",
                    "xz_scale": 0.25, "y_scale": 0.0, "shift_x": 0.0, "shift_y": 0.0, "shift_z": 0.0}},
                "shift_z": {"type": "mul", "argument1": 4.0, "argument2": {"type": "shifted_noise", "noise": "offset",
                    "xz_scale": 0.25, "y_scale": 0.0, "shift_x": 0.0, "shift_y": 1000.0, "shift_z": 0.0}},
                "overworld/erosion": {"type": "shifted_noise", "noise": "erosion", "xz_scale": 0.25, "y_scale": 0.0,
                    "shift_x": "shift_x", "shift_y": 0.0, "shift_z": "shift_z"},
                "overworld/ridges": {"type": "shifted_noise", "noise": "ridge", "xz_scale": 0.25, "y_scale": 0.0,
                    "shift_x": "shift_x", "shift_y": 0.0, "shift_z": "shift_z"}}}
            """;

    private static boolean loaded;

    private RegistryDataLoader() {
    }

    /**
     * Loads the worldgen registries from the files that {@code files} hands out
     * (its first argument is a folder under data/NS/), after the game's own kinds and entries.
     */
    public static synchronized void load(BiConsumer<String, BiConsumer<ResourceLocation, JsonObject>> files) {
        if (loaded) return;
        loaded = true;
        for (RegistryData<?> data : WORLDGEN_REGISTRIES) ensureRegistry(data.key());
        bootstrapKinds();
        JsonObject game = JsonParser.parseString(GAME_ENTRIES).getAsJsonObject();
        for (RegistryData<?> data : WORLDGEN_REGISTRIES) {
            String dir = data.key().location().getPath();
            JsonObject entries = game.has(dir) ? game.getAsJsonObject(dir) : new JsonObject();
            for (Map.Entry<String, JsonElement> e : entries.entrySet()) {
                register(data, dir, ResourceLocation.withDefaultNamespace(e.getKey()), e.getValue());
            }
            files.accept(dir, (id, json) -> register(data, dir, id, json));
        }
        // The game's own biome tags; the data packs' tags are bound with the other registries' (ReloadableServerResources).
        Registry<Biome> biomes = registry(Registries.BIOME);
        for (Map.Entry<String, JsonElement> e : game.getAsJsonObject("tags/worldgen/biome").entrySet()) {
            TagKey<Biome> tag = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(e.getKey()));
            for (JsonElement value : e.getValue().getAsJsonObject().getAsJsonArray("values")) {
                biomes.getHolder(ResourceLocation.withDefaultNamespace(value.getAsString())).orElseThrow().addTag(tag);
            }
        }
    }

    /** The game's own kinds of density function, biome source and chunk generator. */
    private static void bootstrapKinds() {
        DensityFunctions.bootstrap(BuiltInRegistries.DENSITY_FUNCTION_TYPE);
        Registry.register(BuiltInRegistries.BIOME_SOURCE, "fixed", FixedBiomeSource.CODEC);
        Registry.register(BuiltInRegistries.BIOME_SOURCE, "multi_noise", MultiNoiseBiomeSource.CODEC);
        Registry.register(BuiltInRegistries.BIOME_SOURCE, "the_end", TheEndBiomeSource.CODEC);
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, "noise", NoiseBasedChunkGenerator.CODEC);
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, "flat", FlatLevelSource.CODEC);
    }

    private static <T> void register(RegistryData<T> data, String dir, ResourceLocation id, JsonElement json) {
        DataResult<T> read;
        try {
            read = data.elementCodec().parse(JsonOps.INSTANCE, json);
        } catch (RuntimeException e) {
            read = DataResult.error(e::toString);
        }
        if (read instanceof DataResult.Error<T> error) {
            throw new IllegalStateException("Couldn't parse data file " + id + " of " + dir + ": " + error.message());
        }
        registry(data.key()).register(ResourceKey.create(data.key(), id), read.result().orElseThrow());
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
    }

    /** Makes the data registry of this key, empty, if the registry of registries does not hold it yet. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void ensureRegistry(ResourceKey<? extends Registry<?>> key) {
        synchronized (BuiltInRegistries.REGISTRY) {
            if (BuiltInRegistries.REGISTRY.get(key.location()) == null) {
                ((Registry) BuiltInRegistries.REGISTRY).register(
                        ResourceKey.create((ResourceKey) BuiltInRegistries.REGISTRY.key(), key.location()), new MappedRegistry(key));
            }
        }
    }
}
