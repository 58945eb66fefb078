// Stand-in for net.minecraft.world.food.FoodConstants of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.food;

/** Hunger numbers. */
public class FoodConstants {
    public static final int MAX_FOOD = 20;
    public static final float MAX_SATURATION = 20.0F;

    /** Saturation a food gives: nutrition times modifier times two. */
    public static float saturationByModifier(int nutrition, float modifier) {
        return nutrition * modifier * 2.0F;
    }
}
