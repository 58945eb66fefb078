package net.cynelix.worldgen;

import java.util.Set;

import example.OnePieceHost;
import net.cynelix.PlayRig;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Test rig: a fresh host whose overworld is a One Piece world, as its world preset would make it
 * (biome source onepiece:blues, noise onepiece:red_line_seed defined), with "Dev" standing in it.
 */
final class BluesWorld {
    final OnePieceHost host = OnePieceHost.start();
    final ServerLevel level;

    BluesWorld() {
        level = PlayRig.bluesOverworld(host);
        host.player().teleportTo(level, 0.5, 80, 0.5, Set.of(), 0, 0);
    }

    static ServerLevel level(OnePieceHost host, ResourceKey<Level> dimension, BiomeSource biomes) {
        return PlayRig.level(host, dimension, biomes);
    }

    /** A Red Line wall of the layout, from the cells around the origin. */
    static RedLineLayout.Wall wall(RedLineLayout layout) {
        RedLineLayout.Wall wall = null;
        for (int c = 0; wall == null; c++) wall = layout.wallInCell(c % 5 - 2, c / 5 - 2);
        return wall;
    }

    DawnIsland dawn() {
        return DawnIsland.forLevel(level);
    }

    /** Runs the feature for the chunk holding the column, as chunk generation does. */
    static boolean place(Feature<NoneFeatureConfiguration> feature, ServerLevel level, int x, int z) {
        return feature.place(NoneFeatureConfiguration.INSTANCE, level, level.getChunkSource().getGenerator(),
                RandomSource.create(0), new BlockPos(x & ~15, 0, z & ~15));
    }
}
