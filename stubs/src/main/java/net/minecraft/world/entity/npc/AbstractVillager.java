// Stand-in for net.minecraft.world.entity.npc.AbstractVillager of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;

public class AbstractVillager extends AgeableMob {
}
