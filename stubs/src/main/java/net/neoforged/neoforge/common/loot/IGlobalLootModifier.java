// Stand-in for net.neoforged.neoforge.common.loot.IGlobalLootModifier of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common.loot;

public interface IGlobalLootModifier {
}
