// Stand-in for net.minecraft.server.level.ServerChunkCache of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;

/** A server level's chunk source: the generator it makes chunks with, and that generator's seeded state. */
public class ServerChunkCache {
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;

    public ServerChunkCache(ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState generatorState) {
        this.generator = generator;
        this.randomState = randomState;
        this.generatorState = generatorState;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return generatorState;
    }
}
