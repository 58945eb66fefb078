// Stand-in for net.minecraft.world.entity.monster.Monster of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.PathfinderMob;

public class Monster extends PathfinderMob {
}
