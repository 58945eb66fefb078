// Stand-in for net.minecraft.core.Position of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core;

/** A point with double coordinates. */
public interface Position {
    double x();

    double y();

    double z();
}
