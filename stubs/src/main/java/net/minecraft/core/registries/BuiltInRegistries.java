// Stand-in for net.minecraft.core.registries.BuiltInRegistries of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
