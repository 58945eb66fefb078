// Stand-in for net.minecraft.world.scores.Scoreboard of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.scores;

public class Scoreboard {
}
