// Stand-in for net.minecraft.world.item.TooltipFlag of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();

    default boolean isCreative() {
        return false;
    }
}
