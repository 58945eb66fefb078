// Stand-in for net.minecraft.world.level.levelgen.presets.WorldPreset of the game (Minecraft 1.21.1): only what the mod and the host use.
package net.minecraft.world.level.levelgen.presets;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;

/** A kind of world a player may create: the dimensions it is made of. */
public class WorldPreset {
    public static final Codec<WorldPreset> DIRECT_CODEC = Codec.unboundedMap(ResourceKey.codec(Registries.LEVEL_STEM), LevelStem.CODEC)
            .fieldOf("dimensions").xmap(WorldPreset::new, p -> p.dimensions).codec();

    private final Map<ResourceKey<LevelStem>, LevelStem> dimensions;

    public WorldPreset(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
        this.dimensions = dimensions;
    }

    public Optional<LevelStem> overworld() {
        return Optional.ofNullable(dimensions.get(LevelStem.OVERWORLD));
    }
}
