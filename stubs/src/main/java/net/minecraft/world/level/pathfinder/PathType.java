// Stand-in for net.minecraft.world.level.pathfinder.PathType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.pathfinder;

/** What a path node stands on or in, with the default cost of passing it (negative means never). */
public enum PathType {
    BLOCKED(-1.0F),
    OPEN(0.0F),
    WALKABLE(0.0F),
    WATER(8.0F),
    LAVA(-1.0F),
    DANGER_FIRE(8.0F),
    DAMAGE_FIRE(16.0F),
    FENCE(-1.0F),
    DOOR_WOOD_CLOSED(-1.0F),
    DOOR_IRON_CLOSED(-1.0F),
    DOOR_OPEN(0.0F);

    private final float malus;

    PathType(float malus) {
        this.malus = malus;
    }

    public float getMalus() {
        return malus;
    }
}
