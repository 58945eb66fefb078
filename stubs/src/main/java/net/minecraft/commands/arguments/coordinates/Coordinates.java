// Stand-in for net.minecraft.commands.arguments.coordinates.Coordinates of the game (Minecraft 1.21.1): only what the game's commands use.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** A typed position, worked out against the source that runs the command. */
public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);
}
