// Stand-in for net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings of the game (Minecraft 1.21.1): only what the example host uses.
package net.minecraft.world.level.levelgen.flat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** A flat world's layers, bottom first, and its one biome. */
public class FlatLevelGeneratorSettings {
    private final Optional<HolderSet<StructureSet>> structureOverrides;
    private final Holder<Biome> biome;
    private final List<Holder<PlacedFeature>> lakes;
    private final List<FlatLayerInfo> layersInfo = new ArrayList<>();
    private final List<BlockState> layers = new ArrayList<>();

    public FlatLevelGeneratorSettings(Optional<HolderSet<StructureSet>> structureOverrides, Holder<Biome> biome,
                                      List<Holder<PlacedFeature>> lakes) {
        this.structureOverrides = structureOverrides;
        this.biome = biome;
        this.lakes = lakes;
    }

    /** A copy with these layers (bottom first) and this biome. */
    public FlatLevelGeneratorSettings withBiomeAndLayers(List<FlatLayerInfo> layersInfo,
                                                         Optional<HolderSet<StructureSet>> structureOverrides,
                                                         Holder<Biome> biome) {
        FlatLevelGeneratorSettings copy = new FlatLevelGeneratorSettings(structureOverrides, biome, lakes);
        copy.layersInfo.addAll(layersInfo);
        copy.updateLayers();
        return copy;
    }

    public List<FlatLayerInfo> getLayersInfo() {
        return layersInfo;
    }

    public Holder<Biome> getBiome() {
        return biome;
    }

    /** The block state of each level of the stack, bottom first. */
    public List<BlockState> getLayers() {
        return layers;
    }

    public void updateLayers() {
        layers.clear();
        for (FlatLayerInfo layer : layersInfo) {
            for (int i = 0; i < layer.getHeight(); i++) layers.add(layer.getBlockState());
        }
    }
}
