// Stand-in for net.minecraft.world.entity.Pose of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING,
    SPIN_ATTACK,
    CROUCHING,
    DYING
}
