// Stand-in for net.minecraft.world.entity.MobCategory of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

/**
 * Keeps each spawn category's name, per-chunk cap, friendly and persistent flags and despawn
 * distance, but unlike the game this stub has no AXOLOTLS category and no no-despawn distance.
 */
public enum MobCategory {
    MONSTER("monster", 70, false, false, 128),
    CREATURE("creature", 10, true, true, 128),
    AMBIENT("ambient", 15, true, false, 128),
    UNDERGROUND_WATER_CREATURE("underground_water_creature", 5, true, false, 128),
    WATER_CREATURE("water_creature", 5, true, false, 128),
    WATER_AMBIENT("water_ambient", 20, true, false, 64),
    MISC("misc", -1, true, true, 128);

    private final String name;
    private final int max;
    private final boolean friendly;
    private final boolean persistent;
    private final int despawnDistance;

    MobCategory(String name, int max, boolean friendly, boolean persistent, int despawnDistance) {
        this.name = name;
        this.max = max;
        this.friendly = friendly;
        this.persistent = persistent;
        this.despawnDistance = despawnDistance;
    }

    public String getName() {
        return name;
    }

    public int getMaxInstancesPerChunk() {
        return max;
    }

    public boolean isFriendly() {
        return friendly;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public int getDespawnDistance() {
        return despawnDistance;
    }
}
