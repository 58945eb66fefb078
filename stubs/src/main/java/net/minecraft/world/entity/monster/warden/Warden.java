// Stand-in for net.minecraft.world.entity.monster.warden.Warden of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.monster.Monster;

public class Warden extends Monster {
}
