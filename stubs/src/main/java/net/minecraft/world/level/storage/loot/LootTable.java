// Stand-in for net.minecraft.world.level.storage.loot.LootTable of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
