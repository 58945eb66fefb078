// Stand-in for net.minecraft.world.entity.player.Player of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
}
