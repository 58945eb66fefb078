// Stand-in for net.minecraft.world.level.levelgen.placement.PlacedFeature of the game (Minecraft 1.21.1): only what the host and the stand-in's generator use.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * A configured feature with where it goes. The stand-in knows no placement modifiers (the mod's
 * placed features have none), so a feature is placed once, at the origin it is given.
 */
public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature) {
    public static final Codec<PlacedFeature> DIRECT_CODEC = ConfiguredFeature.CODEC.fieldOf("feature")
            .xmap(PlacedFeature::new, PlacedFeature::feature).codec();
    public static final Codec<Holder<PlacedFeature>> CODEC = RegistryFileCodec.create(Registries.PLACED_FEATURE, DIRECT_CODEC);

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return feature.value().place(level, generator, random, origin);
    }
}
