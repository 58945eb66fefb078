/*
 * Registers the mod's worldgen types under the onepiece namespace: one biome source codec, five
 * density function codecs and five features, each held by a DeferredHolder. register must be
 * handed the mod event bus during startup so the deferred registers fire; it also hooks
 * StarterSpawn's spawn handler onto the game bus.
 */
package net.cynelix.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModWorldgen {
	/**
	 * Three deferred registers, one per registry; nothing queued on them becomes live until
	 * register attaches them to the mod bus.
	 */
	private static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES =
		DeferredRegister.create(Registries.BIOME_SOURCE, "onepiece");
	private static final DeferredRegister<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPES =
		DeferredRegister.create(Registries.DENSITY_FUNCTION_TYPE, "onepiece");
	private static final DeferredRegister<Feature<?>> FEATURES =
		DeferredRegister.create(Registries.FEATURE, "onepiece");

	/**
	 * Data files pick this biome source by the id onepiece:blues, and the holder resolves only
	 * after registration.
	 */
	public static final DeferredHolder<MapCodec<? extends BiomeSource>, MapCodec<BluesBiomeSource>> BLUES =
		BIOME_SOURCES.register("blues", () -> BluesBiomeSource.CODEC);
	/**
	 * Density function types register the plain MapCodec (DATA_CODEC), not the
	 * KeyDispatchDataCodec each function returns from codec(); the id, such as
	 * onepiece:island_field, is the type key in density function JSON.
	 */
	public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<SpawnIslandDensity>> SPAWN_ISLAND =
		DENSITY_FUNCTION_TYPES.register("spawn_island", () -> SpawnIslandDensity.DATA_CODEC);
	public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<CenterIslandTerrain>> CENTER_ISLAND =
		DENSITY_FUNCTION_TYPES.register("center_island", () -> CenterIslandTerrain.DATA_CODEC);
	public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<TwinCapesTerrain>> TWIN_CAPES =
		DENSITY_FUNCTION_TYPES.register("twin_capes", () -> TwinCapesTerrain.DATA_CODEC);
	public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<IslandField>> ISLAND_FIELD =
		DENSITY_FUNCTION_TYPES.register("island_field", () -> IslandField.DATA_CODEC);
	public static final DeferredHolder<MapCodec<? extends DensityFunction>, MapCodec<RedLineDensity>> RED_LINE =
		DENSITY_FUNCTION_TYPES.register("red_line", () -> RedLineDensity.DATA_CODEC);

	/**
	 * Features are given constructor references as suppliers, so each feature instance is built
	 * when the registry event runs.
	 */
	public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> RED_LINE_WATER =
		FEATURES.register("red_line_water", RedLineWaterFeature::new);
	public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> LABOON =
		FEATURES.register("laboon", LaboonFeature::new);
	public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> DAWN_ISLAND =
		FEATURES.register("dawn_island", DawnIslandFeature::new);
	/**
	 * DAWN_TREES keeps its concrete class in the holder type, so callers reach its own members
	 * without a cast.
	 */
	public static final DeferredHolder<Feature<?>, DawnTreesFeature> DAWN_TREES =
		FEATURES.register("dawn_trees", DawnTreesFeature::new);
	public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>> TWIN_CAPES_LIGHTHOUSE =
		FEATURES.register("twin_capes_lighthouse", TwinCapesLighthouseFeature::new);

	private ModWorldgen() {}

	/**
	 * Until these three calls run, none of the holders above resolve.
	 */
	public static void register(IEventBus modEventBus) {
		BIOME_SOURCES.register(modEventBus);
		DENSITY_FUNCTION_TYPES.register(modEventBus);
		FEATURES.register(modEventBus);
		// World-lifecycle events live on the game bus, not the mod bus.
		NeoForge.EVENT_BUS.addListener(StarterSpawn::onCreateSpawn);
	}
}
