// Stand-in for net.minecraft.stats.Stats of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.stats;

public class Stats {
}
