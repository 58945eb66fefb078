// Stand-in for net.minecraft.world.level.block.entity.BaseContainerBlockEntity of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block.entity;

public class BaseContainerBlockEntity extends BlockEntity {
}
