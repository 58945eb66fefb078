// Stand-in for net.minecraft.world.item.Item of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

public class Item {
    public static class Properties {
    }
    public static class TooltipContext {
    }
}
