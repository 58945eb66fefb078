// Stand-in for net.minecraft.world.entity.animal.WaterAnimal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAnimal extends PathfinderMob {
}
