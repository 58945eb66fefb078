// Stand-in for net.minecraft.world.item.EitherHolder of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

public class EitherHolder {
}
