// Stand-in for net.neoforged.neoforge.common.DeferredSpawnEggItem of the loader (NeoForge): only what the mod uses.
package net.neoforged.neoforge.common;

import net.minecraft.world.item.Item;

public class DeferredSpawnEggItem extends Item {
}
