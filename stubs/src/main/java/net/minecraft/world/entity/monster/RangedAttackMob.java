// Stand-in for net.minecraft.world.entity.monster.RangedAttackMob of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

/** A mob that shoots; RangedAttackGoal calls this with a power from 0.1 to 1. */
public interface RangedAttackMob {
    void performRangedAttack(LivingEntity target, float velocity);
}
