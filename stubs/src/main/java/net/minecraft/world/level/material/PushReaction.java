// Stand-in for net.minecraft.world.level.material.PushReaction of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.material;

/** What a piston does to a block. */
public enum PushReaction {
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY
}
