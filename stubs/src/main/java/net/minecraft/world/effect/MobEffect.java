// Stand-in for net.minecraft.world.effect.MobEffect of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.effect;

public class MobEffect {
}
