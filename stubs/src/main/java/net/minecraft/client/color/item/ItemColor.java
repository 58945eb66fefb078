// Stand-in for net.minecraft.client.color.item.ItemColor of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

/** The ARGB tint of one tint index of an item's model. */
@FunctionalInterface
public interface ItemColor {
    int getColor(ItemStack stack, int tintIndex);
}
