// Stand-in for net.minecraft.world.level.block.RenderShape of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
