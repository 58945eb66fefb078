// Stand-in for net.minecraft.commands.arguments.EntityArgument of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
