// Stand-in for net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * One start per square region of {@code spacing} chunks, at a seeded spot that keeps
 * {@code separation} chunks from the region's far edges.
 */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        super(salt);
        this.spacing = spacing;
        this.separation = separation;
    }

    public int spacing() {
        return spacing;
    }

    public int separation() {
        return separation;
    }

    /** The start chunk of the region holding chunk (x, z), for this seed. */
    public ChunkPos getPotentialStructureChunk(long seed, int x, int z) {
        int rx = Math.floorDiv(x, spacing), rz = Math.floorDiv(z, spacing);
        long h = seed ^ salt() * 0x9E3779B97F4A7C15L ^ rx * 0xC2B2AE3D27D4EB4FL ^ rz * 0x165667B19E3779F9L;
        RandomSource random = RandomSource.create(h);
        int range = Math.max(1, spacing - separation);
        return new ChunkPos(rx * spacing + random.nextInt(range), rz * spacing + random.nextInt(range));
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z) {
        ChunkPos spot = getPotentialStructureChunk(state.getLevelSeed(), x, z);
        return spot.x == x && spot.z == z;
    }
}
