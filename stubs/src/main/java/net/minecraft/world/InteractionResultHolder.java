// Stand-in for net.minecraft.world.InteractionResultHolder of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
