// Stand-in for net.minecraft.world.entity.HumanoidArm of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

/** A body's left or right arm. */
public enum HumanoidArm {
    LEFT,
    RIGHT;

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
