// Stand-in for net.minecraft.world.damagesource.DamageType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.damagesource;

public class DamageType {
}
