// Stand-in for net.minecraft.world.entity.monster.Enemy of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.monster;

/** Marks the hostile mobs. */
public interface Enemy {
}
