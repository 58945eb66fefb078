// Stand-in for net.minecraft.world.entity.animal.Animal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;

public class Animal extends AgeableMob {
}
