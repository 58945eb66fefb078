// Stand-in for net.minecraft.world.entity.decoration.ArmorStand of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;

public class ArmorStand extends LivingEntity {
}
