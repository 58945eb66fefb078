// Stand-in for net.minecraft.world.effect.MobEffectCategory of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.effect;

/** Whether an effect helps, harms or neither. */
public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
