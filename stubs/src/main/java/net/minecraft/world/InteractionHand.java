// Stand-in for net.minecraft.world.InteractionHand of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
