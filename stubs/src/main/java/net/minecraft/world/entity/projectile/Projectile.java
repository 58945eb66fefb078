// Stand-in for net.minecraft.world.entity.projectile.Projectile of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public class Projectile extends Entity {
}
