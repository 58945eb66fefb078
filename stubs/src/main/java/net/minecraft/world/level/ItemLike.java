// Stand-in for net.minecraft.world.level.ItemLike of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (an item, or a block through its item). */
public interface ItemLike {
    Item asItem();
}
