// Stand-in for net.minecraft.world.level.storage.loot.predicates.LootItemCondition of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
}
