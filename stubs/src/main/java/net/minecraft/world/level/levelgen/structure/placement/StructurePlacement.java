// Stand-in for net.minecraft.world.level.levelgen.structure.placement.StructurePlacement of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/** Decides which chunks a structure set starts in. */
public abstract class StructurePlacement {
    private final int salt;

    protected StructurePlacement(int salt) {
        this.salt = salt;
    }

    protected int salt() {
        return salt;
    }

    /** Whether a structure of the set starts in the chunk. */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int x, int z) {
        return isPlacementChunk(state, x, z);
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int x, int z);
}
