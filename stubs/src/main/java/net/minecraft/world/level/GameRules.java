// Stand-in for net.minecraft.world.level.GameRules of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

public class GameRules {
    public static class BooleanValue {
    }
    public enum Category {
    }
    public static class IntegerValue {
    }
    public static class Key<T> {
    }
}
