// Stand-in for net.minecraft.core.registries.Registries of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core.registries;

public class Registries {
}
