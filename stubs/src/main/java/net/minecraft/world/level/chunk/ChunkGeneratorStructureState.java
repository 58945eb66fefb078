// Stand-in for net.minecraft.world.level.chunk.ChunkGeneratorStructureState of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** What structure placement needs of one level: its seed, noises, biomes and structure sets. */
public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final BiomeSource biomeSource;
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;

    private ChunkGeneratorStructureState(RandomState randomState, BiomeSource biomeSource, long levelSeed,
                                         List<Holder<StructureSet>> possibleStructureSets) {
        this.randomState = randomState;
        this.biomeSource = biomeSource;
        this.levelSeed = levelSeed;
        this.possibleStructureSets = possibleStructureSets;
    }

    /** The state of a normal level: the structure sets with a structure that may start in one of the source's biomes. */
    public static ChunkGeneratorStructureState createForNormal(RandomState randomState, long seed, BiomeSource biomeSource,
                                                               HolderLookup<StructureSet> structureSets) {
        Set<Holder<Biome>> biomes = biomeSource.possibleBiomes();
        List<Holder<StructureSet>> sets = structureSets.listElements()
                .filter(set -> set.value().structures().stream()
                        .anyMatch(e -> e.structure().value().biomes().stream().anyMatch(biomes::contains)))
                .<Holder<StructureSet>>map(set -> set)
                .toList();
        return new ChunkGeneratorStructureState(randomState, biomeSource, seed, sets);
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        return possibleStructureSets;
    }

    public long getLevelSeed() {
        return levelSeed;
    }

    public RandomState randomState() {
        return randomState;
    }
}
