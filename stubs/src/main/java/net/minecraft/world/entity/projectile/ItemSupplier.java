// Stand-in for net.minecraft.world.entity.projectile.ItemSupplier of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

/** An entity that shows as an item. */
public interface ItemSupplier {
    ItemStack getItem();
}
