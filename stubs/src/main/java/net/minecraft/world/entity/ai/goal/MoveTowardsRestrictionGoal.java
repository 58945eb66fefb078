// Stand-in for net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.goal;

public class MoveTowardsRestrictionGoal extends Goal {
}
