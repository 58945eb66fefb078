// Stand-in for net.minecraft.world.flag.FeatureFlags of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.flag;

public class FeatureFlags {
}
