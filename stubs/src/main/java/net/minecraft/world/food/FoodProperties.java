// Stand-in for net.minecraft.world.food.FoodProperties of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.food;

public class FoodProperties {
    public static class Builder<T, U> {
    }
}
