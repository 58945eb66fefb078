// Stand-in for net.minecraft.world.entity.MoverType of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.entity;

/** What moved an entity: itself, a player's input, a piston or a shulker. */
public enum MoverType {
    SELF,
    PLAYER,
    PISTON,
    SHULKER_BOX,
    SHULKER
}
