// Stand-in for net.minecraft.client.player.Input of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.player;

/** The local player's movement input for one tick. */
public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
    }
}
