// Stand-in for net.minecraft.world.entity.ai.control.Control of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity.ai.control;

/** A part of a mob's body that goals steer: its movement, its look or its jumps. */
public interface Control {
    /** Turns from one angle toward another by at most maxStep degrees. */
    default float rotateTowards(float from, float to, float maxStep) {
        float delta = to - from;
        while (delta < -180.0F) delta += 360.0F;
        while (delta >= 180.0F) delta -= 360.0F;
        return from + Math.max(-maxStep, Math.min(maxStep, delta));
    }
}
