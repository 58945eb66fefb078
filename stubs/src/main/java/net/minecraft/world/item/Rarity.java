// Stand-in for net.minecraft.world.item.Rarity of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.item;

public enum Rarity {
}
