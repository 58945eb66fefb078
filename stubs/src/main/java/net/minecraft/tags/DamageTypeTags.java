// Stand-in for net.minecraft.tags.DamageTypeTags of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.tags;

public class DamageTypeTags {
}
