// Stand-in for net.minecraft.world.level.levelgen.WorldOptions of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.levelgen;

/** The options a world was created with: its seed, structures, bonus chest. */
public class WorldOptions {
    private final long seed;
    private final boolean generateStructures;
    private final boolean generateBonusChest;

    public WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
        this.seed = seed;
        this.generateStructures = generateStructures;
        this.generateBonusChest = generateBonusChest;
    }

    public long seed() {
        return seed;
    }

    public boolean generateStructures() {
        return generateStructures;
    }

    public boolean generateBonusChest() {
        return generateBonusChest;
    }
}
