// Stand-in for net.minecraft.world.item.component.ItemAttributeModifiers of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item.component;

public class ItemAttributeModifiers {
    public static class Builder<T, U> {
    }
}
