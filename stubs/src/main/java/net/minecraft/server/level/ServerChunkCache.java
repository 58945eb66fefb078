// Stand-in for net.minecraft.server.level.ServerChunkCache of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * A server level's chunk source: the generator it makes chunks with, and that generator's seeded
 * state. A chunk is generated when it is first needed (a block in it is read or written, or a player
 * comes near): its terrain and surface, then its decoration. A chunk that a neighbour's decoration
 * reaches into gets its terrain and surface only, and is decorated when it is needed itself.
 */
public class ServerChunkCache {
    /** How far around a player, in chunks, the level is generated. */
    private static final int PLAYER_RADIUS = 1;

    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState generatorState;
    private final LongSet terrain = new LongOpenHashSet();
    private final LongSet decorated = new LongOpenHashSet();
    private int generating;
    /** The level these chunks belong to (set by the level). */
    ServerLevel level;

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

    /** Generates the chunk if it is new (only its terrain while another chunk is being generated). */
    void generate(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (generating > 0 ? terrain.contains(key) : decorated.contains(key)) return;
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
        generating++;
        try {
            if (terrain.add(key)) {
                generator.fillFromNoise(randomState, chunk);
                generator.buildSurface(randomState, chunk);
            }
            if (generating == 1 && decorated.add(key)) generator.applyBiomeDecoration(level, chunk, new StructureManager());
        } finally {
            generating--;
        }
    }

    /** A player is here: the chunks around it are generated. */
    public void move(ServerPlayer player) {
        int x = player.getBlockX() >> 4, z = player.getBlockZ() >> 4;
        for (int dx = -PLAYER_RADIUS; dx <= PLAYER_RADIUS; dx++) {
            for (int dz = -PLAYER_RADIUS; dz <= PLAYER_RADIUS; dz++) generate(x + dx, z + dz);
        }
    }
}
