// Stand-in for net.minecraft.world.level.LightLayer of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level;

/** The two kinds of light: from the sky and from blocks. */
public enum LightLayer {
    SKY,
    BLOCK
}
