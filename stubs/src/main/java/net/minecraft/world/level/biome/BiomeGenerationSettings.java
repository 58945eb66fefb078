// Stand-in for net.minecraft.world.level.biome.BiomeGenerationSettings of the game (Minecraft 1.21.1): only what the stand-in's generator uses.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** What decorates a biome's chunks: its placed features, one list per decoration step (carvers are left out here). */
public record BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings(List.of());
    public static final MapCodec<BiomeGenerationSettings> CODEC = PlacedFeature.CODEC.listOf().listOf().fieldOf("features")
            .xmap(steps -> new BiomeGenerationSettings(steps.stream().map(BiomeGenerationSettings::set).toList()),
                    s -> s.features.stream().map(set -> set.stream().toList()).toList());

    @SuppressWarnings("unchecked")
    private static HolderSet<PlacedFeature> set(List<Holder<PlacedFeature>> step) {
        return HolderSet.direct(step.toArray(Holder[]::new));
    }
}
