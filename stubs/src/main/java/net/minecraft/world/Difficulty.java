// Stand-in for net.minecraft.world.Difficulty of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world;

/** How hard a world is. */
public enum Difficulty {
    PEACEFUL(0, "peaceful"),
    EASY(1, "easy"),
    NORMAL(2, "normal"),
    HARD(3, "hard");

    private final int id;
    private final String key;

    Difficulty(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public static Difficulty byId(int id) {
        for (Difficulty d : values()) if (d.id == id) return d;
        return NORMAL;
    }
}
