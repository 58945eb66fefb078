// Stand-in for net.minecraft.world.entity.item.ItemEntity of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class ItemEntity extends Entity {
}
