package net.cynelix.worldgen;

import example.OnePieceHost;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Test rig: a fresh host whose world was made with the mod's preset (the Blues), with "Dev" at its spawn. */
final class BluesWorld {
    final OnePieceHost host = OnePieceHost.startOnePieceWorld();
    final ServerLevel level = host.server().overworld();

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
