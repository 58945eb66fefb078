// Stand-in for net.minecraft.world.level.block.Block of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class Block extends BlockBehaviour {
}
