// Stand-in for net.minecraft.world.level.levelgen.structure.Structure of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;

/** A kind of structure, with the biomes it may start in. */
public abstract class Structure {
    private final HolderSet<Biome> biomes;

    protected Structure(HolderSet<Biome> biomes) {
        this.biomes = biomes;
    }

    public HolderSet<Biome> biomes() {
        return biomes;
    }
}
