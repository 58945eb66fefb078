// Stand-in for net.minecraft.commands.SharedSuggestionProvider of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
