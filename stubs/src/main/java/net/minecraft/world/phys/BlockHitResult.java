// Stand-in for net.minecraft.world.phys.BlockHitResult of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.phys;

public class BlockHitResult {
}
