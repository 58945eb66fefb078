// Stand-in for net.minecraft.world.damagesource.DamageSource of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.damagesource;

public class DamageSource {
}
