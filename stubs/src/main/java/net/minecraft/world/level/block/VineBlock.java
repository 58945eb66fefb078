// Stand-in for net.minecraft.world.level.block.VineBlock of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block;

public class VineBlock extends Block {
}
