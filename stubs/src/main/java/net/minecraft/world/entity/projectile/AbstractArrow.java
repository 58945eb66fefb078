// Stand-in for net.minecraft.world.entity.projectile.AbstractArrow of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.projectile;

public class AbstractArrow extends Projectile {
}
